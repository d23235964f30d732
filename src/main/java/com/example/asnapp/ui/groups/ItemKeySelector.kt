/*
 * Looks up each item's key by its list index.
 */
package com.example.asnapp.ui.groups

private class ItemKeySelector(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>
) : (Any?) -> Any? {
    /**
     * A Double of 2.7 truncates to index 2.
     */
    override fun invoke(index: Any?): Any? = (index as Number).toInt()
        .let { key(items[it]) }
}
