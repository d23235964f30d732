package com.example.asnapp.ui.account

import com.example.asnapp.data.AccountVisibility
import com.example.asnapp.data.ApiClient

suspend fun updatePrivacy(visibility: AccountVisibility): Result<Unit> {
    // The visibility change is attempted once; a failure comes back to the caller.
    return runCatching { ApiClient.updateUserPrivacy(visibility) }
}
