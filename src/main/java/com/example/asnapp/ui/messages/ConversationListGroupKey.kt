/*
 * Maps a list index to a key by applying key to the group at that index in items.
 */
package com.example.asnapp.ui.messages

import com.example.asnapp.data.MyGroup

class ConversationListGroupKey(
    private val key: (MyGroup) -> Any,
    private val items: List<MyGroup>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        return key(items[index])
    }
}
