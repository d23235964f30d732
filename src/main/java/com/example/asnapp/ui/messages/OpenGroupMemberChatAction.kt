package com.example.asnapp.ui.messages

import com.example.asnapp.data.GroupMemberSummary

/**
 * Precondition: m.userId must be non-null, or the !! throws NullPointerException.
 */
private class OpenGroupMemberChatAction(private val m: GroupMemberSummary, private val onOpen: (ChatTarget) -> Unit) : () -> Unit {
    override fun invoke(): Unit = onOpen(ChatTarget.New(m.userId!!, m.formattedName))
}
