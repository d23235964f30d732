package com.example.asnapp.ui.notifications

/** Notification entry shown in the feed. */
internal data class NotifItem(
    val id: String,
    val type: String,
    val group: String,
    val title: String,
    val description: String?,
    val matched: List<String>,
)
