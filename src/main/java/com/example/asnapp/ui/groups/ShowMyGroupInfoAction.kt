package com.example.asnapp.ui.groups

import androidx.compose.runtime.MutableState
import com.example.asnapp.data.MyGroup

/**
 * Fills all three slots; the third carries the group itself, unlike ShowAsnGroupInfoAction.
 */
internal class ShowMyGroupInfoAction(val group: MyGroup, private val infoGroup: MutableState<Triple<String, String, MyGroup?>?>) : () -> Unit {
    override fun invoke() {
        infoGroup.value = Triple(group.groupName, group.description, group)
    }
}
