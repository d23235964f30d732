package com.example.asnapp.ui.notifications

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.asnapp.ui.theme.LocalAsnPalette

/** One notification: an unread one has an accent tint, a bold title and a dot; a read one is muted. */
@Composable
internal fun NotificationCard(item: NotifItem, read: Boolean, onClick: () -> Unit) {
    val palette = LocalAsnPalette.current
    Row(
        Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 4.dp)
            .background(if (read) palette.surface else palette.accent.copy(alpha = 0.08f), RoundedCornerShape(12.dp))
            .clickable { onClick() }.padding(12.dp),
        verticalAlignment = Alignment.Top
    ) {
        Column(Modifier.weight(1f)) {
            Text("${item.type} · ${item.group}", color = palette.mutedText, fontSize = 12.sp)
            Text(item.title, color = if (read) palette.mutedText else palette.text, fontSize = 16.sp, fontWeight = if (read) FontWeight.Normal else FontWeight.Bold)
            if (!item.description.isNullOrBlank()) Text(item.description, color = palette.mutedText, fontSize = 14.sp, maxLines = 2)
            Text("Matches: ${item.matched.joinToString(", ")}", color = if (read) palette.mutedText else palette.accent, fontSize = 12.sp)
        }
        if (!read) Box(Modifier.padding(start = 8.dp, top = 4.dp).size(8.dp).background(palette.accent, CircleShape))
    }
}
