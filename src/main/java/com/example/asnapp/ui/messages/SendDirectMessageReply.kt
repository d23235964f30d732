package com.example.asnapp.ui.messages

import androidx.compose.runtime.MutableState
import com.example.asnapp.data.ApiClient
import com.example.asnapp.data.DirectMessageItem

internal suspend fun sendDirectMessageReply(
    recipientId: String,
    text: String,
    conversationId: MutableState<String>,
    messages: MutableState<List<DirectMessageItem>>,
): Result<String> {
    // The recipient is only sent while no conversation exists yet.
    val r = runCatching {
        // Exactly one of conversationId and recipientId is non-null.
        ApiClient.sendDirectMessage(
            conversationId = conversationId.value.ifEmpty { null },
            recipientId = if (conversationId.value.isEmpty()) recipientId else null,
            text = text,
        )
    }
    // A failed send or an empty id leaves the conversation id unchanged.
    r.getOrNull()?.let { cid ->
        if (cid.isNotEmpty()) {
            conversationId.value = cid
        }
    }
    // Runs even after a failed send, which goes back to the caller.
    threadDetailReload(conversationId, messages)
    return r
}
