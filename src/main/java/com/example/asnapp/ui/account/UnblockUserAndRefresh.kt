/*
 * Asks the server to unblock a user, then replaces the observed blocked-user list with a fresh
 * server fetch.
 */
package com.example.asnapp.ui.account

import androidx.compose.runtime.MutableState
import com.example.asnapp.data.ApiClient
import com.example.asnapp.data.GroupMemberSummary

internal suspend fun unblockUserAndRefresh(
    id: String,
    blocked: MutableState<List<GroupMemberSummary>>,
) {
    // A failed unblock call is ignored, so the refresh still runs and the list shows the server's
    // state.
    runCatching { ApiClient.setUserBlocked(id, false) }
    // Keeps the current list when the refresh fails.
    blocked.value = runCatching { ApiClient.fetchBlockedUsers() }.getOrDefault(blocked.value)
}
