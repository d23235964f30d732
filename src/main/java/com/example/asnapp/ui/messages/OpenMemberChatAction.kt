package com.example.asnapp.ui.messages

import com.example.asnapp.data.GroupMemberSummary

/**
 * Precondition: member.userId must be non-null, or the !! throws NullPointerException.
 */
private class OpenMemberChatAction(private val member: GroupMemberSummary, private val onOpen: (ChatTarget) -> Unit) : () -> Unit {
    override fun invoke(): Unit = onOpen(ChatTarget.New(member.userId!!, member.formattedName))
}
