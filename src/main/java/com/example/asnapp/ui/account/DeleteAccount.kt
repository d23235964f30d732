package com.example.asnapp.ui.account

import com.example.asnapp.auth.AuthViewModel
import com.example.asnapp.data.ApiClient

suspend fun deleteAccount(auth: AuthViewModel, password: String): Result<Unit> {
    val result = runCatching { ApiClient.deleteAccount(password) }
    // Logout happens only when deletion did not throw; otherwise the session stays and the
    // failure goes back to the caller.
    if (result.isSuccess) auth.logout()
    return result
}
