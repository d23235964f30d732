/*
 * Shows the direct-messaging area: a list of recent conversations with user search and expandable
 * group member lists, and a single chat thread. MessagesScreen holds a nullable ChatTarget. While
 * it is null the list is shown; picking a conversation, a search result or a group member sets it
 * and opens the thread, and Back clears it again. The list loads conversations once, debounces
 * search, and deletes a conversation after confirmation. The thread loads messages by conversation
 * id, sends drafts and removes messages before the server confirms; a new chat gets its id from
 * its first message, which then triggers the load. The file-level opt-in covers combinedClickable.
 */
@file:OptIn(ExperimentalFoundationApi::class)

package com.example.asnapp.ui.messages

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material.icons.filled.Done
import androidx.compose.material.icons.filled.DoneAll
import androidx.compose.material.icons.filled.ExpandLess
import androidx.compose.material.icons.filled.ExpandMore
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.asnapp.auth.AuthViewModel
import com.example.asnapp.data.ApiClient
import com.example.asnapp.data.DirectConversation
import com.example.asnapp.data.DirectMessageItem
import com.example.asnapp.data.GroupMemberSummary
import com.example.asnapp.ui.components.LoadingState
import com.example.asnapp.ui.components.ScreenHeader
import com.example.asnapp.ui.theme.LocalAsnPalette
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Switches between the list and the thread from one piece of local state, so opening a chat never
 * leaves this composable.
 */
@Composable
fun MessagesScreen(auth: AuthViewModel, modifier: Modifier = Modifier) {
    val user by auth.currentUser.collectAsState()
    var target by remember { mutableStateOf<ChatTarget?>(null) }
    // Copied to a local val because a state-delegated var cannot be smart cast; `t` is then known
    // to be non-null in the else branch.
    val t = target
    if (t == null) {
        ConversationList(auth, modifier) { target = it }
    } else {
        // The thread only receives the user's id, which it uses to decide which bubbles are the
        // user's own; a null id means no message counts as the user's.
        ThreadDetail(t, user?.id, modifier) { target = null }
    }
}

