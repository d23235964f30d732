/*
 * Builds a full-screen form for composing a post of one CreateType kind and sends it through
 * ApiClient. CreatePostScreen holds every field as remembered Compose state and shows only the
 * inputs for the chosen type. Whether Post is enabled depends on the title, the selected group and
 * a rule for each type. Tapping Post launches a coroutine that hands all the state to submit,
 * which picks the ApiClient call for that type and passes only the fields that call takes.
 * Connector tags are edited through TagPickerDialog, which replaces a whole list, or through the
 * AI suggestion dialogs, which append to the lists and skip entries already present.
 */
package com.example.asnapp.ui.post

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.AutoAwesome
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.asnapp.data.AISuggestions
import com.example.asnapp.data.ApiClient
import com.example.asnapp.ui.theme.LocalAsnPalette
import kotlinx.coroutines.launch

/**
 * Renders the form for posting into selectedGroup. onClose is wired to the cancel button, and
 * onPosted runs only after submit returns without throwing.
 */
@Composable
fun CreatePostScreen(
    selectedGroup: String,
    onClose: () -> Unit,
    onPosted: () -> Unit
) {
    // p supplies every theme color used below. scope ties the submit and AI coroutines to this
    // composition, so they are cancelled if the screen leaves composition.
    val p = LocalAsnPalette.current
    val scope = rememberCoroutineScope()

    // The type starts as REQUEST. Switching type leaves every other field's value in place, so
    // text typed under one type is still there if the user switches back.
    var type by remember { mutableStateOf(CreateType.REQUEST) }
    var title by remember { mutableStateOf("") }
    var description by remember { mutableStateOf("") }
    var requestNotes by remember { mutableStateOf("") }
    var collabWho by remember { mutableStateOf("") }
    // eventLocation is shared by EVENT (Location) and GIVEAWAY (Where to collect), so a value
    // typed for one appears in the other after switching.
    var eventLocation by remember { mutableStateOf("") }
    var eventTime by remember { mutableStateOf("") }
    // options starts with two empty entries, the fewest a vote can pass canSubmit with. Because it
    // is a snapshot state list, edits, adds and removals recompose the option rows directly.
    val options = remember { mutableStateListOf("", "") }
    var boardHasDeadline by remember { mutableStateOf(false) }
    var boardDeadline by remember { mutableStateOf("") }
    var threadHasOpening by remember { mutableStateOf(false) }
    var openingMessage by remember { mutableStateOf("") }
    // The four connector lists are mutated in place by the tag dialogs and passed as they are to
    // submit. TagRow reads them to show the current picks.
    val skills = remember { mutableStateListOf<String>() }
    val resources = remember { mutableStateListOf<String>() }
    val knowledge = remember { mutableStateListOf<String>() }
    val interests = remember { mutableStateListOf<String>() }

    // tagSection names which connector list the picker dialog edits, and null means no picker is
    // shown. Its values must match the strings in the when further down, because any other string
    // falls through to interests.
    var tagSection by remember { mutableStateOf<String?>(null) }
    var submitting by remember { mutableStateOf(false) }
    // error holds the last submit failure message and is cleared each time a new attempt starts.
    var error by remember { mutableStateOf<String?>(null) }

    // AI tag suggestions
    var showAiOptions by remember { mutableStateOf(false) }
    // A non-null aiSuggestions is what shows the results dialog. Applying or dismissing that
    // dialog sets it back to null.
    var aiSuggestions by remember { mutableStateOf<AISuggestions?>(null) }
    // aiLoading disables the AI Assist row and shows its spinner while it is true.
    var aiLoading by remember { mutableStateOf(false) }

    // Every type needs a non-blank title and a non-empty group. REQUEST, COLLABORATION, EVENT and
    // GIVEAWAY also require a non-blank description. Example for VOTING: the options "Yes", "  ",
    // "No" give 2 non-blank entries and pass, while "Yes" and "" give 1 and fail.
    val canSubmit = title.isNotBlank() &&
        selectedGroup.isNotEmpty() &&
        when (type) {
            // A thread never needs a description. If the opening switch is on, the first message
            // must not be blank. If the switch is off, any typed message is ignored.
            CreateType.THREAD -> !threadHasOpening || openingMessage.isNotBlank()
            // Only non-blank options count here, which matches submit: it drops blank entries
            // before sending.
            CreateType.VOTING -> options.count { it.isNotBlank() } >= 2
            else -> description.isNotBlank()
        }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(p.soft),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // ---- Top bar ----
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(p.surface)
                .padding(horizontal = 8.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Cancel calls onClose directly, without clearing the typed fields or asking for
            // confirmation.
            IconButton(onClick = onClose) {
                Icon(Icons.Filled.Close, contentDescription = "Cancel", tint = p.accent)
            }
            Text(
                "New Post",
                color = p.text,
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold
            )
        }

        // weight(1f) gives the scrolling form all the height left below the top bar, so the bar
        // stays fixed while the form scrolls.
        Column(
            modifier = Modifier
                .weight(1f)
                .verticalScroll(rememberScrollState())
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
            horizontalAlignment = Alignment.Start
        ) {
            // ---- Type picker ----
            Label("Post Type")
            // The tile row scrolls horizontally, so every type stays reachable when the tiles are
            // wider than the screen.
            Row(
                modifier = Modifier.horizontalScroll(rememberScrollState()),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.Top
            ) {
                // One tile is drawn per CreateType entry, in declaration order. The selected tile
                // gets that type's color at 18% alpha plus a colored border. Tapping a tile only
                // changes type, and the form below then recomposes with that type's fields.
                CreateType.entries.forEach { t ->
                    val selected = t == type
                    Column(
                        modifier = Modifier
                            .size(width = 96.dp, height = 76.dp)
                            .background(
                                if (selected) t.color.copy(alpha = 0.18f) else p.surface,
                                RoundedCornerShape(10.dp)
                            )
                            .border(
                                2.dp,
                                if (selected) t.color else Color.Transparent,
                                RoundedCornerShape(10.dp)
                            )
                            .clickable { type = t }
                            .padding(8.dp),
                        horizontalAlignment = Alignment.CenterHorizontally,
                        verticalArrangement = Arrangement.Center
                    ) {
                        Icon(
                            t.icon,
                            contentDescription = null,
                            tint = if (selected) t.color else p.mutedText
                        )
                        Spacer(Modifier.size(6.dp))
                        Text(
                            t.label,
                            color = if (selected) t.color else p.mutedText,
                            fontSize = 11.sp,
                            textAlign = TextAlign.Center
                        )
                    }
                }
            }

            // ---- Group indicator ----
            Label("Posting to Group")
            // An empty group shows an orange warning instead of a name. canSubmit is false in that
            // case, so the Post button stays disabled.
            Text(
                if (selectedGroup.isEmpty()) "No group selected — go to Groups tab first" else selectedGroup,
                color = if (selectedGroup.isEmpty()) Color(0xFFEA580C) else p.accent,
                fontWeight = FontWeight.Medium
            )

            // ---- Title & description ----
            Label("Details")
            // The label text changes with the type through titlePlaceholder, for example "Thread
            // Title" for THREAD.
            OutlinedTextField(
                value = title,
                onValueChange = { title = it },
                label = { Text(titlePlaceholder(type)) },
                modifier = Modifier.fillMaxWidth(),
                singleLine = true
            )
            // The description is labelled optional only for THREAD, and canSubmit does not require
            // it for THREAD.
            OutlinedTextField(
                value = description,
                onValueChange = { description = it },
                label = { Text(if (type == CreateType.THREAD) "Description (optional)" else "Description") },
                modifier = Modifier
                    .fillMaxWidth()
                    .height(110.dp)
            )

            // ---- Type-specific fields ----
            when (type) {
                // requestNotes reaches ApiClient only through createRequest's notes parameter.
                CreateType.REQUEST -> {
                    Label("Additional Notes (optional)")
                    OutlinedTextField(
                        value = requestNotes,
                        onValueChange = { requestNotes = it },
                        label = { Text("Extra details, conditions…") },
                        modifier = Modifier.fillMaxWidth()
                    )
                }

                // collabWho reaches ApiClient only as createCollaboration's benefitWho.
                CreateType.COLLABORATION -> {
                    Label("Who Benefits")
                    OutlinedTextField(
                        value = collabWho,
                        onValueChange = { collabWho = it },
                        label = { Text("Beneficiaries, shared outcome…") },
                        modifier = Modifier.fillMaxWidth()
                    )
                }

                // eventTime is free text sent as dateTime. No format is checked on this screen.
                CreateType.EVENT -> {
                    Label("Event Details")
                    OutlinedTextField(
                        value = eventLocation,
                        onValueChange = { eventLocation = it },
                        label = { Text("Location") },
                        modifier = Modifier.fillMaxWidth()
                    )
                    OutlinedTextField(
                        value = eventTime,
                        onValueChange = { eventTime = it },
                        label = { Text("Date & time") },
                        modifier = Modifier.fillMaxWidth(),
                        singleLine = true
                    )
                }

                // This field edits the same eventLocation as the EVENT form, and submit sends it
                // as pickUp for a giveaway.
                CreateType.GIVEAWAY -> {
                    Label("Pickup Location")
                    OutlinedTextField(
                        value = eventLocation,
                        onValueChange = { eventLocation = it },
                        label = { Text("Where to collect") },
                        modifier = Modifier.fillMaxWidth()
                    )
                }

                CreateType.THREAD -> {
                    Label("Conversation Starter")
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // Turning the switch off hides the message field but keeps its text. The
                        // Post handler sends an empty opening message whenever the switch is off.
                        Switch(
                            checked = threadHasOpening,
                            onCheckedChange = { threadHasOpening = it }
                        )
                        Text(
                            "Add conversation starter",
                            modifier = Modifier.padding(start = 8.dp),
                            color = p.text
                        )
                    }
                    if (threadHasOpening) {
                        OutlinedTextField(
                            value = openingMessage,
                            onValueChange = { openingMessage = it },
                            label = { Text("First message") },
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(90.dp)
                        )
                    }
                }

                CreateType.VOTING -> {
                    Label("Voting Options")
                    // Each row writes its text back by index. The remove button appears only while
                    // more than two options exist, so this screen never shrinks the list below
                    // two.
                    options.forEachIndexed { i, opt ->
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            OutlinedTextField(
                                value = opt,
                                onValueChange = { options[i] = it },
                                label = { Text("Option ${i + 1}") },
                                modifier = Modifier.weight(1f),
                                singleLine = true
                            )
                            if (options.size > 2) {
                                IconButton(onClick = { options.removeAt(i) }) {
                                    Icon(Icons.Filled.Close, contentDescription = "Remove", tint = p.mutedText)
                                }
                            }
                        }
                    }
                    // Tapping this appends one empty option. There is no upper limit on how many
                    // options can be added.
                    Text(
                        "Add Option",
                        color = p.accent,
                        fontWeight = FontWeight.SemiBold,
                        modifier = Modifier.clickable { options.add("") }
                    )
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // As with the thread switch, the deadline text is kept while hidden and is
                        // replaced by an empty string at submit time if the switch is off.
                        Switch(
                            checked = boardHasDeadline,
                            onCheckedChange = { boardHasDeadline = it }
                        )
                        Text("Set Deadline", modifier = Modifier.padding(start = 8.dp), color = p.text)
                    }
                    if (boardHasDeadline) {
                        OutlinedTextField(
                            value = boardDeadline,
                            onValueChange = { boardDeadline = it },
                            label = { Text("Deadline") },
                            modifier = Modifier.fillMaxWidth(),
                            singleLine = true
                        )
                    }
                }
            }

            // ---- Connectors (tags) ----
            Label("Connectors (optional)")
            // ---- AI Tag Suggestions Button ----
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(p.accent.copy(alpha = 0.1f), RoundedCornerShape(10.dp))
                    .clickable(enabled = !aiLoading) { showAiOptions = true }
                    .padding(14.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Icon(Icons.Filled.AutoAwesome, contentDescription = null, tint = p.accent)
                Text(
                    "AI Assist — Suggest Connectors",
                    modifier = Modifier.padding(start = 8.dp).weight(1f),
                    color = p.accent,
                    fontWeight = FontWeight.SemiBold
                )
                // The spinner shows while aiLoading is true. The same flag turns off the row's
                // click, so no second AI request can start from this row until aiLoading goes back
                // to false.
                if (aiLoading) {
                    CircularProgressIndicator(modifier = Modifier.size(18.dp), color = p.accent)
                }
            }
            // Each row only records which list to edit. The picker dialog itself is composed after
            // the main column, keyed by tagSection.
            TagRow("Skills", skills) { tagSection = "skills" }
            TagRow("Resources", resources) { tagSection = "resources" }
            TagRow("Knowledge", knowledge) { tagSection = "knowledge" }
            TagRow("Interests", interests) { tagSection = "interests" }

            // The error text appears only after a failed submit.
            error?.let { Text(it, color = Color(0xFFD32F2F), fontSize = 13.sp) }

            Spacer(Modifier.height(4.dp))
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(
                        if (canSubmit) type.color else p.mutedText.copy(alpha = 0.3f),
                        RoundedCornerShape(10.dp)
                    )
                    .clickable(enabled = canSubmit && !submitting) {
                        // submitting is set before the coroutine starts. Its enabled flag then
                        // turns the click off at the next recomposition, which blocks a second tap
                        // from posting twice.
                        submitting = true
                        error = null
                        scope.launch {
                            try {
                                // Every field is passed, and submit uses only what the chosen type
                                // needs. deadline and openingMessage become empty strings when
                                // their switches are off.
                                submit(
                                    type = type,
                                    group = selectedGroup,
                                    title = title,
                                    description = description,
                                    notes = requestNotes,
                                    benefitWho = collabWho,
                                    location = eventLocation,
                                    eventTime = eventTime,
                                    votingOptions = options,
                                    deadline = if (boardHasDeadline) boardDeadline else "",
                                    openingMessage = if (threadHasOpening) openingMessage else "",
                                    skills = skills,
                                    resources = resources,
                                    knowledge = knowledge,
                                    interests = interests
                                )
                                // onPosted runs only after submit returns normally. Any exception
                                // skips it and lands in the catch.
                                onPosted()
                            } catch (e: Throwable) {
                                // If the exception carries no message, a fixed text is shown
                                // instead.
                                error = e.message ?: "Failed to create post"
                            } finally {
                                // finally re-enables the button whether submit succeeded or
                                // failed.
                                submitting = false
                            }
                        }
                    }
                    .padding(vertical = 14.dp),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.Top
            ) {
                // While submitting, a spinner replaces the label. Otherwise the label is "Post "
                // followed by type.label.
                if (submitting) {
                    CircularProgressIndicator(modifier = Modifier.size(22.dp), color = Color.White)
                } else {
                    Text("Post ${type.label}", color = Color.White, fontWeight = FontWeight.SemiBold)
                }
            }
            Spacer(Modifier.height(24.dp))
        }
    }

    // The picker is composed outside the main Column so it can overlay the screen. target maps the
    // section string back to its list.
    tagSection?.let { section ->
        val target = when (section) {
            "skills" -> skills
            "resources" -> resources
            "knowledge" -> knowledge
            else -> interests
        }
        // The dialog gets a copy of the list through toList. onConfirm replaces the list's whole
        // contents with the picked items, while onDismiss only closes the picker.
        TagPickerDialog(
            title = section,
            selected = target.toList(),
            onDismiss = { tagSection = null },
            onConfirm = { picked ->
                target.clear()
                target.addAll(picked)
                tagSection = null
            }
        )
    }

    // ---- AI Options dialog (choose count + tag types) ----
    if (showAiOptions) {
        // Choosing a count and tag types closes the options dialog and sets aiLoading before the
        // request is launched. fetchAiSuggestions gets one callback that stores the result in
        // aiSuggestions and another that updates aiLoading.
        PostAiOptionsDialog(
            onDismiss = { showAiOptions = false },
            onGenerate = { count, tagTypes ->
                showAiOptions = false
                aiLoading = true
                scope.launch {
                    fetchAiSuggestions(
                        type = type,
                        title = title,
                        description = description,
                        notes = openingMessage,
                        options = tagTypes,
                        count = count,
                        onResult = { aiSuggestions = it },
                        onLoading = { aiLoading = it }
                    )
                }
            }
        )
    }

    // ---- AI Suggestions result dialog ----
    aiSuggestions?.let { suggestions ->
        AiSuggestionsDialog(
            suggestions = suggestions,
            onDismiss = { aiSuggestions = null },
            onApply = { selSkills, selResources, selKnowledge, selInterests ->
                selSkills.forEach { if (it !in skills) skills.add(it) }
                selResources.forEach { if (it !in resources) resources.add(it) }
                selKnowledge.forEach { if (it !in knowledge) knowledge.add(it) }
                selInterests.forEach { if (it !in interests) interests.add(it) }
                aiSuggestions = null
            }
        )
    }
}

