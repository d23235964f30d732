/*
 * Composable function object that draws the filled delete icon, tinted with the palette's muted
 * text colour and announced as "Delete" by screen readers.
 */
package com.example.asnapp.ui.messages

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

import com.example.asnapp.ui.theme.AsnPalette

private class DeleteIcon(private val palette: AsnPalette) : @Composable () -> Unit {
    @Composable
    override fun invoke() = Icon(imageVector = Icons.Filled.Delete, contentDescription = "Delete", tint = palette.mutedText)
}
