package com.example.asnapp.ui.notifications

/** Default content type for feed rows: none. */
internal object NotificationFeedNullValue : (Any?) -> Nothing? {
  /**
   * Ignores the item, so every row gets the same null content type.
   */
  override operator fun invoke(item: Any?): Nothing? = null
}
