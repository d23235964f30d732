package com.example.asnapp.ui.messages

class ItemKeyAt(
    private val key: (Any) -> Any,
    private val items: List<Any>,
) : Function1<Int, Any> {
    /**
     * The index must be within items, or List throws IndexOutOfBoundsException.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
