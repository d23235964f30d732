/*
 * Function object that marks one conversation as pending deletion in shared Compose state.
 */
package com.example.asnapp.ui.messages

import androidx.compose.runtime.MutableState

import com.example.asnapp.data.DirectConversation

private class DeleteConversationAction(private val conversation: DirectConversation, private val pendingDelete: MutableState<DirectConversation?>) : () -> Unit {
    override fun invoke() {
        // Replaces any conversation that was already pending.
        pendingDelete.value = conversation
    }
}
