/*
 * Fills the Create Account form reached from the sign-in screen. It checks when the submit button
 * enables, how the tag picker and AI Assist fill the connector lists, and what reaches the server.
 * openAndFill is the shared start: it fills the five fields and ticks both boxes, checking before
 * every step that the button is still disabled, so only the complete set enables it. Each test
 * then breaks or extends that valid form.
 */
package com.example.asnapp

import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import com.example.asnapp.data.ApiClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** Create Account from the sign-in screen: form rules, tag picker, AI Assist, submit, sign in. */
class CreateAccountTest : AppTest() {
    /**
     * Requiring a click action keeps the matcher on the button rather than on plain text with the
     * same words.
     */
    private val submit = hasText("Create Account") and hasClickAction()

    private fun field(label: String, value: String) =
        node(hasText(label) and hasSetTextAction()).performScrollTo().edit { performTextReplacement(value) }

    private fun tap(m: SemanticsMatcher) = node(m).performScrollTo().performClick()

    /** The n-th checkbox of the form: 0 terms, 1 age. */
    private fun box(n: Int) = compose.onAllNodes(isToggleable())[n].performScrollTo().performClick()

    private fun submitEnabled(on: Boolean) =
        node(submit).performScrollTo().let { if (on) it.assertIsEnabled() else it.assertIsNotEnabled() }

    private fun openAndFill(username: String) {
        launch()
        click("Create Account")
        listOf("Username" to username, "Password" to "secret1", "Confirm Password" to "secret1",
            "First Name" to "Kai", "Last Name" to "Nakoa").forEach { (l, v) -> submitEnabled(false); field(l, v) }
        submitEnabled(false); box(0)
        submitEnabled(false); box(1)
        submitEnabled(true)
    }

    @Test
    fun createAccountWithTagsAndAiSuggestionsThenSignIn() {
        openAndFill("kai")
        // Tag picker: add two, remove one, confirm.
        tap(hasText("Add Skills"))
        text("Skills")
        type("Add a tag", "surfing"); click("Add")
        type("Add a tag", "diving"); click("Add")
        clickIcon("Remove diving")
        gone("diving")
        click("Done")
        text("surfing")
        // AI Assist draws its tags from the texts typed here; 3 per filled category.
        tap(hasText("AI Assist — Suggest Connectors"))
        click("3")
        // The skills text yields surfing, carpentry, welding and sails. With 3 per category, sails
        // is cut, and "Reef hiking" yields reef and hiking.
        type("Your skills", "Surfing, carpentry and welding; sails")
        type("Your interests", "Reef hiking")
        click("Generate")
        text("Suggested Connectors")
        listOf("carpentry", "welding", "reef", "hiking").forEach { text(it) }
        assertTrue(compose.onAllNodes(hasText("sails")).fetchSemanticsNodes().isEmpty())
        click("hiking") // deselect
        click("Apply")
        // Apply adds to the picker's surfing without repeating it, and with hiking deselected only
        // reef goes to interests.
        text("surfing, carpentry, welding")
        text("reef")
        tap(submit)
        text("Account Created")
        click("Sign In")
        type("Username", "kai")
        type("Password", "secret1")
        click("Sign In")
        text("Messages")
        val me = api { ApiClient.fetchProfile() }
        // Email was never filled, so the profile holds an empty string.
        assertEquals(listOf("kai", "Kai", "Nakoa", ""), listOf(me.username, me.firstName, me.lastName, me.email))
        assertEquals(listOf("surfing", "carpentry", "welding"), me.skills)
        assertEquals(listOf("reef"), me.interests)
        assertEquals(emptyList<String>(), me.resources + me.knowledge)
    }

    @Test
    fun eachFormRuleAloneKeepsTheButtonDisabled() {
        openAndFill("kai")
        // Each broken value, then its valid one back.
        listOf(
            listOf("Username" to "   ", "Username" to "kai"),
            listOf("Password" to " ", "Confirm Password" to " ", "Password" to "secret1", "Confirm Password" to "secret1"),
            listOf("Confirm Password" to "secret1 ", "Confirm Password" to "secret1"),
            listOf("First Name" to " ", "First Name" to "Kai"),
            listOf("Last Name" to "", "Last Name" to "Nakoa"),
        ).forEach { steps ->
            val half = steps.size / 2
            // Each list holds broken values first and valid ones second. The password list of four
            // blanks both fields, then restores both. "secret1 " with a trailing space must count
            // as a mismatch.
            steps.take(half).forEach { (l, v) -> field(l, v) }
            submitEnabled(false)
            steps.drop(half).forEach { (l, v) -> field(l, v) }
            submitEnabled(true)
        }
        // Unticking either box alone disables the button, and ticking it again restores it.
        listOf(0, 1).forEach { box(it); submitEnabled(false); box(it); submitEnabled(true) }
    }

    @Test
    fun takenUsernameShowsTheServersErrorOnTheForm() {
        register("kai")
        // "Kai " differs from the registered kai in case and a trailing space, yet the test
        // expects the server to report it as taken.
        openAndFill("Kai ")
        tap(submit)
        text("Username is already taken.")
        // The form stays open with its values, and the button is enabled again for a retry.
        text("First Name")
        submitEnabled(true)
    }
}
