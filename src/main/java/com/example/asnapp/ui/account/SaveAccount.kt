/*
 * Sends the edited account fields to the server and reports the outcome in saveMsgState,
 * refreshing the auth view model's profile only after a successful save.
 */
package com.example.asnapp.ui.account

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.example.asnapp.auth.AuthViewModel
import com.example.asnapp.data.ApiClient

internal suspend fun saveAccount(
    auth: AuthViewModel,
    pass: String,
    skills: SnapshotStateList<String>,
    resources: SnapshotStateList<String>,
    knowledge: SnapshotStateList<String>,
    interests: SnapshotStateList<String>,
    usernameState: MutableState<String>,
    nameState: MutableState<String>,
    emailState: MutableState<String>,
    saveMsgState: MutableState<String?>,
) {
    // Username, name and email are trimmed but the password is sent as given, and each state list
    // is copied with toList.
    val result = runCatching {
        ApiClient.updateAccount(
            usernameState.value.trim(),
            nameState.value.trim(),
            emailState.value.trim(),
            pass,
            skills.toList(),
            resources.toList(),
            knowledge.toList(),
            interests.toList(),
        )
        // Whatever updateAccount returns is dropped; only success or failure is used.
        Unit
    }
    if (result.isSuccess) {
        saveMsgState.value = "Saved."
        auth.refreshProfile()
    } else {
        // A failure with no message sets saveMsgState to null.
        saveMsgState.value = result.exceptionOrNull()?.message
    }
}
