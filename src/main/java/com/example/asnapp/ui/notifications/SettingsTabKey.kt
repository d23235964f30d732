package com.example.asnapp.ui.notifications

/** Maps a row index to the key of the setting at that index. */
internal class SettingsTabKey(
  private val key: (kotlin.Pair<kotlin.String, kotlin.String>) -> kotlin.Any,
  private val items: List<kotlin.Pair<kotlin.String, kotlin.String>>,
) : (Int) -> Any {
  /**
   * Index must be within items, else items[index] throws IndexOutOfBoundsException.
   */
  public override fun invoke(index: kotlin.Int): kotlin.Any = key.invoke(items[index])
}
