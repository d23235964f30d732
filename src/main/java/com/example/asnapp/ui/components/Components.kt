/*
 * Provides shared screen pieces that take their colours from LocalAsnPalette: a centred message
 * for an empty list, a full-size spinner and a tab title bar. EmptyState and LoadingState fill all
 * the space they are given and centre their content, so they take the place of a list's content
 * rather than sitting inside it.
 */
package com.example.asnapp.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.asnapp.ui.theme.LocalAsnPalette

/** A centred icon and message for a list with nothing to show. */
@Composable
fun EmptyState(text: String, icon: ImageVector) {
    val palette = LocalAsnPalette.current
    Column(
        Modifier.fillMaxSize().padding(32.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center
    ) {
        // contentDescription is null, so accessibility services skip the icon and read only the
        // text.
        Icon(icon, contentDescription = null, tint = palette.mutedText, modifier = Modifier.size(48.dp))
        Text(text, color = palette.mutedText, textAlign = TextAlign.Center, modifier = Modifier.padding(top = 12.dp))
    }
}

@Composable
fun LoadingState() {
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        // The spinner takes the palette's accent colour, so it follows the current theme.
        CircularProgressIndicator(color = LocalAsnPalette.current.accent)
    }
}

/** A tab's title bar. */
@Composable
fun ScreenHeader(title: String, subtitle: String) {
    val palette = LocalAsnPalette.current
    // background is applied before padding, so the surface colour spans the full width behind the
    // padded text. The subtitle line is always laid out, even for an empty string.
    Column(Modifier.fillMaxWidth().background(palette.surface).padding(horizontal = 16.dp, vertical = 12.dp)) {
        Text(title, color = palette.text, fontSize = 22.sp, fontWeight = FontWeight.Bold)
        Text(subtitle, color = palette.mutedText, fontSize = 13.sp)
    }
}
