/*
 * Renders the account tab as one lazy list: editable profile fields, privacy and display settings,
 * profile tag lists, the user's own posts in the selected group, support forms and account
 * actions. Profile and setting values come from AuthViewModel flows. Edits live in local
 * remembered state, which is handed as MutableState or SnapshotStateList objects to suspend
 * helpers launched on the screen's coroutine scope. A single dialog string decides which modal is
 * open. Tag pickers, AI suggestions and the notice box are separate nullable states, so one of
 * them can show on top of another. Helpers that return a Result have their outcome turned into
 * notice text, which opens the shared OK dialog.
 */
package com.example.asnapp.ui.account

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.AutoAwesome
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.toMutableStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.asnapp.auth.AuthViewModel
import com.example.asnapp.data.AISuggestions
import com.example.asnapp.data.AccountVisibility
import com.example.asnapp.data.ApiClient
import com.example.asnapp.data.GroupMemberSummary
import com.example.asnapp.data.Post
import com.example.asnapp.ui.components.ScreenHeader
import com.example.asnapp.ui.post.AiSuggestionsDialog
import com.example.asnapp.ui.post.ProfileAiOptionsDialog
import com.example.asnapp.ui.post.TagPickerDialog
import com.example.asnapp.ui.theme.LocalAsnPalette
import kotlinx.coroutines.launch

/**
 * One red shared by error text, destructive actions and the block and sign-out buttons; internal
 * so the top-level label lambdas can use it too.
 */
internal val Red = Color(0xFFD32F2F)

/**
 * Shown as is, in a scrolling text inside the terms dialog.
 */
private const val TERMS = "By using ASN you agree to share only content you have the right to share, to treat other " +
    "members with respect, and not to use the network for spam or anything unlawful. Posts and messages you create " +
    "are visible to the members of the groups you post in. We may remove content or accounts that break these " +
    "terms. You can delete your account at any time from this screen."

