package com.example.asnapp.ui.messages

import androidx.compose.runtime.MutableState

import com.example.asnapp.data.MyGroup

/**
 * One shared name means at most one group is expanded; groups sharing a groupName toggle together.
 */
internal class ConversationListGroupToggle(private val group: MyGroup, private val expandedGroup: MutableState<String?>) : () -> Unit {
    override fun invoke() {
        // Collapse the group if it is already expanded, otherwise expand it
        expandedGroup.value = if (expandedGroup.value == group.groupName) null else group.groupName
    }
}
