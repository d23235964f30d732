package com.example.asnapp.ui.notifications

/** Default content type for settings rows: none. */
internal object SettingsTabNullValue : (kotlin.Any?) -> kotlin.Nothing? {
  /**
   * Ignores the item, so every settings row gets the same null content type.
   */
  override operator fun invoke(`it`: kotlin.Any?): kotlin.Nothing? = null
}
