package com.example.asnapp.ui.groups

import androidx.compose.runtime.MutableState
import com.example.asnapp.auth.AuthViewModel
import com.example.asnapp.data.ASNGroup
import com.example.asnapp.data.ApiClient
import com.example.asnapp.data.GroupRegion

internal class CreateGroupAction(
    private val isPrivate: Boolean,
    private val name: String,
    private val desc: String,
    private val pass: String,
    private val reg: String,
    private val auth: AuthViewModel,
    private val allGroups: MutableState<List<ASNGroup>>,
    private val regions: MutableState<List<GroupRegion>>,
) {
    suspend operator fun invoke(): Result<Unit> {
        // A failure in creation is caught and handed back; the reload below runs whether or not the
        // group was created.
        val result = runCatching {
            // isPrivate picks the call, and pass is sent only for private groups.
            if (isPrivate) ApiClient.createPrivateGroup(name, desc, pass, reg) else ApiClient.createGroup(name, desc, reg)
        }
        reloadGroups(auth, allGroups, regions)
        return result
    }
}