@Composable
private fun ConversationList(
    auth: AuthViewModel,
    modifier: Modifier,
    onOpen: (ChatTarget) -> Unit,
) {
    val palette = LocalAsnPalette.current
    val scope = rememberCoroutineScope()
    val groups by auth.myGroups.collectAsState()
    var conversations by remember { mutableStateOf<List<DirectConversation>>(emptyList()) }
    var loading by remember { mutableStateOf(true) }
    var search by remember { mutableStateOf("") }
    var results by remember { mutableStateOf<List<GroupMemberSummary>>(emptyList()) }
    var searching by remember { mutableStateOf(false) }
    var expandedGroup by remember { mutableStateOf<String?>(null) }
    var pendingDelete by remember { mutableStateOf<DirectConversation?>(null) }

    // Keyed on Unit, so it runs once when the list enters composition. A failed fetch yields an
    // empty list, which then shows the "no conversations" hint rather than an error.
    LaunchedEffect(Unit) {
        loading = true
        conversations = runCatching { ApiClient.fetchDirectConversations() }.getOrElse { emptyList() }
        loading = false
    }
    // Keyed on the search text, so each keystroke cancels the running block and starts a new one.
    // The 300 ms delay therefore acts as a debounce: typing "ab" and then "abc" within 300 ms
    // queries only "abc".
    LaunchedEffect(search) {
        val q = search.trim()
        // Queries shorter than 2 characters after trimming clear the results and never reach the
        // server.
        if (q.length < 2) {
            results = emptyList()
            searching = false
            return@LaunchedEffect
        }
        searching = true
        // Debounce typing before querying the server.
        delay(300)
        results = runCatching { ApiClient.searchUsers(q) }.getOrElse { emptyList() }
        searching = false
    }

    Column(modifier = modifier) {
        ScreenHeader("Messages", "Direct conversations")
        LazyColumn(Modifier.fillMaxSize()) {
            item { SectionLabel("Recent") }
            // The loading text appears only while the first fetch runs and nothing is cached yet;
            // once loaded, an empty list falls through to the hint instead.
            if (loading && conversations.isEmpty()) {
                item { Box(Modifier.fillMaxWidth().padding(24.dp), contentAlignment = Alignment.Center) { Text("Loading messages...", color = palette.mutedText) } }
            } else if (conversations.isEmpty()) {
                item { Hint("No direct conversations yet - create one from group members below.") }
            } else {
                // A tap opens the conversation; a long press only marks it for the confirmation
                // dialog at the bottom of this function.
                items(conversations, key = { it.conversationId }) { c ->
                    Column(Modifier.fillMaxWidth().combinedClickable(onClick = { onOpen(ChatTarget.Existing(c)) }, onLongClick = { pendingDelete = c }).padding(horizontal = 16.dp, vertical = 10.dp)) {
                        Text(c.displayName, color = palette.text, fontWeight = FontWeight.SemiBold)
                        if (c.preview.isNotBlank()) Text(c.preview, color = palette.mutedText, fontSize = 13.sp, maxLines = 1)
                    }
                }
            }

            item { Spacer(Modifier.height(8.dp)) }
            item {
                // User search; tapping a result opens a chat.
                Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 4.dp).background(palette.soft, RoundedCornerShape(10.dp)).padding(horizontal = 10.dp), verticalAlignment = Alignment.CenterVertically) {
                    Icon(Icons.Filled.Search, contentDescription = null, tint = palette.mutedText)
                    OutlinedTextField(value = search, onValueChange = { search = it }, modifier = Modifier.weight(1f).padding(horizontal = 8.dp), placeholder = { Text("Search anyone…") }, singleLine = true)
                }
            }
            // The range 1..1 matches exactly one trimmed character, the only length the search
            // effect rejects that is still non-empty.
            if (search.trim().length in 1..1) item { Hint("Type at least 2 characters to search users.") }
            if (searching) item { Hint("Searching…") }
            // The filter drops members without a linked account and the current user. That is why
            // `userId!!` below always sees a non-null value. The "s_" key prefix keeps these rows
            // apart from the group rows in the same LazyColumn.
            items(results.filter { it.userId != null && it.userId != currentUserIdOf(auth) }, key = { "s_${it.id}" }) { m ->
                MemberRow(m) { onOpen(ChatTarget.New(m.userId!!, m.formattedName)) }
            }

            item { SectionLabel("Groups") }
            if (groups.isEmpty()) {
                item { Hint("You're not in any groups yet.") }
            } else {
                // Keys are prefixed with "g_" so that a group name can't clash with a
                // search-result key in this LazyColumn.
                items(groups, key = { "g_${it.groupName}" }) { g ->
                    val expanded = expandedGroup == g.groupName
                    Column {
                        Row(Modifier.fillMaxWidth().clickable { expandedGroup = if (expanded) null else g.groupName }.padding(horizontal = 16.dp, vertical = 10.dp), verticalAlignment = Alignment.CenterVertically) {
                            Text(g.groupName, modifier = Modifier.weight(1f), color = palette.text, fontWeight = FontWeight.SemiBold)
                            Icon(if (expanded) Icons.Filled.ExpandLess else Icons.Filled.ExpandMore, contentDescription = null, tint = palette.mutedText)
                        }
                        if (expanded) {
                            // Members are fetched and filtered only for the expanded group, and
                            // the same rules as the search results apply: no unlinked accounts and
                            // not the current user.
                            val members = auth.loadGroupMembers(g.groupName, g.hasSplinterGroups, g.useFront)
                                .filter { it.userId != null && it.userId != currentUserIdOf(auth) }
                            if (members.isEmpty()) Hint("No members with linked accounts.")
                            members.forEach { m -> MemberRow(m, indent = true) { onOpen(ChatTarget.New(m.userId!!, m.formattedName)) } }
                        }
                    }
                }
            }
        }
    }

    // The dialog exists only while a conversation is marked. Confirm clears the mark before
    // launching the request, so the dialog closes at once. If the delete fails, the row simply
    // stays in the list.
    pendingDelete?.let { c ->
        AlertDialog(
            onDismissRequest = { pendingDelete = null },
            confirmButton = {
                TextButton(onClick = {
                    pendingDelete = null
                    scope.launch {
                        // Removed from the list only once the server has deleted it.
                        runCatching { ApiClient.deleteDirectConversation(c.conversationId) }
                            .onSuccess { conversations = conversations.filterNot { it.conversationId == c.conversationId } }
                    }
                }) { Text("Delete", color = Color(0xFFB00020)) }
            },
            dismissButton = { TextButton(onClick = { pendingDelete = null }) { Text("Cancel") } },
            title = { Text("Delete conversation?") },
            text = { Text("This removes the chat and its messages.") },
        )
    }
}

