/*
 * Draws one group as a bordered card with its name, an optional two-line description, and a region
 * and post-count line, followed by icon actions. Tapping the card calls onSelect, and the info
 * button always calls showInfoGroup. isHighlighted and isSelected are independent: the first tints
 * the background and border, the second colours the name and adds a check icon. onOpen and
 * isMember together decide whether the add button, the "Member" text or neither appears.
 */
package com.example.asnapp.ui.groups

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AddCircle
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.asnapp.ui.theme.LocalAsnPalette

/** One group in a list. onOpen null hides the add action; a member row with onOpen shows "Member". */
@Composable
internal fun GroupRow(
    name: String,
    description: String,
    regionName: String,
    postCount: Int,
    isHighlighted: Boolean,
    isSelected: Boolean,
    isMember: Boolean,
    onSelect: () -> Unit,
    onOpen: (() -> Unit)?,
    showInfoGroup: () -> Unit,
) {
    val palette = LocalAsnPalette.current
    val shape = RoundedCornerShape(10.dp)
    // Modifier order matters here. The first padding is an outer margin outside the background,
    // border and tap area. The last padding sits inside them, so the whole card, including its
    // inner spacing, is clickable. The end padding is only 4.dp, which keeps the trailing icon
    // buttons close to the edge.
    Row(
        Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 4.dp)
            .background(if (isHighlighted) palette.accent.copy(alpha = 0.08f) else palette.surface, shape)
            .border(1.dp, if (isHighlighted) palette.accent else palette.border, shape)
            .clickable { onSelect() }.padding(start = 14.dp, top = 10.dp, bottom = 10.dp, end = 4.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Column(Modifier.weight(1f)) {
            Text(name, color = if (isSelected) palette.accent else palette.text, fontSize = 16.sp, fontWeight = FontWeight.Bold)
            if (description.isNotBlank()) {
                // A blank description drops the line entirely; a longer one is cut to two lines
                // with an ellipsis.
                Text(description, color = palette.mutedText, fontSize = 13.sp, maxLines = 2, overflow = TextOverflow.Ellipsis)
            }
            // Region "North" with a count of 12 gives "North · 12 posts".
            Text("$regionName · $postCount posts", color = palette.mutedText, fontSize = 12.sp)
        }
        // The check comes before the info button and appears only for the selected group.
        if (isSelected) Icon(Icons.Filled.Check, "Selected", tint = palette.accent)
        IconButton(onClick = showInfoGroup) { Icon(Icons.Outlined.Info, "Group info", tint = palette.accent) }
        // With onOpen given, a non-member gets the add button and a member gets "Member". A null
        // onOpen shows neither, whatever isMember is.
        if (onOpen != null && !isMember) {
            IconButton(onClick = onOpen) { Icon(Icons.Filled.AddCircle, "Add to My Groups", tint = palette.accent) }
        } else if (onOpen != null) {
            Text("Member", color = palette.mutedText, fontSize = 12.sp, modifier = Modifier.padding(end = 10.dp))
        }
    }
}
