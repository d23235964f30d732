/*
 * Maps a list index to its item's content type; out-of-range indices throw.
 */
package com.example.asnapp.ui.messages

private class ItemContentTypeAt<T>(private val items: List<T>, private val contentType: (T) -> Any?) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
