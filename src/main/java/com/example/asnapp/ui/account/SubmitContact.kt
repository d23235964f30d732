package com.example.asnapp.ui.account

import com.example.asnapp.data.ApiClient

suspend fun submitContact(name: String, email: String, message: String): Result<Unit> {
    // A failed request is caught and handed back, so the caller can report it.
    return runCatching { ApiClient.submitContact(name, email, message) }
}
