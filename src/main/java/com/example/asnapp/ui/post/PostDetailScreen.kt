/*
 * Shows one post in full under a back bar and lets the post's own creator delete it. The screen
 * only reads the Post it is given and never reloads it, so the delete is its only server call.
 * Three remembered states drive deletion. confirmDelete opens the dialog, deleting disables the
 * delete row while the request runs, and error holds the last failure text. The caller learns the
 * result only through onDeleted, and onBack is left to the caller.
 */
package com.example.asnapp.ui.post

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.asnapp.data.ApiClient
import com.example.asnapp.data.Post
import com.example.asnapp.ui.account.backendPostType
import com.example.asnapp.ui.theme.LocalAsnPalette
import kotlinx.coroutines.launch

/** Readable labels for the details keys the create calls send; other keys are shown as they are. */
private val DETAIL_LABELS = mapOf(
    "notes" to "Notes", "benefitWho" to "Who Benefits", "location" to "Location", "dateTime" to "Date & Time",
    "endDate" to "End Date", "endTime" to "End Time", "pickUp" to "Pickup Location", "deadline" to "Deadline",
    "openingMessage" to "Opening Message"
)

/**
 * userId is the signed-in user or null. A null userId never shows the delete row, even if the
 * post's creatorId is null too.
 */
@Composable
fun PostDetailScreen(post: Post, userId: String?, onBack: () -> Unit, onDeleted: () -> Unit) {
    val p = LocalAsnPalette.current
    val scope = rememberCoroutineScope()
    var confirmDelete by remember { mutableStateOf(false) }
    var deleting by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }
    // The feed calls collaborations "collaborations"; CreateType uses the singular.
    val type = CreateType.entries.firstOrNull { it.raw == post.type.removeSuffix("s") }

    Column(Modifier.fillMaxSize().background(p.soft)) {
        Row(
            Modifier.fillMaxWidth().background(p.surface).padding(horizontal = 8.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            IconButton(onClick = onBack) {
                Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back", tint = p.accent)
            }
            Text("Post", color = p.text, fontSize = 18.sp, fontWeight = FontWeight.Bold)
        }

        // weight(1f) gives the scrolling body whatever height the header row leaves, so the header
        // stays fixed while the body scrolls.
        Column(
            Modifier.weight(1f).verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            // type is null when post.type, with one trailing s removed, matches no CreateType.raw.
            // In that case the label falls back to the raw post.type and the colour to the accent.
            // For example, "collaborations" is tried as "collaboration".
            Text(type?.label ?: post.type, color = type?.color ?: p.accent, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
            Text(post.title, color = p.text, fontSize = 22.sp, fontWeight = FontWeight.Bold)
            post.creatorName?.let { Text("By $it", color = p.mutedText, fontSize = 13.sp) }
            // A blank createdAt adds no line rather than an empty one.
            if (post.createdAt.isNotBlank()) Text(post.createdAt, color = p.mutedText, fontSize = 12.sp)
            post.description?.takeIf { it.isNotBlank() }?.let { Text(it, color = p.text) }
            // One line per details entry, in the map's own order. A key missing from DETAIL_LABELS
            // prints as it is, so "pickUp" shows "Pickup Location: …" but an unknown key shows its
            // raw name.
            post.details.forEach { (key, value) ->
                Text("${DETAIL_LABELS[key] ?: key}: $value", color = p.text)
            }
            if (post.options.isNotEmpty()) {
                Text("Voting Options", color = p.mutedText, fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
                post.options.forEach { Text("• $it", color = p.text) }
            }
            // Empty lists are filtered out, so skills ["surfing", "diving"] give "Skills: surfing,
            // diving" and an empty interests list gives no line at all.
            listOf(
                "Skills" to post.skills, "Resources" to post.resources,
                "Knowledge" to post.knowledge, "Interests" to post.interests
            ).filter { it.second.isNotEmpty() }.forEach { (label, tags) ->
                Text("$label: ${tags.joinToString(", ")}", color = p.text)
            }
            // error is set only by a failed delete and is cleared when a new delete starts, so a
            // stale message does not outlive a retry.
            error?.let { Text(it, color = Color(0xFFD32F2F), fontSize = 13.sp) }
            // Both sides must match. A signed-out viewer, with a null userId, never gets the
            // delete row.
            if (userId != null && userId == post.creatorId) {
                Row(
                    Modifier.fillMaxWidth()
                        .background(Color(0xFFD32F2F), RoundedCornerShape(10.dp))
                        .clickable(enabled = !deleting) { confirmDelete = true }
                        .padding(vertical = 14.dp),
                    horizontalArrangement = Arrangement.Center
                ) {
                    Text("Delete Post", color = Color.White, fontWeight = FontWeight.SemiBold)
                }
            }
        }
    }

    // The dialog sits outside the Column and is shown while confirmDelete is true. Cancel and a
    // tap outside only close it.
    if (confirmDelete) {
        AlertDialog(
            onDismissRequest = { confirmDelete = false },
            confirmButton = {
                TextButton(onClick = {
                    confirmDelete = false
                    deleting = true
                    error = null
                    scope.launch {
                        // runCatching turns any exception from the call into the failure branch.
                        // Success hands control to onDeleted, and a failure without a message
                        // shows the fixed fallback text.
                        runCatching { ApiClient.deletePost(post.id, backendPostType(post.type)) }
                            .onSuccess { onDeleted() }
                            .onFailure { error = it.message ?: "Could not delete post." }
                        // Reset after either outcome, so after a failure the row becomes clickable
                        // again for a retry.
                        deleting = false
                    }
                }) { Text("Delete", color = Color(0xFFD32F2F)) }
            },
            dismissButton = { TextButton(onClick = { confirmDelete = false }) { Text("Cancel", color = p.mutedText) } },
            title = { Text("Delete this post?") }
        )
    }
}
