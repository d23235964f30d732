package com.example.asnapp.ui.notifications

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.NotificationsNone
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import com.example.asnapp.auth.AuthViewModel
import com.example.asnapp.data.ApiClient
import com.example.asnapp.data.NotificationSettings
import com.example.asnapp.data.Post
import com.example.asnapp.data.UserProfile
import com.example.asnapp.ui.components.EmptyState
import com.example.asnapp.ui.components.LoadingState
import com.example.asnapp.ui.components.ScreenHeader
import com.example.asnapp.ui.theme.LocalAsnPalette

/** The settings rows: Post.type key to the feed filter's label. */
private val NOTIFICATION_TYPES = listOf(
    "request" to "Requests",
    "collaborations" to "Collaborations",
    "event" to "Events",
    "giveaway" to "Giveaways",
    "voting" to "Voting",
    "thread" to "Threads",
)

/**
 * A post notifies when its type is enabled and it shares a connector with the profile. Connectors
 * match ignoring case; matched keeps the post's spelling, each once.
 */
internal fun buildNotifications(posts: List<Post>, profile: UserProfile, enabled: (String) -> Boolean): List<NotifItem> {
    val mine = profile.connectors.map { it.lowercase() }.toSet()
    return posts.filter { enabled(it.type) }.mapNotNull { p ->
        val matched = p.connectors.filter { it.lowercase() in mine }.distinct()
        if (matched.isEmpty()) null else NotifItem(p.id, p.type, p.groupName, p.title, p.description, matched)
    }
}

@Composable
fun NotificationsScreen(auth: AuthViewModel, modifier: Modifier = Modifier) {
    val palette = LocalAsnPalette.current
    val user by auth.currentUser.collectAsState()
    val groups by auth.myGroups.collectAsState()
    var tab by remember { mutableIntStateOf(0) }
    // Bumped by a settings switch or a read notification; neither store is Compose state.
    val version = remember { mutableIntStateOf(0) }
    var posts by remember { mutableStateOf<List<Post>>(emptyList()) }
    var loading by remember { mutableStateOf(true) }

    LaunchedEffect(groups, user) {
        loading = true
        // A group whose posts fail to load adds none.
        posts = groups.flatMap { g -> runCatching { ApiClient.fetchAllPosts(g.groupName) }.getOrElse { emptyList() } }
        loading = false
    }
    val profile = user
    val list = remember(posts, profile, version.intValue) {
        if (profile == null) emptyList() else buildNotifications(posts, profile, NotificationSettings::get)
    }

    Column(modifier) {
        ScreenHeader("Notifications", "Posts matching your profile")
        TabRow(selectedTabIndex = tab, containerColor = palette.surface, contentColor = palette.accent) {
            Tab(selected = tab == 0, onClick = { tab = 0 }, text = { Text("Feed") })
            Tab(selected = tab == 1, onClick = { tab = 1 }, text = { Text("Settings") })
        }
        if (tab == 1) {
            LazyColumn(Modifier.fillMaxSize()) {
                items(
                    NOTIFICATION_TYPES.size,
                    key = SettingsTabKey({ it.first }, NOTIFICATION_TYPES),
                    contentType = SettingsTabContentType(SettingsTabNullValue, NOTIFICATION_TYPES)
                ) { index -> SettingsTabItemContent(NOTIFICATION_TYPES, version, palette)(this, index) }
            }
        } else if (loading && list.isEmpty()) {
            LoadingState()
        } else if (list.isEmpty()) {
            EmptyState("No notifications yet.", Icons.Filled.NotificationsNone)
        } else {
            LazyColumn(Modifier.fillMaxSize()) {
                items(
                    list.size,
                    key = NotificationFeedKey({ it.id }, list),
                    contentType = NotificationFeedContentType(NotificationFeedNullValue, list)
                ) { index -> NotificationFeedItemContent(list, version)(this, index) }
                item(content = ComposableSingletons.spacerItem)
            }
        }
    }
}
