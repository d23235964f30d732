/*
 * Maps a list index to a content type by applying contentType to the group at that index in items.
 */
package com.example.asnapp.ui.messages

import com.example.asnapp.data.MyGroup

class ConversationListGroupContentType(
    private val contentType: (MyGroup) -> Any?,
    private val items: List<MyGroup>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
