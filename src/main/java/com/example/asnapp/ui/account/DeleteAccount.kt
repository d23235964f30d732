package com.example.asnapp.ui.account

import com.example.asnapp.auth.AuthViewModel
import com.example.asnapp.data.ApiClient

suspend fun deleteAccount(auth: AuthViewModel, password: String) {
    val result = runCatching { ApiClient.deleteAccount(password) }
    // Logout happens only when deletion did not throw; otherwise the session stays.
    if (result.isSuccess) auth.logout()
}
