package com.example.asnapp.ui.messages

import androidx.compose.runtime.MutableState
import com.example.asnapp.data.ApiClient
import com.example.asnapp.data.DirectMessageItem

/**
 * Refetches the thread's messages; a failed fetch empties the list. Does nothing while the
 * conversation id is empty (a new chat before its first message).
 */
internal suspend fun threadDetailReload(
    conversationId: MutableState<String>,
    messages: MutableState<List<DirectMessageItem>>,
) {
    if (conversationId.value.isEmpty()) return
    messages.value = runCatching { ApiClient.fetchDirectMessages(conversationId.value) }.getOrElse { emptyList() }
}
