package com.example.asnapp.ui.messages

import com.example.asnapp.data.DirectConversation

/**
 * Reopens a conversation that already exists, wrapping it as ChatTarget.Existing.
 */
private class OpenExistingChatAction(private val c: DirectConversation, private val onOpen: (ChatTarget) -> Unit) : () -> Unit {
    override fun invoke(): Unit = onOpen(ChatTarget.Existing(c))
}
