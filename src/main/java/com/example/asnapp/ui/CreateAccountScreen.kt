/*
 * Renders a sign-up form whose field values, agreement checkboxes, dialog flags and four connector
 * tag lists all live as remembered Compose state inside CreateAccountScreen. The submit button is
 * only clickable when the derived formValid check passes and no submission is running. It then
 * launches submitAccount in the screen's coroutine scope, passing setters so that call can drive
 * the spinner, the error text and the success dialog. Connector lists change in two ways: a tag
 * picker replaces one list outright, while the AI flow (options dialog, then suggestion fetch,
 * then suggestions dialog) only appends entries that are not already present. Every dialog is
 * drawn after the main column and is shown only while its nullable or boolean state is set.
 */
package com.example.asnapp.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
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
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.asnapp.data.AISuggestions
import com.example.asnapp.ui.post.ProfileAiOptionsDialog
import com.example.asnapp.ui.post.AiSuggestionsDialog
import com.example.asnapp.ui.post.TagPickerDialog
import com.example.asnapp.ui.theme.LocalAsnPalette
import kotlinx.coroutines.launch

@Composable
fun CreateAccountScreen(onClose: () -> Unit, onCreated: () -> Unit) {
    val palette = LocalAsnPalette.current
    // Scope tied to this composition; coroutines started from it for submit and AI calls are
    // cancelled when the screen leaves composition.
    val scope = rememberCoroutineScope()
    var name by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    var confirmPassword by remember { mutableStateOf("") }
    var firstName by remember { mutableStateOf("") }
    var lastName by remember { mutableStateOf("") }
    var agreeTerms by remember { mutableStateOf(false) }
    var confirmAge by remember { mutableStateOf(false) }
    // Holds the key of the connector list being edited; null means no picker is open.
    var pickerSection by remember { mutableStateOf<String?>(null) }
    var isSubmitting by remember { mutableStateOf(false) }
    var errorMessage by remember { mutableStateOf<String?>(null) }
    var showCreatedDialog by remember { mutableStateOf(false) }

    // AI suggestions state
    var showAiDialog by remember { mutableStateOf(false) }
    // Non-null value both stores the fetched suggestions and opens the suggestions dialog below;
    // setting it back to null closes it.
    var aiSuggestions by remember { mutableStateOf<AISuggestions?>(null) }
    var isAiLoading by remember { mutableStateOf(false) }

    // Snapshot-state lists, so adding to or clearing them recomposes the TagRow that reads them
    // without reassigning a variable.
    val skills = remember { mutableStateListOf<String>() }
    val resources = remember { mutableStateListOf<String>() }
    val knowledge = remember { mutableStateListOf<String>() }
    val interests = remember { mutableStateListOf<String>() }

    // Recomputed on every recomposition. The password match is an exact string compare, so "abc"
    // against "abc " fails, and blank passwords are rejected before the match matters. Names are
    // only checked for non-blank text and are not trimmed.
    val formValid = name.isNotBlank() &&
        password.isNotBlank() &&
        password == confirmPassword &&
        firstName.isNotBlank() &&
        lastName.isNotBlank() &&
        agreeTerms &&
        confirmAge

    // Fixed header on top, with the form column taking all remaining height via weight(1f) so that
    // only the form scrolls.
    Column(Modifier.fillMaxSize().background(palette.soft)) {
        // Header
        Row(
            Modifier.fillMaxWidth().background(palette.surface).padding(horizontal = 8.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            IconButton(onClick = onClose) {
                Icon(Icons.Filled.Close, "Cancel", tint = palette.accent)
            }
            Text(
                "Create Account",
                color = palette.text,
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold
            )
        }

        Column(
            Modifier.weight(1f).verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // Account Info Section
            Label("Account Info")

            OutlinedTextField(
                value = name, onValueChange = { name = it },
                label = { Text("Username") },
                modifier = Modifier.fillMaxWidth(),
                singleLine = true
            )
            OutlinedTextField(
                value = password, onValueChange = { password = it },
                label = { Text("Password") },
                visualTransformation = PasswordVisualTransformation(),
                modifier = Modifier.fillMaxWidth(),
                singleLine = true
            )
            OutlinedTextField(
                value = confirmPassword, onValueChange = { confirmPassword = it },
                label = { Text("Confirm Password") },
                visualTransformation = PasswordVisualTransformation(),
                modifier = Modifier.fillMaxWidth(),
                singleLine = true
            )

            // Personal Info Section
            Label("Personal Info")

            OutlinedTextField(
                value = firstName, onValueChange = { firstName = it },
                label = { Text("First Name") },
                modifier = Modifier.fillMaxWidth(),
                singleLine = true
            )
            OutlinedTextField(
                value = lastName, onValueChange = { lastName = it },
                label = { Text("Last Name") },
                modifier = Modifier.fillMaxWidth(),
                singleLine = true
            )

            // Connectors Section with AI button
            Label("Connectors (optional)")

            // AI Suggest button
            Row(
                Modifier.fillMaxWidth()
                    .background(palette.accent.copy(alpha = 0.1f), RoundedCornerShape(10.dp))
                    .clickable(enabled = !isAiLoading) { showAiDialog = true }
                    .padding(14.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Icon(Icons.Filled.AutoAwesome, null, tint = palette.accent)
                Text(
                    "AI Assist — Suggest Connectors",
                    modifier = Modifier.padding(start = 8.dp).weight(1f),
                    color = palette.accent, fontWeight = FontWeight.SemiBold
                )
                // Spinner stays visible until the coroutine in onGenerate clears isAiLoading. The
                // clickable above is disabled for that time, so the options dialog cannot be
                // reopened mid-request.
                if (isAiLoading) CircularProgressIndicator(Modifier.size(18.dp), color = palette.accent)
            }

            TagRow("Skills", skills) { pickerSection = "skills" }
            TagRow("Resources", resources) { pickerSection = "resources" }
            TagRow("Knowledge", knowledge) { pickerSection = "knowledge" }
            TagRow("Interests", interests) { pickerSection = "interests" }

            // Agreements
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Both checkboxes feed formValid, so unticking either greys out and disables the
                // submit button immediately.
                Checkbox(agreeTerms, { agreeTerms = it })
                Text("I agree to the Terms of Service", color = palette.text)
            }
            Row(verticalAlignment = Alignment.Top) {
                Checkbox(confirmAge, { confirmAge = it })
                Text(
                    "I confirm that I am at least 13 years old and old enough to use this service where I live.",
                    color = palette.text, fontSize = 13.sp, modifier = Modifier.padding(top = 12.dp)
                )
            }

            // Error
            errorMessage?.let { Text(it, color = Color(0xFFD32F2F), fontSize = 13.sp) }

            // Submit
            Row(
                Modifier.fillMaxWidth()
                    .background(
                        if (formValid) palette.accent else palette.mutedText.copy(alpha = 0.3f),
                        RoundedCornerShape(10.dp)
                    )
                    .clickable(enabled = formValid && !isSubmitting) {
                        // Flags are set synchronously before launching, so a second tap in the
                        // same frame finds the button disabled. Any earlier error text is cleared
                        // before the new attempt.
                        isSubmitting = true
                        errorMessage = null
                        scope.launch {
                            // The three lambdas let submitAccount update isSubmitting,
                            // showCreatedDialog and errorMessage from inside the coroutine. This
                            // screen never resets isSubmitting itself, so the spinner and disabled
                            // state last until submitAccount calls the first setter.
                            submitAccount(skills, resources, knowledge, interests, name, password,
                                firstName, lastName, confirmAge, { isSubmitting = it },
                                { showCreatedDialog = it }, { errorMessage = it })
                        }
                    }
                    .padding(vertical = 14.dp),
                horizontalArrangement = Arrangement.Center
            ) {
                // The button background already reflects formValid; this branch only swaps the
                // label for a spinner while submitting.
                if (isSubmitting) CircularProgressIndicator(Modifier.size(22.dp), color = Color.White)
                else Text("Create Account", color = Color.White, fontWeight = FontWeight.SemiBold)
            }

            Spacer(Modifier.height(24.dp))
        }
    }

    // Tag Picker
    pickerSection?.let { section ->
        val target = when (section) {
            "skills" -> skills
            "resources" -> resources
            "knowledge" -> knowledge
            else -> interests
        }
        // Any key other than the first three falls through to interests. The dialog receives a
        // copy of the current list, so its edits do not touch live state until confirmed. On
        // confirm the list is cleared and refilled in the picked order, then the picker closes.
        TagPickerDialog(section, target.toList(), { pickerSection = null }) { picked ->
            target.clear()
            target.addAll(picked)
            pickerSection = null
        }
    }

    // AI Options Dialog
    if (showAiDialog) {
        ProfileAiOptionsDialog(
            onDismiss = { showAiDialog = false },
            onGenerate = { count, skillsText, resourcesText, knowledgeText, interestsText ->
                showAiDialog = false
                isAiLoading = true
                scope.launch {
                    // The returned value replaces aiSuggestions, which is what opens the
                    // suggestions dialog. The loading flag is cleared only after this call
                    // returns.
                    aiSuggestions = AIHelper.suggestConnectorsForProfile(skillsText, count, resourcesText, knowledgeText, interestsText)
                    isAiLoading = false
                }
            }
        )
    }

    // AI Suggestions Dialog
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

    // Success
    if (showCreatedDialog) {
        // Dismissing the dialog and pressing Sign In both call onCreated, so the caller's
        // navigation runs whichever way the user leaves.
        AlertDialog(
            onDismissRequest = onCreated,
            confirmButton = { TextButton(onClick = onCreated) { Text("Sign In", color = palette.accent) } },
            title = { Text("Account Created") },
            text = { Text("Your account has been created. You can now sign in.") }
        )
    }
}

@Composable
private fun Label(text: String) {
    val palette = LocalAsnPalette.current
    Text(text.uppercase(), color = palette.mutedText, fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
}

@Composable
private fun TagRow(label: String, tags: List<String>, onClick: () -> Unit) {
    val palette = LocalAsnPalette.current
    Row(
        Modifier.fillMaxWidth().background(palette.surface, RoundedCornerShape(10.dp))
            .clickable { onClick() }.padding(14.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            if (tags.isEmpty()) "Add $label" else tags.joinToString(", "),
            color = if (tags.isEmpty()) palette.mutedText else palette.text,
            modifier = Modifier.weight(1f)
        )
        // Trailing arrow stays visible because the text before it takes the remaining width
        // through weight(1f).
        Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, null, tint = palette.mutedText)
    }
}
