package com.example.asnapp.ui.notifications

/** Maps a row index to the key of the setting at that index. */
internal class SettingsTabKey(
  private val key: (Pair<String, String>) -> Any,
  private val items: List<Pair<String, String>>,
) : (Int) -> Any {
  /**
   * Index must be within items, else items[index] throws IndexOutOfBoundsException.
   */
  override fun invoke(index: Int): Any = key(items[index])
}
