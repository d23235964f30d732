/*
 * Builds the home feed: it fetches the selected group's posts through ApiClient, narrows them
 * locally by a feed filter and a search query, and lists them with read and like markers.
 * HomeScreen keeps all screen state in remembered variables. A LaunchedEffect keyed on group and
 * filter calls load, and visiblePosts is recomputed from posts, filter, query and readVersion.
 * While the create-post or post-detail screen is open, HomeScreen returns early so it replaces the
 * feed, and their callbacks close it and then reload or prune posts. The private helpers draw
 * header buttons and the group details dialog, and pick the empty-list wording.
 */
package com.example.asnapp.ui.home

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.AddCircle
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.FilterList
import androidx.compose.material.icons.filled.Inbox
import androidx.compose.material.icons.filled.MarkEmailRead
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.asnapp.auth.AuthViewModel
import com.example.asnapp.data.ApiClient
import com.example.asnapp.data.AppPrefs
import com.example.asnapp.data.LikeTracker
import com.example.asnapp.data.MyGroup
import com.example.asnapp.data.Post
import com.example.asnapp.data.ReadTracker
import com.example.asnapp.ui.components.EmptyState
import com.example.asnapp.ui.components.LoadingState
import com.example.asnapp.ui.post.CreatePostScreen
import com.example.asnapp.ui.post.PostDetailScreen
import com.example.asnapp.ui.theme.LocalAsnPalette

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch

/**
 * Menu label paired with filter key; "unread", "liked" and "all" get special handling in
 * visiblePosts and pageTitle, while every other key is compared for equality against Post.type.
 */
private val FILTER_OPTIONS = listOf(
    "Unread" to "unread",
    "Liked" to "liked",
    "All" to "all",
    "Requests" to "request",
    "Collaborations" to "collaborations",
    "Events" to "event",
    "Giveaways" to "giveaway",
    "Voting" to "voting",
    "Threads" to "thread"
)

/**
 * Owns every piece of feed state itself; auth supplies only the selected group, the user's group
 * list, the current user and the group-adding call.
 */
