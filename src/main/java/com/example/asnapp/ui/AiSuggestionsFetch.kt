/*
 * Builds a map of requested suggestion counts for each non-blank input category. It then asks
 * ApiClient for AI profile suggestions and stores them, or null if the call throws, in Compose
 * state before clearing the loading flag. AIHelper passes throwaway state holders so callers get
 * the result as a plain return value.
 */
package com.example.asnapp.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

import com.example.asnapp.data.AISuggestions
import com.example.asnapp.data.ApiClient

private suspend fun fetchAiSuggestions(skills: String, amount: Int, resources: String, knowledge: String, interests: String, aiResult: MutableState<AISuggestions?>, aiLoading: MutableState<Boolean>) {
    // Requested suggestion count per category, only for categories that have input
    val amounts = mutableMapOf<String, Int>()
    // Example: skills "java", the rest blank, amount 3 gives {"skills": 3}.
    if (skills.isNotBlank()) {
        amounts["skills"] = amount
    }
    if (resources.isNotBlank()) {
        amounts["resources"] = amount
    }
    if (knowledge.isNotBlank()) {
        amounts["knowledge"] = amount
    }
    if (interests.isNotBlank()) {
        amounts["interests"] = amount
    }
    aiResult.value = runCatching {
        ApiClient.fetchAIProfileSuggestions(skills, resources, knowledge, interests, amounts)
    }.getOrNull()
    aiLoading.value = false
}

object AIHelper {
    /** Profile connector suggestions, or null when the request fails. */
    suspend fun suggestConnectorsForProfile(skills: String, count: Int, resources: String, knowledge: String, interests: String): AISuggestions? {
        val result = mutableStateOf<AISuggestions?>(null)
        // The loading holder is never read, so only the result state matters here.
        fetchAiSuggestions(skills, count, resources, knowledge, interests, result, mutableStateOf(true))
        return result.value
    }
}
