package com.example.asnapp.ui.account

import com.example.asnapp.data.ApiClient

suspend fun submitSuggestion(title: String, body: String, category: String) {
    // Exceptions are swallowed here, so a failed submission returns normally, like success.
    runCatching { ApiClient.submitSuggestion(title, body, category) }
}
