package com.example.asnapp.ui.notifications

/** Maps a row index to the content type of the setting at that index. */
internal class SettingsTabContentType(
  private val contentType: (kotlin.Pair<kotlin.String, kotlin.String>) -> kotlin.Any?,
  private val items: List<kotlin.Pair<kotlin.String, kotlin.String>>,
) : (Int) -> Any? {
  /**
   * Index must be within items; the selected pair is passed to contentType as is.
   */
  public override fun invoke(index: kotlin.Int): kotlin.Any? = contentType.invoke(items[index])
}
