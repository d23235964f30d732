/*
 * Fills one message's dropdown menu with a like entry for every message and a delete entry only
 * when mine is true. Both click handlers share the same menu and list state.
 */
package com.example.asnapp.ui.messages

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.example.asnapp.data.DirectMessageItem
import kotlinx.coroutines.CoroutineScope

@Composable
internal fun ColumnScope.MessageMenuContent(
    scope: CoroutineScope,
    item: DirectMessageItem,
    mine: Boolean,
    menuFor: MutableState<String?>,
    messages: MutableState<List<DirectMessageItem>>,
) {
    DropdownMenuItem(
        text = { LikeMenuText(item) },
        onClick = remember(scope, item) {
            ToggleLikeMenuAction(scope, menuFor, item, messages)
        },
    )
    // Only the sender's own messages can be deleted from this menu.
    if (mine) {
        DropdownMenuItem(
            text = { Text("İletiyi sil") },
            onClick = remember(scope, item) {
                DeleteMessageMenuAction(scope, menuFor, item, messages)
            },
        )
    }
}
