package com.example.asnapp.ui.account

import com.example.asnapp.data.ApiClient

suspend fun changePassword(currentPassword: String, newPassword: String): Result<Unit> {
    // A failed request comes back as a failure, so the caller can report it.
    return runCatching { ApiClient.changePassword(currentPassword, newPassword) }
}
