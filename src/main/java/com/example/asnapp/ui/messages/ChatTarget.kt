package com.example.asnapp.ui.messages

import com.example.asnapp.data.DirectConversation

/** The thread to show: an existing conversation, or a new chat with a user. */
sealed class ChatTarget {
    data class Existing(val conversation: DirectConversation) : ChatTarget()

    /** No conversation exists yet; the first message creates it. */
    data class New(val userId: String, val name: String) : ChatTarget()
}
