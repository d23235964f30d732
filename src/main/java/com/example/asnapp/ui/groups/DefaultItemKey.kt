package com.example.asnapp.ui.groups

// Default content type for list items: always null.
private object DefaultItemKey : (Any?) -> Void? {
    /**
     * Void? admits only null, so every item gets the same content type.
     */
    override fun invoke(item: Any?): Void? = null
}
