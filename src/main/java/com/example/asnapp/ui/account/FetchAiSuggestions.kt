/*
 * Requests AI profile suggestions and publishes the outcome through two Compose states owned by
 * the caller, so the UI recomposes when they change.
 */
package com.example.asnapp.ui.account

import androidx.compose.runtime.MutableState

import com.example.asnapp.data.AISuggestions
import com.example.asnapp.data.ApiClient

suspend fun fetchAiSuggestions(
    skills: String,
    amount: Int,
    resources: String,
    knowledge: String,
    interests: String,
    aiResult: MutableState<AISuggestions?>,
    aiLoading: MutableState<Boolean>,
) {
    // Only the non-blank profile fields request suggestions
    val amounts = buildMap {
        // Example: skills and knowledge non-blank, amount 3 gives {skills=3, knowledge=3}.
        if (skills.isNotBlank()) put("skills", amount)
        if (resources.isNotBlank()) put("resources", amount)
        if (knowledge.isNotBlank()) put("knowledge", amount)
        if (interests.isNotBlank()) put("interests", amount)
    }
    // All four strings are still sent, blank or not; only the amounts map limits which fields get
    // suggestions.
    val result = runCatching { ApiClient.fetchAIProfileSuggestions(skills, resources, knowledge, interests, amounts) }
    // A failed request stores null, replacing any earlier suggestions.
    aiResult.value = result.getOrNull()
    // Runs after success and failure alike, because runCatching keeps exceptions from skipping it.
    aiLoading.value = false
}
