package com.example.asnapp.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList

import com.example.asnapp.data.ApiClient

private suspend fun createAccountSubmit(
    skills: SnapshotStateList<String>,
    resources: SnapshotStateList<String>,
    knowledge: SnapshotStateList<String>,
    interests: SnapshotStateList<String>,
    username: MutableState<String>,
    password: MutableState<String>,
    name: MutableState<String>,
    email: MutableState<String>,
    ageOk: MutableState<Boolean>,
    loading: MutableState<Boolean>,
    success: MutableState<Boolean>,
    error: MutableState<String>
) {
    // Any exception thrown by the request becomes a failure; the password is sent exactly as
    // typed, unlike the trimmed text fields.
    val result = runCatching {
        ApiClient.createAccount(
            username.value.trim(),
            password.value,
            name.value.trim(),
            email.value.trim(),
            skills.toList(),
            resources.toList(),
            knowledge.toList(),
            interests.toList(),
            ageOk.value
        )
        Unit
    }
    // Loading ends on both outcomes, before success or error is set.
    loading.value = false
    result
        .onSuccess { success.value = true }
        .onFailure { error.value = it.message ?: "Could not create account." }
}
