package com.example.asnapp.ui.groups

import androidx.compose.runtime.MutableState
import com.example.asnapp.auth.AuthViewModel
import com.example.asnapp.data.ASNGroup
import com.example.asnapp.data.ApiClient
import com.example.asnapp.data.GroupRegion

internal class SignInAndReloadAction(
    private val auth: AuthViewModel,
    private val name: String,
    private val pass: String,
    private val onGroupSelected: () -> Unit,
    private val allGroups: MutableState<List<ASNGroup>>,
    private val regions: MutableState<List<GroupRegion>>,
) {
    suspend operator fun invoke(): Result<Unit> {
        // A failed sign-in is caught here rather than thrown, the success branch is skipped, and the
        // failure goes back to the caller.
        val result = runCatching { ApiClient.signInToPrivateGroup(name, pass) }
        if (result.isSuccess) {
            // Only after a successful sign-in: select, reload, then notify, in this order.
            auth.selectGroupByName(name)
            reloadGroups(auth, allGroups, regions)
            onGroupSelected()
        }
        return result
    }
}
