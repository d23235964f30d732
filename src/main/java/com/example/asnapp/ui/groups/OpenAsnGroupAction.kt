/*
 * On the given scope, calls toggleMyGroup with true for this group, then refreshes the user's
 * groups.
 */
package com.example.asnapp.ui.groups

import com.example.asnapp.auth.AuthViewModel
import com.example.asnapp.data.ASNGroup
import com.example.asnapp.data.ApiClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class OpenAsnGroupAction(
    private val scope: CoroutineScope,
    private val auth: AuthViewModel,
    private val group: ASNGroup,
) : () -> Unit {
    override fun invoke() {
        scope.launch {
            // Any failure is swallowed here, so the refresh below still runs.
            runCatching { ApiClient.toggleMyGroup(group.name, true) }
            auth.refreshMyGroups()
        }
    }
}