@Composable
fun AccountScreen(auth: AuthViewModel, modifier: Modifier = Modifier) {
    val palette = LocalAsnPalette.current
    val scope = rememberCoroutineScope()
    // collectAsState re-reads these flows on each emission, so the header, the privacy fallback
    // and the theme and text-size chips follow the view model while the screen is shown.
    val user by auth.currentUser.collectAsState()
    val theme by auth.theme.collectAsState()
    val textSize by auth.textSize.collectAsState()
    val group by auth.selectedGroup.collectAsState()

    // Plain MutableStates, as saveAccount and the other actions take them.
    val username = remember { mutableStateOf(user?.username ?: "") }
    // remember has no key, so these fields, the visibility choice and the tag lists take the
    // profile's values once, at first composition. If currentUser is null at that moment they
    // start blank, or PUBLIC, and are not refilled when the profile arrives later.
    val name = remember { mutableStateOf(user?.name ?: "") }
    val email = remember { mutableStateOf(user?.email ?: "") }
    val saveMsg = remember { mutableStateOf<String?>(null) }
    var visibility by remember { mutableStateOf(user?.visibility ?: AccountVisibility.PUBLIC) }
    // toMutableStateList copies the profile's list into snapshot state, so adding or clearing tags
    // recomposes the rows that show them.
    val skills = remember { (user?.skills ?: emptyList()).toMutableStateList() }
    val resources = remember { (user?.resources ?: emptyList()).toMutableStateList() }
    val knowledge = remember { (user?.knowledge ?: emptyList()).toMutableStateList() }
    val interests = remember { (user?.interests ?: emptyList()).toMutableStateList() }
    // A non-null value opens AiSuggestionsDialog; fetchAiSuggestions is handed both this and
    // aiLoading to fill and clear.
    val aiResult = remember { mutableStateOf<AISuggestions?>(null) }
    val aiLoading = remember { mutableStateOf(false) }
    val posts = remember { mutableStateOf<List<Post>>(emptyList()) }
    val loading = remember { mutableStateOf(false) }

    // The open dialog ("save", "password", "ai", "contact", "suggest", "terms", "block", "signout", "delete") or null.
    var dialog by remember { mutableStateOf<String?>(null) }
    // Setting dialog to null removes the open branch of the when below from composition, so that
    // branch's remembered inputs are forgotten and start empty the next time.
    val close = { dialog = null }
    // Title and list of the open tag picker.
    var picker by remember { mutableStateOf<Pair<String, SnapshotStateList<String>>?>(null) }
    // A short confirmation or failure shown in a dialog after an action that reports nothing else.
    var notice by remember { mutableStateOf<String?>(null) }

    // The user's own posts in the group; no group means none.
    suspend fun load(g: String, l: MutableState<Boolean>, p: MutableState<List<Post>>) {
        // An empty group id clears the list without a request and leaves loading as it is.
        if (g.isEmpty()) {
            p.value = emptyList()
            return
        }
        l.value = true
        // A failed fetch keeps the current list instead of clearing it, and the filter runs on
        // whichever list results. For example, three fetched posts with one by the user leave one
        // row. The user id is read from the flow at this moment, not from the composed user value.
        p.value = runCatching { ApiClient.fetchAllPosts(g) }.getOrDefault(p.value)
            .filter { it.creatorId == auth.currentUser.value?.id }
        // runCatching swallows the fetch error, so this reset is also reached after a failed
        // request.
        l.value = false
    }
    // Keyed on group, so a change of selected group cancels any running load and starts one for
    // the new group.
    LaunchedEffect(group) { load(group, loading, posts) }

    Column(modifier) {
        // The subtitle prefers the username and falls back to the name when the username is blank:
        // username "abc" gives "@abc". With no user the subtitle is an empty string.
        ScreenHeader("Account", user?.let { if (it.username.isNotBlank()) "@${it.username}" else it.name } ?: "")
        CompositionLocalProvider(LocalContentColor provides palette.text) {
            LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // Headings and spacers are shared top-level lambdas with a LazyItemScope receiver,
                // passed straight in as item content.
                item(content = accountInformationLabel)
                item { Field("Username", username) }
                item { Field("Name", name) }
                item { Field("Email", email) }
                item {
                    // This row sends nothing itself. It opens the password dialog, and only that
                    // dialog's Save starts saveAccount.
                    Row(
                        Modifier.fillMaxWidth().background(palette.accent, RoundedCornerShape(10.dp))
                            .clickable { dialog = "save" }.padding(vertical = 14.dp),
                        horizontalArrangement = Arrangement.Center
                    ) { Text("Save Changes", color = Color.White, fontWeight = FontWeight.SemiBold) }
                }
                // Any message other than exactly "Saved." is drawn in red, so the text saveAccount
                // writes into saveMsg decides the colour.
                saveMsg.value?.let { msg -> item { Text(msg, color = if (msg == "Saved.") palette.accent else Red, fontSize = 13.sp) } }
                item {
                    Column {
                        Text("Privacy", color = palette.mutedText, fontSize = 13.sp)
                        AccountVisibility.entries.forEach { v ->
                            Row(
                                Modifier.fillMaxWidth().clickable {
                                    // The radio moves at once, before the request. The coroutine
                                    // then asks for the change and reloads the profile whether the
                                    // change succeeded or not.
                                    visibility = v
                                    scope.launch {
                                        // A refused change puts back the setting the profile holds.
                                        updatePrivacy(v).onFailure { visibility = user?.visibility ?: AccountVisibility.PUBLIC; notice = it.message ?: "Privacy change failed." }
                                        auth.refreshProfile()
                                    }
                                },
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                // onClick is null, so taps go to the row's clickable and the radio
                                // only shows the state.
                                RadioButton(selected = visibility == v, onClick = null, modifier = Modifier.padding(12.dp))
                                Text(v.label)
                            }
                        }
                    }
                }
                // Choices lower-cases the chosen label, so setTheme gets "system", "light" or
                // "dark". A chip is highlighted only when theme holds that same lower-case value.
                item { Choices(displayThemeLabel, listOf("System", "Light", "Dark"), theme, auth::setTheme) }
                item { Choices(textSizeLabel, listOf("Small", "Medium", "Large"), textSize, auth::setTextSize) }
                item { ActionRow({ dialog = "password" }, changePasswordText) }
                item(content = itemSpacer)

                item(content = connectorsLabel)
                item {
                    Row(
                        Modifier.fillMaxWidth().background(palette.accent.copy(alpha = 0.1f), RoundedCornerShape(10.dp))
                            .clickable(enabled = !aiLoading.value) { dialog = "ai" }.padding(14.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Icon(Icons.Filled.AutoAwesome, null, tint = palette.accent)
                        Text("AI Suggestions", Modifier.padding(start = 8.dp).weight(1f), color = palette.accent, fontWeight = FontWeight.SemiBold)
                        if (aiLoading.value) CircularProgressIndicator(Modifier.size(18.dp), color = palette.accent)
                    }
                }
                // Each label is paired with its live list. Tapping a row sets picker to that pair,
                // which opens TagPickerDialog for exactly that list. An empty list shows "Add
                // Skills"; otherwise the row shows the tags joined, such as "a, b".
                listOf("Skills" to skills, "Resources" to resources, "Knowledge" to knowledge, "Interests" to interests).forEach { (label, tags) ->
                    item {
                        ActionRow({ picker = label to tags }) {
                            Text(
                                if (tags.isEmpty()) "Add $label" else tags.joinToString(", "),
                                color = if (tags.isEmpty()) palette.mutedText else palette.text
                            )
                        }
                    }
                }
                item(content = itemSpacer)

                item { SectionLabel("My Posts") }
                // The placeholder appears only when the list is empty. It reads "Loading…" while a
                // load runs and the empty message otherwise, which also covers having no group
                // selected.
                if (posts.value.isEmpty()) {
                    item { Text(if (loading.value) "Loading…" else "No posts in this group yet.", color = palette.mutedText, fontSize = 14.sp) }
                }
                // Keyed by post id, so the remaining rows keep their identity when a deletion
                // removes one from the middle.
                items(posts.value, key = { it.id }) { post ->
                    Row(
                        Modifier.fillMaxWidth().background(palette.surface, RoundedCornerShape(10.dp)).padding(start = 14.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text(post.title, Modifier.weight(1f))
                        // deletePostAndReload gets the group as it was at the tap, both states and
                        // a reference to load, so it can refill the list after deleting.
                        IconButton(onClick = { scope.launch { deletePostAndReload(post, group, loading, posts, ::load) } }) {
                            Icon(Icons.Filled.Delete, "Delete post", tint = Red)
                        }
                    }
                }
                item(content = itemSpacer)

                item(content = supportLabel)
                item { ActionRow({ dialog = "contact" }, contactUsLabel) }
                item { ActionRow({ dialog = "suggest" }, suggestionBoxLabel) }
                item { ActionRow({ dialog = "terms" }, termsOfServiceText) }
                item(content = itemSpacer)

                item(content = accountActionsLabel)
                item { ActionRow({ dialog = "block" }, blockUsersText) }
                item { ActionRow({ dialog = "signout" }, signOutText) }
                item { ActionRow({ dialog = "delete" }) { Text("Delete Account", color = Red) } }
            }
        }
    }

    // target.toList() hands the dialog a copy, so the live list changes only in the confirm
    // callback, and dismissing leaves it untouched.
    picker?.let { (title, target) ->
        // Confirming replaces the whole list, as in CreateAccountScreen.
        TagPickerDialog(title, target.toList(), { picker = null }) { picked ->
            target.clear()
            target.addAll(picked)
            picker = null
        }
    }

    // Applying merges rather than replaces. An item is added only if it is absent, so existing
    // tags keep their order and new ones go to the end: skills [a] with selection [a, b, b] become
    // [a, b].
    aiResult.value?.let { suggestions ->
        AiSuggestionsDialog(
            suggestions = suggestions,
            onDismiss = { aiResult.value = null },
            onApply = { selSkills, selResources, selKnowledge, selInterests ->
                selSkills.forEach { if (it !in skills) skills.add(it) }
                selResources.forEach { if (it !in resources) resources.add(it) }
                selKnowledge.forEach { if (it !in knowledge) knowledge.add(it) }
                selInterests.forEach { if (it !in interests) interests.add(it) }
                aiResult.value = null
            }
        )
    }

    // Any action that sets notice opens this box over whatever else is showing; OK and dismissing
    // both clear it.
    notice?.let {
        AlertDialog(
            onDismissRequest = { notice = null },
            confirmButton = { TextButton(onClick = { notice = null }) { Text("OK", color = palette.accent) } },
            text = { Text(it) }
        )
    }

    when (dialog) {
        "save" -> {
            // Save stays disabled until a password is typed. The dialog closes before saveAccount
            // runs, and its outcome appears through saveMsg under the Save button rather than in a
            // dialog.
            var pass by remember { mutableStateOf("") }
            AlertDialog(
                onDismissRequest = close,
                confirmButton = {
                    TextButton(onClick = {
                        close()
                        scope.launch { saveAccount(auth, pass, skills, resources, knowledge, interests, username, name, email, saveMsg) }
                    }, enabled = pass.isNotEmpty()) { Text("Save") }
                },
                dismissButton = { TextButton(onClick = close, content = saveCancelButtonText) },
                title = { Text("Confirm with your password") },
                text = { PasswordField(pass, { pass = it }, passwordLabel) }
            )
        }
        "password" -> {
            var current by remember { mutableStateOf("") }
            var new by remember { mutableStateOf("") }
            var confirm by remember { mutableStateOf("") }
            // Change is enabled only when the new password is not blank and equals the
            // confirmation. The current password may be empty and is sent as typed.
            AlertDialog(
                onDismissRequest = close,
                confirmButton = {
                    TextButton(onClick = {
                        close()
                        scope.launch {
                            // fold maps success to a fixed message and failure to the exception's
                            // message, falling back to a generic text when that message is null.
                            notice = changePassword(current, new).fold({ "Password changed." }, { it.message ?: "Password change failed." })
                        }
                    }, enabled = new.isNotBlank() && new == confirm) { Text("Change") }
                },
                dismissButton = { TextButton(onClick = close, content = changePasswordCancelButtonText) },
                title = changePasswordText,
                text = {
                    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                        PasswordField(current, { current = it }, currentPasswordLabel)
                        PasswordField(new, { new = it }, newPasswordLabel)
                        PasswordField(confirm, { confirm = it }, confirmNewPasswordLabel)
                        // The warning waits until something is typed in the confirm field, so an
                        // empty confirmation shows no error even though Change stays disabled.
                        if (confirm.isNotEmpty() && confirm != new) Text("Passwords do not match.", color = Red, fontSize = 13.sp)
                    }
                }
            )
        }
        "ai" -> ProfileAiOptionsDialog(
            onDismiss = close,
            onGenerate = { count, skillsText, resourcesText, knowledgeText, interestsText ->
                close()
                aiLoading.value = true
                scope.launch { fetchAiSuggestions(skillsText, count, resourcesText, knowledgeText, interestsText, aiResult, aiLoading) }
            }
        )
        "contact" -> {
            var message by remember { mutableStateOf("") }
            AlertDialog(
                onDismissRequest = close,
                confirmButton = {
                    TextButton(onClick = {
                        close()
                        scope.launch {
                            // Sender name and email come from the profile, as empty strings when
                            // no user is loaded; only the message is typed.
                            notice = submitContact(user?.name ?: "", user?.email ?: "", message)
                                .fold({ "Thanks! Your message was sent." }, { it.message ?: "Your message could not be sent." })
                        }
                    }, enabled = message.isNotBlank()) { Text("Send") }
                },
                dismissButton = { TextButton(onClick = close, content = contactCancelButtonText) },
                title = contactUsLabel,
                text = { OutlinedTextField(message, { message = it }, Modifier.fillMaxWidth(), label = messageLabel, minLines = 4) }
            )
        }
        "suggest" -> {
            var title by remember { mutableStateOf("") }
            var category by remember { mutableStateOf("") }
            var body by remember { mutableStateOf("") }
            // Submit needs a non-blank title and body; the category may stay empty.
            AlertDialog(
                onDismissRequest = close,
                confirmButton = {
                    TextButton(onClick = {
                        close()
                        scope.launch {
                            notice = submitSuggestion(title, body, category)
                                .fold({ "Thanks for your suggestion!" }, { it.message ?: "Your suggestion could not be sent." })
                        }
                    }, enabled = title.isNotBlank() && body.isNotBlank()) { Text("Submit") }
                },
                dismissButton = { TextButton(onClick = close, content = suggestionCancelButtonText) },
                title = suggestionBoxLabel,
                text = {
                    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                        OutlinedTextField(title, { title = it }, Modifier.fillMaxWidth(), label = titleLabel, singleLine = true)
                        OutlinedTextField(category, { category = it }, Modifier.fillMaxWidth(), label = categoryLabel, singleLine = true)
                        OutlinedTextField(body, { body = it }, Modifier.fillMaxWidth(), label = yourSuggestionLabel, minLines = 3)
                    }
                }
            )
        }
        "terms" -> AlertDialog(
            onDismissRequest = close,
            confirmButton = { TextButton(onClick = close) { Text("Close") } },
            title = termsOfServiceText,
            text = { Text(TERMS, Modifier.verticalScroll(rememberScrollState())) }
        )
        "block" -> {
            var query by remember { mutableStateOf("") }
            var results by remember { mutableStateOf<List<GroupMemberSummary>>(emptyList()) }
            val blocked = remember { mutableStateOf<List<GroupMemberSummary>>(emptyList()) }
            // Runs once each time the dialog opens; a failed fetch shows an empty blocked list.
            LaunchedEffect(Unit) { blocked.value = runCatching { ApiClient.fetchBlockedUsers() }.getOrDefault(emptyList()) }
            // Keyed on query, so each keystroke cancels the previous search and starts a new one.
            // Trimmed queries shorter than two characters clear the results without a request: " a
            // " becomes "a" and sends nothing, while "ab" searches. A failed search also gives an
            // empty list.
            LaunchedEffect(query) {
                val q = query.trim()
                results = if (q.length < 2) emptyList() else runCatching { ApiClient.searchUsers(q) }.getOrDefault(emptyList())
            }
            AlertDialog(
                onDismissRequest = close,
                confirmButton = { TextButton(onClick = close) { Text("Close") } },
                title = blockUsersText,
                text = {
                    Column(Modifier.verticalScroll(rememberScrollState())) {
                        OutlinedTextField(query, { query = it }, Modifier.fillMaxWidth(), label = searchMembersText, singleLine = true)
                        // The signed-in user is left out of the results. Both block and unblock
                        // identify a member by userId when present, else by id.
                        results.filter { it.userId != user?.id }.forEach { m ->
                            MemberRow(m) { TextButton(onClick = { scope.launch { blockUserAndRefresh(m.userId ?: m.id, blocked) } }, content = blockButtonText) }
                        }
                        Text("Blocked", Modifier.padding(top = 12.dp), color = palette.mutedText, fontSize = 13.sp)
                        // The blocked list changes only through the fetch above and the block and
                        // unblock helpers, which receive this state to update.
                        if (blocked.value.isEmpty()) Text("No blocked users.", color = palette.mutedText, fontSize = 14.sp)
                        blocked.value.forEach { m ->
                            MemberRow(m) { TextButton(onClick = { scope.launch { unblockUserAndRefresh(m.userId ?: m.id, blocked) } }) { Text("Unblock") } }
                        }
                    }
                }
            )
        }
        "signout" -> AlertDialog(
            onDismissRequest = close,
            confirmButton = { TextButton(onClick = { close(); auth.logout() }, content = signOutButtonText) },
            dismissButton = { TextButton(onClick = close, content = signOutCancelButtonText) },
            title = signOutText,
            text = signOutConfirmText
        )
        "delete" -> {
            var pass by remember { mutableStateOf("") }
            // Delete is enabled only once a password is typed, and the dialog closes before the
            // request runs.
            AlertDialog(
                onDismissRequest = close,
                confirmButton = {
                    // deleteAccount signs out on success; a refused password leaves everything as it was
                    // and says why.
                    TextButton(onClick = { close(); scope.launch { deleteAccount(auth, pass).onFailure { notice = it.message ?: "Account deletion failed." } } }, enabled = pass.isNotEmpty()) {
                        Text("Delete", color = Red)
                    }
                },
                dismissButton = { TextButton(onClick = close) { Text("Cancel") } },
                title = { Text("Delete Account") },
                text = {
                    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                        Text("This permanently deletes your account. Enter your password to confirm.")
                        PasswordField(pass, { pass = it }, passwordLabel)
                    }
                }
            )
        }
    }
}