/**
 * Makes exactly one ApiClient create call, chosen by type, and passes the four connector lists to
 * each call. It is a suspend function, so it must run in a coroutine such as the one the Post
 * button launches. Any exception from the call propagates to that caller, which shows it as the
 * error message.
 */
internal suspend fun submit(
    type: CreateType,
    group: String,
    title: String,
    description: String,
    notes: String,
    benefitWho: String,
    location: String,
    eventTime: String,
    votingOptions: List<String>,
    deadline: String,
    openingMessage: String,
    skills: List<String>,
    resources: List<String>,
    knowledge: List<String>,
    interests: List<String>
) {
    when (type) {
        // Only the request call receives notes.
        CreateType.REQUEST -> {
            ApiClient.createRequest(
                title = title,
                description = description,
                skills = skills,
                resources = resources,
                knowledge = knowledge,
                interests = interests,
                notes = notes
            )
        }

        CreateType.COLLABORATION -> {
            ApiClient.createCollaboration(
                title = title,
                description = description,
                benefitWho = benefitWho,
                skills = skills,
                resources = resources,
                knowledge = knowledge,
                interests = interests
            )
        }

        // The event is created with a single dateTime string, and this screen always sends endDate
        // and endTime as null.
        CreateType.EVENT -> {
            ApiClient.createEvent(
                title = title,
                description = description,
                location = location,
                dateTime = eventTime,
                endDate = null,
                endTime = null,
                skills = skills,
                resources = resources,
                knowledge = knowledge,
                interests = interests
            )
        }

        // The shared location field is sent as pickUp, and no end date or time is set.
        CreateType.GIVEAWAY -> {
            ApiClient.createGiveaway(
                title = title,
                description = description,
                pickUp = location,
                endDate = null,
                endTime = null,
                skills = skills,
                resources = resources,
                knowledge = knowledge,
                interests = interests
            )
        }

        // Blank entries are left out of the options.
        CreateType.VOTING -> {
            ApiClient.createVotingBoard(
                title = title,
                description = description,
                options = votingOptions.filter { it.isNotBlank() },
                deadline = deadline,
                skills = skills,
                resources = resources,
                knowledge = knowledge,
                interests = interests
            )
        }

        // title, description and openingMessage are passed by position, so their order must match
        // createMessageThread's parameters. openingMessage is empty if the switch was off.
        CreateType.THREAD -> {
            ApiClient.createMessageThread(
                title,
                description,
                openingMessage,
                skills = skills,
                resources = resources,
                knowledge = knowledge,
                interests = interests
            )
        }
    }
}

