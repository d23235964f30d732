package com.example.asnapp.ui.home

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.outlined.FavoriteBorder
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.asnapp.data.Post
import com.example.asnapp.ui.theme.LocalAsnPalette

/** A post in the feed. Unread posts get a dot and a bold title. */
@Composable
fun PostCard(post: Post, isRead: Boolean, isLiked: Boolean, onClick: () -> Unit, onToggleLike: () -> Unit) {
    val palette = LocalAsnPalette.current
    Column(
        Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 6.dp)
            .background(palette.surface, RoundedCornerShape(12.dp))
            .clickable { onClick() }.padding(14.dp)
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            if (!isRead) {
                Box(Modifier.size(8.dp).background(palette.accent, CircleShape).semantics { contentDescription = "Unread" })
                Spacer(Modifier.size(8.dp))
            }
            Text(
                post.title, color = palette.text, fontSize = 16.sp,
                fontWeight = if (isRead) FontWeight.Normal else FontWeight.Bold,
                maxLines = 2, overflow = TextOverflow.Ellipsis, modifier = Modifier.weight(1f)
            )
            Icon(
                if (isLiked) Icons.Filled.Favorite else Icons.Outlined.FavoriteBorder,
                contentDescription = if (isLiked) "Unlike" else "Like",
                tint = palette.accent,
                modifier = Modifier.padding(start = 8.dp).size(22.dp).clickable { onToggleLike() }
            )
        }
        Text(
            "${post.type.replaceFirstChar { it.uppercase() }} · ${post.creatorName ?: "Unknown"}",
            color = palette.mutedText, fontSize = 12.sp
        )
        post.description?.takeIf { it.isNotBlank() }?.let {
            Text(it, color = palette.text, fontSize = 14.sp, maxLines = 3, overflow = TextOverflow.Ellipsis, modifier = Modifier.padding(top = 4.dp))
        }
    }
}
