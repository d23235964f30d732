/*
 * Picks a light or dark palette and a text scale from two setting strings and applies them to
 * everything inside ASNAppTheme. The palette reaches screens through LocalAsnPalette and also
 * fills five colour roles of the Material scheme, so Material components and the app's own colours
 * agree. Text size is applied by swapping LocalDensity for one whose font scale is multiplied,
 * while the pixel density stays as it was.
 */
package com.example.asnapp.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Density

/** The app's own colours, read by every screen through LocalAsnPalette. */
data class AsnPalette(
    val accent: Color,
    val text: Color,
    val soft: Color,
    val surface: Color,
    val mutedText: Color,
    val border: Color,
)

private val LightPalette = AsnPalette(
    accent = Color(0xFF0F766E), text = Color(0xFF111827), soft = Color(0xFFF3F4F6),
    surface = Color(0xFFFFFFFF), mutedText = Color(0xFF6B7280), border = Color(0xFFE5E7EB),
)

private val DarkPalette = AsnPalette(
    accent = Color(0xFF2DD4BF), text = Color(0xFFF9FAFB), soft = Color(0xFF111827),
    surface = Color(0xFF1F2937), mutedText = Color(0xFF9CA3AF), border = Color(0xFF374151),
)

/**
 * Composables outside ASNAppTheme read LightPalette. Because the local is static, changing its
 * value recomposes the whole provided subtree rather than tracking individual readers.
 */
val LocalAsnPalette = staticCompositionLocalOf { LightPalette }

/** theme: "system", "light" or "dark"; textSize: "small", "medium" or "large". */
@Composable
fun ASNAppTheme(theme: String, textSize: String, content: @Composable () -> Unit) {
    // Any value other than "dark" or "light" follows the system setting.
    val dark = when (theme) {
        "dark" -> true
        "light" -> false
        else -> isSystemInDarkTheme()
    }
    val palette = if (dark) DarkPalette else LightPalette
    val base = if (dark) darkColorScheme() else lightColorScheme()
    val colors = base.copy(
        primary = palette.accent, background = palette.soft, surface = palette.surface,
        onBackground = palette.text, onSurface = palette.text,
    )
    // The scale multiplies the device's own font scale rather than replacing it. For example, a
    // device scale of 1.3 with "small" gives 1.3 × 0.85 = 1.105. An unknown value keeps 1f.
    val scale = when (textSize) {
        "small" -> 0.85f
        "large" -> 1.2f
        else -> 1f
    }
    val density = LocalDensity.current
    CompositionLocalProvider(
        LocalAsnPalette provides palette,
        // Every text size is given in sp, so scaling the font scale scales all of the app's text.
        LocalDensity provides Density(density.density, density.fontScale * scale),
    ) {
        MaterialTheme(colorScheme = colors, content = content)
    }
}
