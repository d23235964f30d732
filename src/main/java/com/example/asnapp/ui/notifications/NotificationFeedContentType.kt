package com.example.asnapp.ui.notifications

/** Maps a row index to the content type of the feed item at that index. */
internal class NotificationFeedContentType(
  private val contentType: (NotifItem) -> kotlin.Any?,
  private val items: List<NotifItem>,
) : (Int) -> Any? {
  /**
   * Index must be within items; the selected item is passed to contentType as is.
   */
  public override fun invoke(index: kotlin.Int): kotlin.Any? = contentType.invoke(items[index])
}
