package com.example.asnapp.ui.home

import com.example.asnapp.auth.AuthViewModel
import com.example.asnapp.data.ApiClient

/** Adds the group to My Groups; a failed call is dropped, and my groups are refreshed regardless. */
suspend fun addSelectedGroup(auth: AuthViewModel, group: String) {
    runCatching { ApiClient.toggleMyGroup(group, true) }
    auth.refreshMyGroups()
}
