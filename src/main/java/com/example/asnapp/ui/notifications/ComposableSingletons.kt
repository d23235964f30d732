/*
 * Keeps one shared lazy-list item lambda that only adds a vertical gap; as an object field it is
 * built once and reused wherever it is referenced.
 */
package com.example.asnapp.ui.notifications

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal object ComposableSingletons {
  /** Feed item that only adds 12dp of vertical space. */
  internal val spacerItem: @Composable LazyItemScope.() -> Unit = {
    Spacer(Modifier.height(12.dp))
  }
}
