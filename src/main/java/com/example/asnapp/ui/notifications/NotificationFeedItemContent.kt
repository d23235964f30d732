package com.example.asnapp.ui.notifications

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import com.example.asnapp.data.ReadTracker

/** Renders one feed row; clicking it marks the notification read and bumps the version. */
internal class NotificationFeedItemContent(
  private val items: List<NotifItem>,
  private val versionState: MutableIntState,
) {
  @Composable
  operator fun invoke(
    scope: LazyItemScope,
    index: Int,
  ) {
    val n = items[index]
    // Must match the key passed to markRead below, or clicks never show as read.
    val read = ReadTracker.isRead("notif:${n.id}")
    NotificationCard(n, read) {
      ReadTracker.markRead("notif:${n.id}")
      // The bump notifies readers of the shared counter.
      versionState.intValue += 1
    }
  }
}
