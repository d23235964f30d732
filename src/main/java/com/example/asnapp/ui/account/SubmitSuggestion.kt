package com.example.asnapp.ui.account

import com.example.asnapp.data.ApiClient

suspend fun submitSuggestion(title: String, body: String, category: String): Result<Unit> {
    // Exceptions are caught here and returned, so a failed submission is told apart from success.
    return runCatching { ApiClient.submitSuggestion(title, body, category) }
}
