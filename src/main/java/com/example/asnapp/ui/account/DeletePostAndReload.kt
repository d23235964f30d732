/*
 * Deletes a post on the server, then calls the caller-supplied load function with the group and
 * both state holders to rebuild the list.
 */
package com.example.asnapp.ui.account

import androidx.compose.runtime.MutableState
import com.example.asnapp.data.ApiClient
import com.example.asnapp.data.Post

internal suspend fun deletePostAndReload(
    post: Post,
    group: String,
    loading: MutableState<Boolean>,
    posts: MutableState<List<Post>>,
    load: suspend (String, MutableState<Boolean>, MutableState<List<Post>>) -> Unit,
) {
    // Failures are ignored without any message, so only the reloaded list shows whether the post
    // is gone.
    runCatching { ApiClient.deletePost(post.id, backendPostType(post.type)) }
    // Reloads the posts whether or not the delete succeeded.
    load(group, loading, posts)
}
