package com.example.asnapp.ui.account

import com.example.asnapp.data.ApiClient

suspend fun changePassword(currentPassword: String, newPassword: String) {
    // Any exception from the request is caught and dropped, so callers never see a failure.
    runCatching { ApiClient.changePassword(currentPassword, newPassword) }
}
