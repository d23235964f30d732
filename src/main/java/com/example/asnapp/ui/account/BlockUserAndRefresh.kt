/*
 * Asks the server to block a user, then replaces the observed blocked-user list with a fresh
 * server fetch.
 */
package com.example.asnapp.ui.account

import androidx.compose.runtime.MutableState
import com.example.asnapp.data.ApiClient
import com.example.asnapp.data.GroupMemberSummary

internal suspend fun blockUserAndRefresh(
    id: String,
    blocked: MutableState<List<GroupMemberSummary>>,
) {
    // A failed block call is ignored, so the refresh still runs and the list shows the server's
    // state.
    runCatching { ApiClient.setUserBlocked(id, true) }
    // Keeps the current list when the refresh fails.
    blocked.value = runCatching { ApiClient.fetchBlockedUsers() }.getOrDefault(blocked.value)
}
