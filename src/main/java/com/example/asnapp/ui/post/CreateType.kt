/*
 * Lists the kinds of post the create screen offers. Each kind pairs a raw string with a display
 * label, an icon and an accent color. Code that calls the server passes the raw value, and the
 * label, icon and color are for display.
 */
package com.example.asnapp.ui.post

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Chat
import androidx.compose.material.icons.filled.CalendarMonth
import androidx.compose.material.icons.filled.CardGiftcard
import androidx.compose.material.icons.filled.Checklist
import androidx.compose.material.icons.filled.Groups
import androidx.compose.material.icons.filled.Handyman
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * raw is a lower-case identifier that differs from label; for example, VOTING has raw "voting" and
 * label "Voting Board".
 */
enum class CreateType(
    val raw: String,
    val label: String,
    val icon: ImageVector,
    val color: Color
) {
    /**
     * Each color is a Compose ARGB literal whose leading FF byte makes it fully opaque.
     */
    REQUEST("request", "Service Request", Icons.Filled.Handyman, Color(0xFF2563EB)),
    COLLABORATION("collaboration", "Collaboration", Icons.Filled.Groups, Color(0xFF7C3AED)),
    EVENT("event", "Event", Icons.Filled.CalendarMonth, Color(0xFFEA580C)),
    GIVEAWAY("giveaway", "Giveaway", Icons.Filled.CardGiftcard, Color(0xFFDB2777)),
    VOTING("voting", "Voting Board", Icons.Filled.Checklist, Color(0xFF0D9488)),
    THREAD("thread", "Message Thread", Icons.AutoMirrored.Filled.Chat, Color(0xFF4F46E5))
}
