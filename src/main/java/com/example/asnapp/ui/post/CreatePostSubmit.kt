/*
 * Collects the create-post form's Compose state, cleans up the voting options, deadline and
 * opening message, and passes everything to submit in one call. runCatching wraps both the reads
 * and submit, so any exception becomes the failure result. Afterwards submittingState is cleared,
 * onPosted runs only on success, and errorState receives the failure message.
 */
package com.example.asnapp.ui.post

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList

/**
 * Of the state holders passed in, only submittingState and errorState are written; the form values
 * are left as they are.
 */
internal suspend fun submitCreatePost(
    selectedGroup: String,
    votingOptions: SnapshotStateList<String>,
    skills: SnapshotStateList<String>,
    resources: SnapshotStateList<String>,
    knowledge: SnapshotStateList<String>,
    interests: SnapshotStateList<String>,
    typeState: MutableState<CreateType>,
    titleState: MutableState<String>,
    descriptionState: MutableState<String>,
    notesState: MutableState<String>,
    benefitWhoState: MutableState<String>,
    locationState: MutableState<String>,
    eventTimeState: MutableState<String>,
    hasDeadlineState: MutableState<Boolean>,
    deadlineState: MutableState<String>,
    includeOpeningState: MutableState<Boolean>,
    openingMessageState: MutableState<String>,
    submittingState: MutableState<Boolean>,
    onPosted: () -> Unit,
    errorState: MutableState<String>
) {
    val result = runCatching {
        val type = typeState.value
        val title = titleState.value
        val description = descriptionState.value
        val notes = notesState.value
        val benefitWho = benefitWhoState.value
        val location = locationState.value
        val eventTime = eventTimeState.value
        // Blank entries are dropped but the rest are not trimmed, so ["Yes", " ", "No"] becomes
        // ["Yes", "No"].
        val nonBlankVoting = votingOptions.filter { !it.isBlank() }
        val hasDeadline = hasDeadlineState.value
        // With the toggle off, an empty string is sent while the typed deadline stays in state.
        val deadlineIso = if (hasDeadline) deadlineState.value else ""
        val openingMessage = if (includeOpeningState.value) {
            // Trimmed only when included, so "  Hi  " is sent as "Hi".
            openingMessageState.value.trim()
        } else {
            ""
        }
        submit(
            type = type,
            group = selectedGroup,
            title = title,
            description = description,
            notes = notes,
            benefitWho = benefitWho,
            location = location,
            eventTime = eventTime,
            votingOptions = nonBlankVoting,
            deadline = deadlineIso,
            openingMessage = openingMessage,
            skills = skills,
            resources = resources,
            knowledge = knowledge,
            interests = interests
        )
    }

    // Cleared on both success and failure, before onPosted or the error message.
    submittingState.value = false

    if (result.isSuccess) {
        onPosted()
    }

    // A failure whose exception has a null message falls back to the fixed text.
    result.exceptionOrNull()?.let { error ->
        errorState.value = error.message ?: "Failed to post."
    }
}
