package com.example.asnapp.ui.notifications

/** Maps a row index to the content type of the feed item at that index. */
internal class NotificationFeedContentType(
  private val contentType: (NotifItem) -> Any?,
  private val items: List<NotifItem>,
) : (Int) -> Any? {
  /**
   * Index must be within items; the selected item is passed to contentType as is.
   */
  override fun invoke(index: Int): Any? = contentType(items[index])
}