/**
 * Reads the current value of the user flow at call time and returns null when no one is signed in.
 */
internal fun currentUserIdOf(auth: AuthViewModel): String? = auth.currentUser.value?.id

@Composable
internal fun MemberRow(summary: GroupMemberSummary, indent: Boolean = false, onClick: () -> Unit) {
    val palette = LocalAsnPalette.current
    // Indented rows start at 32 dp instead of 16 dp, which sets group members visually under their
    // group header.
    Row(Modifier.fillMaxWidth().clickable { onClick() }.padding(start = if (indent) 32.dp else 16.dp, end = 16.dp, top = 10.dp, bottom = 10.dp), verticalAlignment = Alignment.CenterVertically) {
        Icon(Icons.Filled.Person, contentDescription = null, tint = palette.mutedText)
        Text(summary.formattedName, modifier = Modifier.padding(start = 10.dp), color = palette.text)
    }
}

@Composable
internal fun SectionLabel(text: String) {
    val palette = LocalAsnPalette.current
    Text(text.uppercase(), modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp), color = palette.mutedText, fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
}

@Composable
internal fun Hint(text: String) {
    val palette = LocalAsnPalette.current
    Text(text, modifier = Modifier.padding(horizontal = 16.dp, vertical = 6.dp), color = palette.mutedText, fontSize = 14.sp)
}

