/*
 * Puts this group's name and description into the shared infoGroup state.
 */
package com.example.asnapp.ui.groups

import androidx.compose.runtime.MutableState
import com.example.asnapp.data.ASNGroup
import com.example.asnapp.data.MyGroup

internal class ShowAsnGroupInfoAction(
    val group: ASNGroup,
    private val infoGroup: MutableState<Triple<String, String, MyGroup?>?>
) : () -> Unit {
    override fun invoke() {
        // This replaces any earlier value, and the third slot holds no MyGroup.
        infoGroup.value = Triple(group.name, group.description, null)
    }
}