@Composable
fun HomeScreen(auth: AuthViewModel, modifier: Modifier = Modifier) {
    val palette = LocalAsnPalette.current
    val scope = rememberCoroutineScope()
    val selectedGroup by auth.selectedGroup.collectAsState()
    val myGroups by auth.myGroups.collectAsState()

    var posts by remember { mutableStateOf<List<Post>>(emptyList()) }
    var loading by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }
    // Seeded once from the stored preference; the dropdown writes both this and AppPrefs so the
    // choice survives leaving the screen.
    var feedFilter by remember { mutableStateOf(AppPrefs.feedFilter) }
    var filterMenu by remember { mutableStateOf(false) }
    var searchVisible by remember { mutableStateOf(false) }
    var searchText by remember { mutableStateOf("") }
    var groupInfoOpen by remember { mutableStateOf(false) }
    var createPostOpen by remember { mutableStateOf(false) }
    var noGroupMessage by remember { mutableStateOf(false) }
    var selectedPost by remember { mutableStateOf<Post?>(null) }
    // Bumped whenever ReadTracker changes so that visiblePosts, which takes it as a remember key,
    // re-runs the read-based filtering.
    var readVersion by remember { mutableIntStateOf(0) }
    // Per-post liked flags mirrored from LikeTracker so a heart toggle recomposes the card at
    // once.
    val likedMap = remember { mutableStateMapOf<String, Boolean>() }

    // With no group it empties the list and returns before setting loading. A failure whose
    // message is null leaves error null, so the list shows the ordinary empty text instead of an
    // error.
    suspend fun load() {
        error = null
        if (selectedGroup.isEmpty()) {
            posts = emptyList()
            return
        }
        loading = true
        runCatching { ApiClient.fetchAllPosts(selectedGroup) }
            .onSuccess {
                posts = it
                // Pre-populate liked state from the local tracker
                it.forEach { p -> likedMap[p.id] = LikeTracker.isLiked(p.id) }
            }
            // A load cancelled by a newer one leaves error and loading to that one.
            .onFailure { if (it is CancellationException) throw it; error = it.message }
        // Skipped when the failure handler rethrows a cancellation, so only the load that finishes
        // clears the spinner.
        loading = false
    }

    // Restarts, and so cancels any running load, when the group or the filter changes. A filter
    // change therefore refetches even though filtering itself is done locally.
    LaunchedEffect(selectedGroup, feedFilter) {
        load()
    }

    // For example a feedFilter of "event" gives "Events", and a stored key not found in
    // FILTER_OPTIONS gives "All".
    val filterLabel = FILTER_OPTIONS.firstOrNull { it.second == feedFilter }?.first ?: "All"
    val query = searchText.trim().lowercase()

    // The filter runs first and the search second. For example, with filter "giveaway" and query
    // "beach", a post stays only if its type equals "giveaway" and its title, description, creator
    // name and type, joined by spaces and lowercased, contain "beach".
    val visiblePosts = remember(posts, feedFilter, query, readVersion) {
        val base = when (feedFilter) {
            "unread" -> posts.filter { !ReadTracker.isRead(it.id) }
            "liked" -> posts.filter { LikeTracker.isLiked(it.id) }
            "all" -> posts
            else -> posts.filter { it.type == feedFilter }
        }
        if (query.isEmpty()) base
        else base.filter {
            // Null fields are dropped before joining. Because the type is included, a query like
            // "event" matches every event post.
            listOfNotNull(it.title, it.description, it.creatorName, it.type)
                .joinToString(" ").lowercase().contains(query)
        }
    }

    // Named filters reuse the menu label, so "voting" titles the page "Voting".
    val pageTitle = when (feedFilter) {
        "unread" -> "Unread Posts"
        "liked" -> "Liked Posts"
        "all" -> "Most Recent Posts"
        else -> filterLabel
    }

    // While open, the feed and its dialogs are not composed at all. onPosted runs load in the
    // screen scope because the callback itself cannot suspend.
    if (createPostOpen) {
        CreatePostScreen(
            selectedGroup = selectedGroup,
            onClose = { createPostOpen = false },
            onPosted = {
                createPostOpen = false
                scope.launch { load() }
            }
        )
        return
    }

    // Copied to a local val so the null check smart-casts; a delegated var cannot be smart-cast.
    val post = selectedPost
    if (post != null) {
        val user = auth.currentUser.value
        PostDetailScreen(
            post = post,
            userId = user?.id,
            onBack = { selectedPost = null },
            onDeleted = {
                selectedPost = null
                posts = posts.filterNot { it.id == post.id }
            }
        )
        return
    }

    Column(modifier = modifier) {
        // ── Page title bar ───────────────────────────────────────────
        Box(
            modifier = Modifier.fillMaxWidth().background(palette.surface).padding(vertical = 12.dp),
            contentAlignment = Alignment.Center
        ) {
            Text("Aloha Service Network", color = palette.text, fontSize = 17.sp, fontWeight = FontWeight.SemiBold)
        }

        // ── Group selector ───────────────────────────────────────────
        Row(
            modifier = Modifier.fillMaxWidth().background(palette.surface).padding(horizontal = 16.dp, vertical = 12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column(modifier = Modifier.weight(1f)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // Shows "N/A" in muted colour when no group is selected.
                    Text(
                        selectedGroup.ifEmpty { "N/A" },
                        color = if (selectedGroup.isEmpty()) palette.mutedText else palette.text,
                        fontSize = 30.sp, fontWeight = FontWeight.Bold,
                        maxLines = 2, overflow = TextOverflow.Ellipsis
                    )
                    Spacer(Modifier.size(6.dp))
                    Icon(
                        Icons.Outlined.Info, contentDescription = "Group information",
                        tint = palette.accent,
                        modifier = Modifier.size(20.dp).clickable {
                            // Without a group, the info icon opens the "No Group Selected" alert
                            // rather than the details dialog.
                            if (selectedGroup.isEmpty()) noGroupMessage = true else groupInfoOpen = true
                        }
                    )
                }
                Text(
                    if (selectedGroup.isEmpty()) "Create a group to get started." else "Tap the info icon for group details.",
                    color = palette.mutedText, fontSize = 12.sp
                )
            }
            // Add-to-My-Groups button (shown when group isn't yet in the list)
            val group = myGroups.firstOrNull { it.groupName.equals(selectedGroup, ignoreCase = true) }
            // The add button appears only when the selected group has no case-insensitive name
            // match in myGroups; a tap launches addSelectedGroup in the screen's coroutine scope.
            if (selectedGroup.isNotEmpty() && group == null) {
                Icon(
                    Icons.Filled.AddCircle, contentDescription = "Add to My Groups",
                    tint = palette.accent, modifier = Modifier.size(30.dp).clickable {
                        scope.launch { addSelectedGroup(auth, selectedGroup) }
                    }
                )
            }
        }
        HorizontalDivider(color = palette.border)

        // ── Search bar (toggleable) ──────────────────────────────────
        if (searchVisible) {
            Row(
                modifier = Modifier.fillMaxWidth().background(palette.surface).padding(horizontal = 16.dp, vertical = 8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Icon(Icons.Filled.Search, null, tint = palette.mutedText)
                OutlinedTextField(
                    value = searchText, onValueChange = { searchText = it },
                    modifier = Modifier.weight(1f).padding(horizontal = 8.dp),
                    placeholder = { Text("Search posts") },
                    singleLine = true
                )
                // The clear icon is drawn only once there is text to clear.
                if (searchText.isNotEmpty()) {
                    Icon(Icons.Filled.Close, "Clear", tint = palette.mutedText,
                        modifier = Modifier.clickable { searchText = "" })
                }
            }
        }

        // ── Filter bar ───────────────────────────────────────────────
        Row(
            modifier = Modifier.fillMaxWidth().background(palette.surface).padding(horizontal = 16.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Counts visible posts after both filter and search, for example "Unread Posts (3)".
            Text(
                "$pageTitle (${visiblePosts.size})",
                color = palette.text, fontSize = 16.sp, fontWeight = FontWeight.SemiBold,
                textAlign = TextAlign.Center,
                modifier = Modifier.weight(1f)
            )

            // Filter dropdown button
            Box {
                HeaderIconButton(Icons.Filled.FilterList, "Filter", active = false) { filterMenu = true }
                DropdownMenu(expanded = filterMenu, onDismissRequest = { filterMenu = false }) {
                    // Picking an option changes feedFilter, which also restarts the LaunchedEffect
                    // and so triggers a fresh load.
                    FILTER_OPTIONS.forEach { (label, value) ->
                        DropdownMenuItem(
                            text = { Text(label) },
                            onClick = {
                                feedFilter = value
                                AppPrefs.feedFilter = value
                                filterMenu = false
                            },
                            leadingIcon = {
                                if (feedFilter == value) Icon(Icons.Filled.Check, null, tint = palette.accent)
                            }
                        )
                    }
                }
            }
            Spacer(Modifier.size(8.dp))

            // Search toggle
            HeaderIconButton(Icons.Filled.Search, "Search", active = searchVisible) {
                searchVisible = !searchVisible
                // Hiding the bar also clears the query, so no invisible search keeps narrowing the
                // list.
                if (!searchVisible) searchText = ""
            }
            Spacer(Modifier.size(8.dp))

            // Create post
            HeaderIconButton(Icons.Filled.Add, "New post", active = false, filled = true) {
                // Creating a post needs a group; without one the same alert as the info icon is
                // shown.
                if (selectedGroup.isEmpty()) noGroupMessage = true else createPostOpen = true
            }
        }
        HorizontalDivider(color = palette.border)

        // ── Post list ────────────────────────────────────────────────
        if (loading && posts.isEmpty()) {
            // The spinner replaces the list only when nothing is loaded yet; during a reload the
            // current posts stay visible.
            LoadingState()
        } else if (error != null && posts.isEmpty()) {
            // An error takes over the screen only when no posts are loaded; otherwise the previous
            // posts stay on screen.
            EmptyState(error ?: "Something went wrong.", Icons.Filled.Inbox)
        } else if (visiblePosts.isEmpty()) {
            // Reached both when the group has no posts and when filter or search removes them all.
            EmptyState(emptyText(selectedGroup, feedFilter, filterLabel, query), Icons.Filled.Inbox)
        } else {
            LazyColumn(modifier = Modifier.fillMaxSize(), contentPadding = PaddingValues(vertical = 6.dp)) {
                // The mark-all row appears only on the unread filter.
                if (feedFilter == "unread") {
                    item {
                        Row(
                            modifier = Modifier.fillMaxWidth()
                                .clickable {
                                    // Marks every loaded post, not only those matching the search.
                                    // Bumping readVersion then re-runs visiblePosts, so the unread
                                    // list empties.
                                    ReadTracker.markAllRead(posts.map { it.id })
                                    readVersion++
                                }
                                .padding(vertical = 8.dp),
                            horizontalArrangement = Arrangement.Center,
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Icon(Icons.Filled.MarkEmailRead, null, tint = palette.mutedText, modifier = Modifier.size(18.dp))
                            Spacer(Modifier.size(6.dp))
                            Text("Mark All as Read", color = palette.mutedText, fontSize = 14.sp)
                        }
                    }
                }
                // Lazy list keys must be unique, so a repeated type and id pair in posts would
                // throw; combining type and id keeps keys distinct across types.
                items(visiblePosts.size, key = { "${visiblePosts[it].type}_${visiblePosts[it].id}" }) { index ->
                    val p = visiblePosts[index]
                    // Opening a post marks it read first, so on the unread filter it is gone from
                    // the list when the user comes back. A like toggle flips the mirrored flag and
                    // saves it through LikeTracker.
                    PostCard(
                        post = p,
                        isRead = ReadTracker.isRead(p.id),
                        isLiked = likedMap[p.id] ?: false,
                        onClick = {
                            ReadTracker.markRead(p.id)
                            readVersion++
                            selectedPost = p
                        },
                        onToggleLike = {
                            val liked = !(likedMap[p.id] ?: false)
                            likedMap[p.id] = liked
                            LikeTracker.setLiked(p.id, liked)
                        }
                    )
                }
                // Trailing gap so the last card does not end flush at the bottom edge.
                item {
                    Spacer(Modifier.size(16.dp))
                }
            }
        }
    }

    // Composed after the Column so the dialog draws over the feed. The group is null when the
    // selected name is not among myGroups, and the dialog then shows only fallback text.
    if (groupInfoOpen) {
        GroupInfoDialog(
            group = myGroups.firstOrNull { it.groupName.equals(selectedGroup, ignoreCase = true) },
            groupName = selectedGroup,
            onDismiss = { groupInfoOpen = false }
        )
    }
    if (noGroupMessage) {
        AlertDialog(
            onDismissRequest = { noGroupMessage = false },
            confirmButton = {
                TextButton(onClick = { noGroupMessage = false }) { Text("OK", color = palette.accent) }
            },
            title = { Text("No Group Selected") },
            text = { Text("Create a group to get started.") }
        )
    }
}

/**
 * filled takes precedence over active. A filled button uses an accent background with a
 * surface-coloured icon, an active one a 12% accent tint, and any other the soft colour.
 */
@Composable
private fun HeaderIconButton(
    icon: ImageVector,
    description: String,
    active: Boolean = false,
    filled: Boolean = false,
    onClick: () -> Unit
) {
    val palette = LocalAsnPalette.current
    val tint = if (filled) palette.surface else palette.accent
    val bg = when {
        filled -> palette.accent
        active -> palette.accent.copy(alpha = 0.12f)
        else -> palette.soft
    }
    Box(
        modifier = Modifier.size(40.dp)
            .background(bg, RoundedCornerShape(8.dp))
            .clickable { onClick() },
        contentAlignment = Alignment.Center
    ) {
        Icon(icon, description, tint = tint, modifier = Modifier.size(22.dp))
    }
}

@Composable
private fun GroupInfoDialog(group: MyGroup?, groupName: String, onDismiss: () -> Unit) {
    val palette = LocalAsnPalette.current
    // Only members with a display identity are listed; with no group the list is empty.
    val members = group?.members?.filter { it.hasDisplayIdentity } ?: emptyList()
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { TextButton(onClick = onDismiss) { Text("Close", color = palette.accent) } },
        title = { Text(groupName.ifEmpty { "Group Info" }) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // The creator line is left out entirely when the name is null or blank.
                group?.creatorName?.takeIf { it.isNotBlank() }?.let {
                    Text("Creator: $it", color = palette.mutedText, fontSize = 13.sp)
                }
                Text("Description:", color = palette.mutedText, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
                Text(
                    group?.description?.takeIf { it.isNotBlank() } ?: "No group description is available.",
                    color = palette.text
                )
                // Uses the group's own member count, falling back to the number of listed members
                // when there is none. For example, no group gives "0 members", and a count of 1
                // gives the singular "member".
                val count = group?.memberCount ?: members.size
                Text("$count " + (if (count == 1) "member" else "members"), color = palette.text, fontWeight = FontWeight.SemiBold)
                // At most 20 names are listed, even when the count shown above is larger.
                members.take(20).forEach { m ->
                    Text("• ${m.formattedName}", color = palette.text, fontSize = 14.sp)
                }
            }
        }
    )
}

/**
 * Order decides the message: no group comes first, then an active search, then the filter. For
 * example, filter "giveaway" with label "Giveaways" gives "No giveaways posts in this group yet".
 */
private fun emptyText(group: String, filter: String, filterLabel: String, query: String): String = when {
    group.isEmpty() -> "Create a group to get started."
    query.isNotEmpty() -> "No posts match your search"
    filter == "unread" -> "All caught up! No unread posts."
    filter == "liked" -> "No liked posts in this group yet. Heart a post to save it here."
    filter == "all" -> "No posts in this group yet"
    else -> "No ${filterLabel.lowercase()} posts in this group yet"
}
