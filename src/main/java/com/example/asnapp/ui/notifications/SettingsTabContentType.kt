package com.example.asnapp.ui.notifications

/** Maps a row index to the content type of the setting at that index. */
internal class SettingsTabContentType(
  private val contentType: (Pair<String, String>) -> Any?,
  private val items: List<Pair<String, String>>,
) : (Int) -> Any? {
  /**
   * Index must be within items; the selected pair is passed to contentType as is.
   */
  override fun invoke(index: Int): Any? = contentType(items[index])
}
