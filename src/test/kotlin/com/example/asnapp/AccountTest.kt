/*
 * Drives the Account tab through MainActivity against StubServer. Each change is checked both on
 * screen and where it is stored: on the server through ApiClient, or on the device in AppPrefs.
 * Most tests begin with startSignedIn, so ana, with password secret1, is signed in and owns the
 * group Surfers. Several tests call launch() again to prove a value survives a restart. The local
 * replace overwrites a field, whereas AppTest's type appends to it, and refused turns a rejected
 * sign-in into true.
 */
package com.example.asnapp

import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelected
import androidx.compose.ui.test.performTextReplacement
import com.example.asnapp.data.AccountVisibility
import com.example.asnapp.data.ApiClient
import com.example.asnapp.data.AppPrefs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** The Account tab: profile, connectors, password, settings, support, blocks, own posts, account deletion. */
class AccountTest : AppTest() {
    private fun replace(label: String, value: String) = node(hasText(label) and hasSetTextAction()).edit { performTextReplacement(value) }
    private fun open(row: String) { scrollTo(row); click(row) }
    private fun openAccount(row: String) { click("Account"); open(row) }
    /**
     * signIn throws when the server rejects the credentials, which makes isFailure true. A
     * successful call also stores a session in AppPrefs.
     */
    private fun refused(user: String, pass: String) = runCatching { signIn(user, pass) }.isFailure

    @Test
    fun profileAndConnectorsAreSavedAndShownAfterARestart() {
        startSignedIn()
        click("Account")
        replace("Name", "Ana Kai")
        replace("Email", "ana@waves.org")
        open("Add Skills")
        type("Add a tag", "surfing"); click("Add"); click("Done")
        text("surfing")
        open("Save Changes")
        // Save Changes asks for the current password before anything is sent.
        type("Password", "secret1"); click("Save")
        text("Saved.")
        // The restart reloads the profile, so the values below must come back from storage rather
        // than from the form's memory.
        launch()
        click("Account")
        text("Ana Kai"); text("ana@waves.org")
        scrollTo("surfing")
    }

    @Test
    fun passwordChangeLetsTheNewOneSignIn() {
        startSignedIn()
        openAccount("Change Password")
        type("Current password", "secret1")
        type("New password", "newpass1")
        type("Confirm new password", "newpass1")
        click("Change")
        text("Password changed.")
        assertTrue(refused("ana", "secret1"))
        // Clearing the token that startSignedIn saved makes the relaunch land on the sign-in form.
        AppPrefs.token = null
        launch()
        type("Username", "ana"); type("Password", "newpass1"); click("Sign In")
        click("Account"); text("@ana")
    }

    @Test
    fun changeNeedsMatchingNonBlankPasswordsAndAWrongCurrentOneIsRefused() {
        startSignedIn()
        openAccount("Change Password")
        val change = node(hasText("Change") and hasClickAction())
        change.assertIsNotEnabled()
        // type appends, so each field holds a single space. Blank passwords must keep Change
        // disabled.
        type("New password", " "); type("Confirm new password", " ")
        change.assertIsNotEnabled()
        replace("New password", "newpass1"); replace("Confirm new password", "newpass")
        text("Passwords do not match.")
        change.assertIsNotEnabled()
        // Appending "1" to "newpass" gives "newpass1", which matches the new password, so the
        // mismatch message goes and Change enables.
        type("Confirm new password", "1")
        gone("Passwords do not match.")
        change.assertIsEnabled()
        type("Current password", "wrong")
        click("Change")
        text("Current password is incorrect.")
        click("OK")
        // The refused change left the server with the original password.
        assertTrue(refused("ana", "newpass1"))
        assertFalse(refused("ana", "secret1"))
    }

