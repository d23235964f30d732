/*
 * Lets the user build a list of unique text tags in a dialog and hands the list back only when
 * Done is pressed. The list is a snapshot-state copy of selected, made once when the dialog enters
 * composition. Because of that, Cancel or a tap outside drops every edit, and a change to selected
 * while the dialog is open is not picked up. The text field and its Add button feed the list, and
 * each row's close icon takes a tag back out.
 */
package com.example.asnapp.ui.post

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.example.asnapp.ui.theme.LocalAsnPalette

/** Edits a copy of one connector list; Done hands the edited list back. title is the section key, e.g. "skills". */
@Composable
fun TagPickerDialog(title: String, selected: List<String>, onDismiss: () -> Unit, onConfirm: (List<String>) -> Unit) {
    val p = LocalAsnPalette.current
    // The copy is spread into a state list so that adding or removing a tag recomposes the rows
    // below.
    val tags = remember { mutableStateListOf(*selected.toTypedArray()) }
    var input by remember { mutableStateOf("") }
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { TextButton(onClick = { onConfirm(tags.toList()) }) { Text("Done", color = p.accent) } },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Cancel", color = p.mutedText) } },
        title = { Text(title.replaceFirstChar { it.uppercase() }) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    OutlinedTextField(
                        value = input, onValueChange = { input = it },
                        label = { Text("Add a tag") },
                        modifier = Modifier.weight(1f),
                        singleLine = true
                    )
                    // The input is trimmed, and blank text or an exact duplicate is ignored. The
                    // check is case-sensitive, so "Surf" and "surf" are both kept. The field is
                    // cleared even when nothing was added.
                    TextButton(onClick = {
                        val tag = input.trim()
                        if (tag.isNotEmpty() && tag !in tags) tags.add(tag)
                        input = ""
                    }) { Text("Add", color = p.accent) }
                }
                // Rows follow the list order, so a newly added tag appears at the bottom.
                tags.toList().forEach { tag ->
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text(tag, color = p.text, modifier = Modifier.weight(1f))
                        // Removes by value. Since Add never stores duplicates, this removes
                        // exactly one entry.
                        IconButton(onClick = { tags.remove(tag) }) {
                            Icon(Icons.Filled.Close, contentDescription = "Remove $tag", tint = p.mutedText)
                        }
                    }
                }
            }
        }
    )
}
