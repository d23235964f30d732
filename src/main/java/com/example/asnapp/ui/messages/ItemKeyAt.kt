package com.example.asnapp.ui.messages

/**
 * Maps an index to its item's key; index must lie within items.
 */
private class ItemKeyAt<T>(private val items: List<T>, private val key: (T) -> Any) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
