package com.example.asnapp.ui.notifications

/** Default content type for settings rows: none. */
internal object SettingsTabNullValue : (Any?) -> Nothing? {
  /**
   * Ignores the item, so every settings row gets the same null content type.
   */
  override operator fun invoke(item: Any?): Nothing? = null
}
