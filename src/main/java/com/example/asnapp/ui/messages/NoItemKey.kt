/*
 * Key function that ignores its item and always returns null.
 */
package com.example.asnapp.ui.messages

private object NoItemKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
