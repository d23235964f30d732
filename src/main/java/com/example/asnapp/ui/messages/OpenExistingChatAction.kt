/*
 * Opens an existing direct conversation by passing it to onOpen, wrapped as ChatTarget.Existing.
 */
package com.example.asnapp.ui.messages

import com.example.asnapp.data.DirectConversation

private class OpenExistingChatAction(private val conversation: DirectConversation, private val onOpen: (ChatTarget) -> Unit) : () -> Unit {
    override fun invoke(): Unit = onOpen(ChatTarget.Existing(conversation))
}
