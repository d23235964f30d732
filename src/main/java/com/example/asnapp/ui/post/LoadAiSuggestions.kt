package com.example.asnapp.ui.post

import com.example.asnapp.data.AISuggestions
import com.example.asnapp.data.ApiClient

internal suspend fun fetchAiSuggestions(
    type: CreateType,
    title: String,
    description: String,
    notes: String,
    options: List<String>,
    count: Int,
    onResult: (AISuggestions?) -> Unit,
    onLoading: (Boolean) -> Unit
) {
    // Threads have no description; use the opening message, or the title when it is blank.
    val rawDescription = if (type == CreateType.THREAD) {
        if (notes.isNotBlank()) notes else title
    } else {
        description
    }
    // On failure the result becomes null, clearing earlier suggestions; the loading flag is reset
    // either way.
    val result = runCatching {
        // type.raw is the enum's raw value, such as "thread", not its label.
        ApiClient.fetchAIPostSuggestions(type.raw, title, rawDescription, options, count)
    }
    onResult(result.getOrNull())
    onLoading(false)
}
