package com.example.asnapp.ui.account

import com.example.asnapp.data.ApiClient

suspend fun submitContact(name: String, email: String, message: String) {
    // A failed request is caught and discarded; nothing reports it to the caller.
    runCatching { ApiClient.submitContact(name, email, message) }
}
