package com.example.asnapp.ui.notifications

/** Maps a row index to the key of the feed item at that index. */
internal class NotificationFeedKey(
  private val key: (NotifItem) -> kotlin.Any,
  private val items: List<NotifItem>,
) : (Int) -> Any {
  /**
   * Index must be within items, else items[index] throws IndexOutOfBoundsException.
   */
  public override fun invoke(index: kotlin.Int): kotlin.Any = key.invoke(items[index])
}
