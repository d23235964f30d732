/*
 * Looks up each item's content type by its list index.
 */
package com.example.asnapp.ui.groups

private class ItemContentTypeSelector(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Any?) -> Any? {
    /**
     * An index that is not a Number throws a ClassCastException.
     */
    override fun invoke(index: Any?): Any? = (index as Number).toInt()
        .let { contentType(items[it]) }
}