/**
 * Small, muted, upper-cased heading used by the section-label lambdas.
 */
@Composable
internal fun SectionLabel(text: String) {
    val palette = LocalAsnPalette.current
    // "Support" is shown as "SUPPORT".
    Text(text.uppercase(), color = palette.mutedText, fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
}

/**
 * Writes every edit straight into the caller's MutableState, so saveAccount later reads the typed
 * value from the same object.
 */
@Composable
private fun Field(label: String, state: MutableState<String>) {
    OutlinedTextField(state.value, { state.value = it }, Modifier.fillMaxWidth(), label = { Text(label) }, singleLine = true)
}

/**
 * Single-line field whose text is masked on screen; the state still holds the plain text.
 */
@Composable
private fun PasswordField(value: String, onChange: (String) -> Unit, label: @Composable () -> Unit) {
    OutlinedTextField(value, onChange, Modifier.fillMaxWidth(), label = label, visualTransformation = PasswordVisualTransformation(), singleLine = true)
}

/** A label and one chip per option; an option's value is its lower-cased name ("System" -> "system"). */
@Composable
private fun Choices(label: @Composable () -> Unit, options: List<String>, selected: String, onSelect: (String) -> Unit) {
    Column {
        label()
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // selected must already be lower case to match: "medium" highlights the Medium chip,
            // while "Medium" would highlight none.
            options.forEach { FilterChip(selected = selected == it.lowercase(), onClick = { onSelect(it.lowercase()) }, label = { Text(it) }) }
        }
    }
}

/**
 * Full-width tappable surface row with a trailing arrow. The content takes the remaining width
 * through weight, so the arrow stays at the end however long the text is.
 */
@Composable
private fun ActionRow(onClick: () -> Unit, content: @Composable () -> Unit) {
    val palette = LocalAsnPalette.current
    Row(
        Modifier.fillMaxWidth().background(palette.surface, RoundedCornerShape(10.dp)).clickable { onClick() }.padding(14.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Box(Modifier.weight(1f)) { content() }
        Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, null, tint = palette.mutedText)
    }
}

/**
 * Name on the left taking the spare width, with the caller's action button at the end.
 */
@Composable
private fun MemberRow(member: GroupMemberSummary, action: @Composable () -> Unit) {
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Text(member.formattedName, Modifier.weight(1f))
        action()
    }
}
