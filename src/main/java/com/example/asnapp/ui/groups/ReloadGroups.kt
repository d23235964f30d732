package com.example.asnapp.ui.groups

import androidx.compose.runtime.MutableState
import com.example.asnapp.auth.AuthViewModel
import com.example.asnapp.data.ASNGroup
import com.example.asnapp.data.ApiClient
import com.example.asnapp.data.GroupRegion

/** Reloads all groups and regions, then the user's own groups. A failed list keeps its old value. */
internal suspend fun reloadGroups(
    auth: AuthViewModel,
    allGroups: MutableState<List<ASNGroup>>,
    regions: MutableState<List<GroupRegion>>,
) {
    runCatching { ApiClient.fetchAllGroups() }.onSuccess { allGroups.value = it }
    runCatching { ApiClient.fetchRegions() }.onSuccess { regions.value = it }
    auth.refreshMyGroups()
}
