package com.example.asnapp.ui.groups

import androidx.compose.runtime.MutableState
import com.example.asnapp.data.MyGroup

/**
 * The third slot carries the group itself; ShowAsnGroupInfoAction leaves it null.
 */
internal class ShowHighlightedMyGroupInfoAction(val group: MyGroup, private val infoGroup: MutableState<Triple<String, String, MyGroup?>?>) : () -> Unit {
    override fun invoke() {
        infoGroup.value = Triple(group.groupName, group.description, group)
    }
}
