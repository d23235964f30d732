package com.example.asnapp.ui.account

import com.example.asnapp.data.AccountVisibility
import com.example.asnapp.data.ApiClient

suspend fun updatePrivacy(visibility: AccountVisibility) {
    // The visibility change is attempted once; failures are caught and silently ignored.
    runCatching { ApiClient.updateUserPrivacy(visibility) }
}
