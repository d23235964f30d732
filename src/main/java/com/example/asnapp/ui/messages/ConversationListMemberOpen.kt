package com.example.asnapp.ui.messages

import com.example.asnapp.data.GroupMemberSummary

/**
 * Opens a chat with one peer of an expanded group.
 */
internal class ConversationListMemberOpen(private val onOpen: (GroupMemberSummary) -> Unit, private val peer: GroupMemberSummary) : () -> Unit {
    override fun invoke(): Unit = onOpen(peer)
}
