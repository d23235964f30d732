/*
 * Holds the messages screen's fixed composable lambdas: list section labels and hints, a search
 * field label, dialog title and warning text, button labels and the message placeholder. Each is
 * an object property, so every caller shares one lambda instance rather than building a new one
 * where it is used. The receiver type of each lambda limits the slots it can fill.
 */
package com.example.asnapp.ui.messages

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * An object's properties are initialized once, so repeated reads return the same lambda.
 */
internal object MessagesScreenSingletons {

    // ── Lazy item singletons ──────────────────────────────────────────────────

    val conversationsLabel: @Composable LazyItemScope.() -> Unit = {
        SectionLabel("Conversations")
    }

    val noConversationsHint: @Composable LazyItemScope.() -> Unit = {
        Hint("No conversations yet.")
    }

    val findMembersLabel: @Composable LazyItemScope.() -> Unit = {
        SectionLabel("Find Members")
    }

    /**
     * Unlike the list entries around it, this lambda takes no receiver scope.
     */
    val searchMembersField: @Composable () -> Unit = {
        Text("Search members")
    }

    val typeToSearchHint: @Composable LazyItemScope.() -> Unit = {
        Hint("Type at least 2 characters to search users.")
    }

    val searchingUsersHint: @Composable LazyItemScope.() -> Unit = {
        Hint("Searching users...")
    }

    val groupsLabel: @Composable LazyItemScope.() -> Unit = {
        SectionLabel("Groups")
    }

    val joinGroupHint: @Composable LazyItemScope.() -> Unit = {
        Hint("Join or create a group to message members.")
    }

    // ── Dialog / button singletons ────────────────────────────────────────────

    val deleteButtonText: @Composable RowScope.() -> Unit = {
        Text("Delete", color = Color(0xFFD32F2F))
    }

    /**
     * The RowScope receiver matches the row-scoped content of the delete label above it.
     */
    val cancelButtonText: @Composable RowScope.() -> Unit = {
        Text("Cancel")
    }

    val deleteConversationTitle: @Composable () -> Unit = {
        Text("Delete conversation?")
    }

    val deleteConversationWarning: @Composable () -> Unit = {
        Text("This will remove the conversation from your list.")
    }

    /**
     * This has no receiver and no colour, unlike deleteButtonText, so it serves slots that take a
     * plain composable.
     */
    val deleteText: @Composable () -> Unit = {
        Text("Delete")
    }

    val messagePlaceholder: @Composable () -> Unit = {
        Text("Message...")
    }
}
