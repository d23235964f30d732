/*
 * Toggles the like on one direct message from its menu: it closes the menu, then in a coroutine
 * calls the API and replaces the message list with the list the call returns.
 */
package com.example.asnapp.ui.messages

import androidx.compose.runtime.MutableState
import com.example.asnapp.data.ApiClient
import com.example.asnapp.data.DirectMessageItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class ToggleLikeMenuAction(
    private val scope: CoroutineScope,
    private val menuFor: MutableState<String?>,
    private val item: DirectMessageItem,
    private val messages: MutableState<List<DirectMessageItem>>,
) : Function0<Unit> {
    override fun invoke() {
        // The menu closes at once, without waiting for the request.
        menuFor.value = null
        scope.launch {
            val r = runCatching { ApiClient.toggleDirectMessageLike(item.id) }
            // On failure the current list is kept.
            messages.value = r.getOrElse { messages.value }
        }
    }
}
