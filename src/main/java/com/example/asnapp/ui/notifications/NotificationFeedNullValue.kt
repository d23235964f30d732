package com.example.asnapp.ui.notifications

/** Default content type for feed rows: none. */
internal object NotificationFeedNullValue : (kotlin.Any?) -> kotlin.Nothing? {
  /**
   * Ignores the item, so every row gets the same null content type.
   */
  override operator fun invoke(`it`: kotlin.Any?): kotlin.Nothing? = null
}
