package com.example.asnapp.ui.account

import androidx.compose.runtime.MutableState

import com.example.asnapp.data.AISuggestions
import com.example.asnapp.data.ApiClient

suspend fun fetchAiSuggestions(
    bg: String,
    amount: Int,
    av: String,
    kn: String,
    inn: String,
    aiResult: MutableState<AISuggestions?>,
    aiLoading: MutableState<Boolean>,
) {
    // Only the non-blank profile fields request suggestions
    val amountPerStore = buildMap {
        // Example: bg and kn non-blank, amount 3 gives {skills=3, knowledge=3}.
        if (bg.isNotBlank()) put("skills", amount)
        if (av.isNotBlank()) put("resources", amount)
        if (kn.isNotBlank()) put("knowledge", amount)
        if (inn.isNotBlank()) put("interests", amount)
    }
    val result = runCatching { ApiClient.fetchAIProfileSuggestions(bg, av, kn, inn, amountPerStore) }
    // Failure stores null, replacing any earlier suggestions.
    aiResult.value = result.getOrNull()
    // Cleared after both success and failure.
    aiLoading.value = false
}
