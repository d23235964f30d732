/*
 * Drives the start flow through the shared test helpers: each test registers or starts signed in,
 * launches the app, acts by label, checks shown text and reads AppPrefs.token to see whether a
 * session was kept or dropped.
 */
package com.example.asnapp

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performClick
import com.example.asnapp.data.AppPrefs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

/** Start, sign in, restore the saved session, sign out. */
class StartTest : AppTest() {
    @Test
    fun signInOpensTheMainFrameAndItsTabs() {
        register("ana")
        launch()
        type("Username", "ana")
        type("Password", "secret1")
        click("Sign In")
        // The five tabs of the bottom bar, each showing its screen.
        click("Groups"); text("ALL GROUPS")
        click("Messages"); text("Direct conversations")
        click("Notifications"); text("Feed")
        click("Account"); text("@ana")
        click("Home"); text("Aloha Service Network")
    }

    @Test
    fun wrongPasswordShowsTheServersErrorAndStays() {
        register("ana")
        launch()
        type("Username", "ana")
        type("Password", "nope")
        click("Sign In")
        text("Invalid username or password.")
        text("Create Account")
        // A refused sign-in must leave no token saved.
        assertNull(AppPrefs.token)
    }

    @Test
    fun savedSessionOpensTheMainFrameAfterARestart() {
        startSignedIn()
        text("Surfers")
        // A second launch without signing out stands for a restart, so the saved token alone must
        // bring back the main frame.
        launch()
        text("Surfers")
        text("Messages")
    }

    @Test
    fun refusedSavedSessionIsDroppedAndSignInShows() {
        register("ana")
        // No session matches this token, so launch must discard it instead of opening the main
        // frame.
        AppPrefs.token = "stale"
        launch()
        text("Create Account")
        assertNull(AppPrefs.token)
    }

    @Test
    fun signOutAsksThenReturnsToSignIn() {
        startSignedIn()
        click("Account")
        scrollTo("Sign Out")
        click("Sign Out")
        text("Are you sure you want to sign out?")
        // Two clickable Sign Out nodes mean the confirm dialog is open beside the account button;
        // the test treats the second as the dialog's.
        compose.onAllNodes(hasText("Sign Out") and hasClickAction()).fetchSemanticsNodes().size.let { assertEquals(2, it) }
        compose.onAllNodes(hasText("Sign Out") and hasClickAction())[1].performClick()
        text("Create Account")
        assertNull(AppPrefs.token)
    }
}
