package com.example.asnapp.ui.messages

/**
 * Maps an index to its item's key; index must lie within items.
 */
class ItemKeyAt<T>(private val items: List<T>, private val key: (T) -> Any) : (Int) -> Any {
    /** The key-first form of the same mapping. */
    constructor(key: (T) -> Any, items: List<T>) : this(items, key)

    /**
     * The index must be within items, or List throws IndexOutOfBoundsException.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
