package com.example.asnapp.ui.notifications

/** Maps a row index to the key of the feed item at that index. */
internal class NotificationFeedKey(
  private val key: (NotifItem) -> Any,
  private val items: List<NotifItem>,
) : (Int) -> Any {
  /**
   * Index must be within items, else items[index] throws IndexOutOfBoundsException.
   */
  override fun invoke(index: Int): Any = key(items[index])
}