    @Test
    fun privacyThemeAndTextSizeAreKept() {
        startSignedIn()
        click("Account")
        open("Group members only")
        // Visibility is saved on the server, so the test polls fetchProfile until it reports
        // MEMBERS.
        compose.waitUntil(10_000) { api { ApiClient.fetchProfile() }.visibility == AccountVisibility.MEMBERS }
        // The text size reaches ASNAppTheme's density at once and again after a restart.
        fun fontScale() = text("Display Theme").fetchSemanticsNode().layoutInfo.density.fontScale
        // The test runs at a base font scale of 1, and "medium" multiplies it by 1f.
        assertEquals(1f, fontScale())
        open("Dark"); open("Large")
        assertEquals("dark" to "large", AppPrefs.theme to AppPrefs.textSize)
        // 1.2f is ASNAppTheme's "large" multiplier applied to the base scale of 1.
        compose.waitUntil { fontScale() == 1.2f }
        launch()
        click("Account")
        scrollTo("Large")
        node(hasText("Dark") and isSelected()); node(hasText("Large") and isSelected())
        assertEquals(1.2f, fontScale())
    }

    @Test
    fun contactAndSuggestionReachTheServerAndTermsOpen() {
        startSignedIn()
        openAccount("Contact Us")
        type("Message", "Love the app")
        click("Send"); text("Thanks! Your message was sent."); click("OK")
        // "Ana Tester" comes from register: the username "ana" with its first letter raised, plus
        // the last name "Tester".
        assertEquals(listOf("Ana Tester" to "Love the app"), server.contacts.map { it["name"] to it["message"] })
        open("Suggestion Box")
        type("Title", "Dark mode"); type("Category", "UI"); type("Your suggestion", "Darker please")
        click("Submit"); text("Thanks for your suggestion!"); click("OK")
        assertEquals(listOf(listOf("Dark mode", "UI", "Darker please")),
            server.suggestions.map { listOf(it["title"], it["category"], it["body"]) })
        open("Terms of Service")
        node(hasText("By using ASN", substring = true))
        click("Close")
        gone("Close")
    }

    @Test
    fun blockAndUnblockAMember() {
        register("bob")
        startSignedIn()
        openAccount("Block Users")
        text("No blocked users.")
        // A partial query, "bo", is enough to find bob.
        type("Search members", "bo")
        click("Block")
        text("Unblock")
        assertEquals(listOf("Bob Tester"), api { ApiClient.fetchBlockedUsers() }.map { it.formattedName })
        click("Unblock")
        text("No blocked users.")
        assertTrue(api { ApiClient.fetchBlockedUsers() }.isEmpty())
    }

    @Test
    fun myPostsListsOnlyOwnPostsAndDeletesOne() {
        register("bob")
        startSignedIn()
        // Waits until the app shows the group before posts are created through the API.
        text("Surfers")
        api { ApiClient.createRequest("Fix my board", "Cracked fin", emptyList(), emptyList(), emptyList(), emptyList(), "") }
        asUser("bob") { ApiClient.createRequest("Bob's post", "", emptyList(), emptyList(), emptyList(), emptyList(), "") }
        click("Account")
        scrollTo("Fix my board")
        // Checked after ana's post is visible, so the absence of bob's post from her list is not
        // just a load still in progress.
        assertTrue(compose.onAllNodes(hasText("Bob's post")).fetchSemanticsNodes().isEmpty())
        clickIcon("Delete post")
        text("No posts in this group yet.")
        // Only ana's post went; bob's post in the same group is still on the server.
        assertEquals(listOf("Bob's post"), api { ApiClient.fetchAllPosts("Surfers") }.map { it.title })
    }

    @Test
    fun deletedAccountCanNoLongerSignIn() {
        startSignedIn()
        openAccount("Delete Account")
        type("Password", "secret1")
        click("Delete")
        // After deletion the app returns to the sign-in screen, which shows Create Account.
        text("Create Account")
        assertNull(AppPrefs.token)
        assertTrue(refused("ana", "secret1"))
    }
}
