package com.example.asnapp.ui.post

import androidx.compose.runtime.MutableState
import com.example.asnapp.data.AISuggestions
import com.example.asnapp.data.ApiClient

internal suspend fun loadAiSuggestions(
    typeState: MutableState<CreateType>,
    openingMessageState: MutableState<String>,
    titleState: MutableState<String>,
    descriptionState: MutableState<String>,
    types: List<String>,
    amount: Int,
    aiResultState: MutableState<AISuggestions?>,
    aiLoadingState: MutableState<Boolean>
) {
    val type = typeState.value
    // Threads have no description; use the opening message, or the title when it is blank.
    val rawDescription = if (type == CreateType.THREAD) {
        val fromOpening = openingMessageState.value
        if (fromOpening.isNotBlank()) fromOpening else titleState.value
    } else {
        descriptionState.value
    }
    // On failure the result becomes null, clearing earlier suggestions; the loading flag is reset
    // either way.
    val result = runCatching {
        val typeStr = typeState.value.raw
        val titleStr = titleState.value
        // typeStr is the enum's raw value, such as "thread", not its label.
        ApiClient.fetchAIPostSuggestions(typeStr, titleStr, rawDescription, types, amount)
    }
    aiResultState.value = result.getOrNull()
    aiLoadingState.value = false
}
