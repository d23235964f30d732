package com.example.asnapp.ui.messages

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.example.asnapp.data.DirectMessageItem

/** The like menu entry's label: "Unlike" once the user has liked the message. */
@Composable
internal fun LikeMenuText(item: DirectMessageItem) {
    Text(if (item.likedByMe) "Unlike" else "Like")
}