/**
 * This is used as the title field's label. Because it is a when expression over the enum, it must
 * list every CreateType, so a new type will not compile until it is added here.
 */
private fun titlePlaceholder(type: CreateType): String = when (type) {
    CreateType.REQUEST -> "Title"
    CreateType.COLLABORATION -> "Title"
    CreateType.EVENT -> "Title"
    CreateType.GIVEAWAY -> "Item being given away"
    CreateType.VOTING -> "Voting Board Title"
    CreateType.THREAD -> "Thread Title"
}

/**
 * Draws a section heading in uppercase, muted color and 12sp; for example, "Post Type" shows as
 * POST TYPE.
 */
@Composable
private fun Label(text: String) {
    val p = LocalAsnPalette.current
    Text(
        text.uppercase(),
        color = p.mutedText,
        fontSize = 12.sp,
        fontWeight = FontWeight.SemiBold
    )
}

/**
 * Draws a tappable summary of one connector list. It shows "Add " plus the label when the list is
 * empty, or the items joined with commas, so ["Kotlin", "Design"] shows "Kotlin, Design". onClick
 * only reports the tap, and the caller decides which dialog opens.
 */
@Composable
private fun TagRow(label: String, items: List<String>, onClick: () -> Unit) {
    val p = LocalAsnPalette.current
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(p.surface, RoundedCornerShape(10.dp))
            .clickable(onClick = onClick)
            .padding(14.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            if (items.isEmpty()) "Add $label" else items.joinToString(", "),
            modifier = Modifier.weight(1f),
            color = if (items.isEmpty()) p.mutedText else p.text
        )
        Icon(
            Icons.AutoMirrored.Filled.KeyboardArrowRight,
            contentDescription = null,
            tint = p.mutedText
        )
    }
}
