/*
 * Sends the new-account fields to ApiClient, trimming the username and names but not the password.
 * It copies the snapshot lists into plain lists and reports the outcome through callbacks.
 */
package com.example.asnapp.ui

import androidx.compose.runtime.snapshots.SnapshotStateList

import com.example.asnapp.data.ApiClient

internal suspend fun submitAccount(
    skills: SnapshotStateList<String>,
    resources: SnapshotStateList<String>,
    knowledge: SnapshotStateList<String>,
    interests: SnapshotStateList<String>,
    username: String,
    password: String,
    firstName: String,
    lastName: String,
    ageOk: Boolean,
    loading: (Boolean) -> Unit,
    success: (Boolean) -> Unit,
    error: (String?) -> Unit
) {
    val result = runCatching {
        ApiClient.createAccount(
            username.trim(),
            password,
            firstName.trim(),
            lastName.trim(),
            skills.toList(),
            resources.toList(),
            knowledge.toList(),
            interests.toList(),
            ageOk
        )
        Unit
    }
    // Loading is cleared before success or error runs, on both paths. A failure without a message
    // falls back to the default text.
    loading(false)
    result
        .onSuccess { success(true) }
        .onFailure { error(it.message ?: "Could not create account.") }
}