@Composable
private fun ThreadDetail(target: ChatTarget, currentUserId: String?, modifier: Modifier, onBack: () -> Unit) {
    val palette = LocalAsnPalette.current
    val scope = rememberCoroutineScope()
    // Existing conversations start with their id; a new chat starts with an empty id, which reload
    // treats as "nothing to fetch yet".
    var conversationId by remember { mutableStateOf((target as? ChatTarget.Existing)?.conversation?.conversationId ?: "") }
    val targetUserId = (target as? ChatTarget.New)?.userId
    val title = when (target) {
        is ChatTarget.Existing -> target.conversation.displayName
        is ChatTarget.New -> target.name
    }

    // The state holder itself is kept so it can be handed to MessageMenuContent below. The
    // `messages` delegate reads and writes that same holder, so both see one list.
    val messagesState = remember { mutableStateOf<List<DirectMessageItem>>(emptyList()) }
    var messages by messagesState
    // The id of the message whose Like/Delete menu is open.
    val menuFor = remember { mutableStateOf<String?>(null) }
    // Starts as true only when there is an id to load. A new chat therefore shows the empty prompt
    // at once instead of a spinner.
    var loading by remember { mutableStateOf(conversationId.isNotEmpty()) }
    var draft by remember { mutableStateOf("") }
    var pending by remember { mutableStateOf<String?>(null) }

    // A new chat has no conversation id until the first message is sent.
    suspend fun reload() {
        if (conversationId.isEmpty()) return
        // A failed fetch replaces the list with an empty one, which shows the "send a message"
        // prompt.
        messages = runCatching { ApiClient.fetchDirectMessages(conversationId) }.getOrElse { emptyList() }
    }

    // Keyed on conversationId. When the first send stores a new id, this effect restarts and loads
    // the fresh conversation.
    LaunchedEffect(conversationId) {
        loading = true
        reload()
        loading = false
    }

    Column(modifier = modifier) {
        Row(Modifier.fillMaxWidth().background(palette.surface).padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back", tint = palette.accent) }
            Text(title, color = palette.text, fontSize = 18.sp, fontWeight = FontWeight.Bold)
        }
        // Weighted so the message area takes the space left over, keeping the input row pinned at
        // the bottom.
        Box(Modifier.weight(1f)) {
            when {
                loading -> LoadingState()
                messages.isEmpty() -> Box(Modifier.fillMaxSize().padding(24.dp), contentAlignment = Alignment.TopCenter) { Text("Send a message to start the conversation.", color = palette.mutedText) }
                else -> LazyColumn(Modifier.fillMaxSize().padding(horizontal = 12.dp), contentPadding = PaddingValues(vertical = 8.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    items(messages, key = { it.id }) { m ->
                        val mine = currentUserId != null && m.senderId == currentUserId
                        Row(Modifier.fillMaxWidth(), horizontalArrangement = if (mine) Arrangement.End else Arrangement.Start) {
                            // combinedClickable needs an onClick, so an empty one is given; only
                            // the long press matters, and it opens this message's menu.
                            Column(Modifier.fillMaxWidth(0.8f).background(if (mine) palette.accent else palette.surface, RoundedCornerShape(14.dp)).combinedClickable(onClick = {}, onLongClick = { menuFor.value = m.id }).padding(10.dp)) {
                                Text(m.content, color = if (mine) Color.White else palette.text, fontSize = 15.sp)
                                Row(Modifier.fillMaxWidth().padding(top = 4.dp), horizontalArrangement = Arrangement.End, verticalAlignment = Alignment.CenterVertically) {
                                    if (m.likeCount > 0) Icon(Icons.Filled.Favorite, contentDescription = "Liked", tint = if (mine) Color.White else palette.accent, modifier = Modifier.padding(end = 4.dp).size(14.dp))
                                    // Keeps the text before the first "T", then before the first
                                    // space. An ISO or space-separated timestamp therefore shows
                                    // only its date part.
                                    Text(m.createdAt.substringBefore("T").substringBefore(" "), color = if (mine) Color.White.copy(alpha = 0.75f) else palette.mutedText, fontSize = 11.sp)
                                    // The read/sent tick and the Delete link show on the user's
                                    // own messages unless `pending` starts with "rs:"; the Delete
                                    // handler itself only ever sets a "d:" prefix.
                                    if (mine && pending?.startsWith("rs:") != true) {
                                        // A double tick in blue means the server reports the
                                        // message as read; a single faded tick means sent only.
                                        Icon(
                                            if (m.isRead) Icons.Filled.DoneAll else Icons.Filled.Done,
                                            contentDescription = if (m.isRead) "Seen" else "Sent",
                                            tint = if (m.isRead) Color(0xFF34B7F1) else Color.White.copy(alpha = 0.75f),
                                            modifier = Modifier.padding(start = 4.dp).size(14.dp)
                                        )
                                    }
                                }
                                if (mine && pending?.startsWith("rs:") != true) {
                                    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                                        Spacer(Modifier.weight(1f))
                                        // Deletion is optimistic: the message disappears at once.
                                        // If the server call fails it is added back, and the list
                                        // is re-sorted by createdAt so it returns to its place.
                                        Text("Delete", color = Color.White.copy(alpha = 0.85f), fontSize = 11.sp, modifier = Modifier.clickable {
                                            pending = "d:${m.id}"
                                            scope.launch {
                                                messages = messages.filterNot { it.id == m.id }
                                                runCatching { ApiClient.deleteDirectMessage(m.id) }.onFailure {
                                                    messages = messages + m
                                                    // Sorting compares createdAt as strings, so the
                                                    // order is only chronological when the timestamps
                                                    // share one fixed-width format.
                                                    messages = messages.sortedBy { it.createdAt }
                                                }
                                                pending = null
                                            }
                                        })
                                    }
                                }
                                // The menu opens only for the message whose id matches menuFor.
                                // Since menuFor holds one id, at most one menu is open at a time.
                                DropdownMenu(expanded = menuFor.value == m.id, onDismissRequest = { menuFor.value = null }) { MessageMenuContent(scope, m, mine, menuFor, messagesState) }
                            }
                        }
                    }
                }
            }
        }
        Row(Modifier.fillMaxWidth().background(palette.surface).padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
            OutlinedTextField(
                value = draft,
                onValueChange = { draft = it },
                modifier = Modifier.weight(1f),
                placeholder = { Text("Message…") },
            )
            // When the chat has no id yet and was opened for a user, the first send creates the
            // conversation and stores its returned id. Later sends post to that id.
            IconButton(
                onClick = {
                    val content = draft.trim()
                    draft = ""
                    scope.launch {
                        // The send button is enabled only for a non-blank draft, so `content` is
                        // never empty here. The draft is cleared before the request and given back
                        // if it fails.
                        runCatching {
                            if (conversationId.isEmpty() && targetUserId != null) {
                                conversationId = ApiClient.startDirectConversation(targetUserId, content)
                            } else {
                                ApiClient.sendDirectMessage(conversationId, content)
                            }
                        }.onFailure { draft = content }
                        // Runs whether or not the send succeeded, so the list reflects the
                        // server's state either way. It does nothing while the id is still empty.
                        reload()
                    }
                },
                enabled = draft.isNotBlank(),
            ) { Icon(Icons.AutoMirrored.Filled.Send, contentDescription = "Send", tint = palette.accent) }
        }
    }
}
