/*
 * Draws one lazy-list settings row from the pair at the given index. The first part is the
 * NotificationSettings key, and the second is the visible label. A toggle stores the new value and
 * increments the shared version counter. That makes every row built by this instance read its
 * setting again.
 */
package com.example.asnapp.ui.notifications

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.example.asnapp.data.NotificationSettings
import com.example.asnapp.ui.theme.AsnPalette

/** Renders one settings row: a label and a switch bound to the setting's key. */
internal class SettingsTabItemContent(
  private val items: List<Pair<String, String>>,
  private val versionState: MutableIntState,
  private val palette: AsnPalette,
) {
  @Composable
  operator fun invoke(
    scope: LazyItemScope,
    index: Int,
  ) {
    val (type, label) = items[index]
    // Reading intValue here subscribes this row to the counter, so any increment recomposes it
    // with a new remember key.
    val version = versionState.intValue
    // Re-read the stored value whenever the version changes.
    val checked = remember(version) {
      NotificationSettings.get(type)
    }
    Row(
      modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 10.dp),
      horizontalArrangement = Arrangement.Start,
      verticalAlignment = Alignment.CenterVertically,
    ) {
      Text(
        text = label,
        modifier = Modifier.weight(1f),
        color = palette.text,
      )
      // The switch keeps no state of its own; without the version bump, remember would keep
      // returning the old value and the switch would not move.
      Switch(
        checked = checked,
        onCheckedChange = {
          NotificationSettings.set(type, it)
          versionState.intValue += 1
        },
      )
    }
  }
}
