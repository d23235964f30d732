package com.example.asnapp.ui.messages

/**
 * Returns null for every argument, so no item gets a key.
 */
private object NoItemKey : (Any?) -> Nothing? {
    override fun invoke(p1: Any?): Nothing? = null
}
