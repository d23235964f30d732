/*
 * Gives every UI test its own StubServer, the ApiClient pointed at it, and waiting helpers over
 * the Compose test rule. Before each test the server starts and baseUrl is set. After it, the
 * activity is closed before the server stops. Test data is set up straight through ApiClient with
 * api(), which blocks the test thread. The UI is driven by matcher-based helpers that each wait up
 * to 10 s for their target, and the typing helpers go through edit so the focus is dropped
 * afterwards.
 */
package com.example.asnapp

import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.platform.ViewRootForTest
import androidx.test.core.app.ActivityScenario
import androidx.test.espresso.IdlingPolicies
import com.example.asnapp.data.ApiClient
import com.example.asnapp.data.AppPrefs
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.StubServer
import java.util.concurrent.TimeUnit

/**
 * Base of the app's tests: starts the backend stand-in on a free port, points ApiClient at it,
 * and launches MainActivity as a user would (launch() again is a restart).
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    /**
     * An empty rule starts no activity itself; launch() supplies MainActivity.
     */
    @get:Rule
    val compose = createEmptyComposeRule()
    val server = StubServer()
    private var scenario: ActivityScenario<MainActivity>? = null

    @Before
    fun startBackend() {
        // A UI that never goes idle fails within 20 s rather than Espresso's default minute.
        IdlingPolicies.setMasterPolicyTimeout(20, TimeUnit.SECONDS)
        // Port 0 lets the system choose a free port. The port start returns goes into the URL.
        ApiClient.baseUrl = "http://127.0.0.1:${server.start(0)}"
    }

    @After
    fun stopAll() {
        scenario?.close()
        server.stop()
    }

    fun launch() {
        // Closing the previous scenario first is what makes a second launch() a restart.
        scenario?.close()
        scenario = ActivityScenario.launch(MainActivity::class.java)
    }

    /**
     * Runs a suspend block to completion on the test thread, returning its result or rethrowing
     * its exception.
     */
    fun <T> api(block: suspend () -> T): T = runBlocking { block() }

    fun register(
        username: String, password: String = "secret1", skills: List<String> = emptyList(),
        interests: List<String> = emptyList(),
    ) = api {
        // The first name is the username with its first letter raised, and the last name is always
        // "Tester". So register("bob") gives "Bob Tester", and resources and knowledge are always
        // empty.
        ApiClient.createAccount(username, password, username.replaceFirstChar { it.uppercase() }, "Tester",
            skills, emptyList(), emptyList(), interests, true)
    }

    /** Signs in through the app's client, so the app starts with this saved session. */
    fun signIn(username: String, password: String = "secret1") = api { ApiClient.signIn(username, password) }

    /** Runs block as another user, keeping the app's own session. */
    fun <T> asUser(username: String, block: suspend () -> T): T {
        val token = AppPrefs.token
        // The previous token, even a null one, is put back in finally, so the app's own session
        // survives a throwing block.
        return try { signIn(username); api(block) } finally { AppPrefs.token = token }
    }

    /** A registered, signed-in user in a group of their own; the app is launched. */
    fun startSignedIn(username: String = "ana", group: String? = "Surfers", skills: List<String> = emptyList()) {
        register(username, skills = skills)
        signIn(username)
        // Passing a null group skips group creation.
        if (group != null) api { ApiClient.createGroup(group, "Waves and friends", "r1") }
        launch()
    }

    /** Waits for the first node that matches; the texts a test clicks are unique on screen. */
    fun node(matcher: SemanticsMatcher): SemanticsNodeInteraction {
        // waitUntil throws if nothing matches within 10 s. Otherwise the first match is used.
        compose.waitUntil(10_000) { compose.onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty() }
        return compose.onAllNodes(matcher)[0]
    }

    /** Scrolls the screen's list to the text, waiting for the list to hold it (lists load from the server). */
    fun scrollTo(value: String) = compose.waitUntil(10_000) {
        // performScrollToNode throws while the list does not yet hold the text. The failure is
        // caught and retried until the 10 s limit.
        runCatching { node(hasScrollAction()).performScrollToNode(hasText(value)) }.isSuccess
    }

    fun text(value: String) = node(hasText(value))
    fun click(value: String) = text(value).performClick()
    fun clickIcon(description: String) = node(hasContentDescription(description)).performClick()
    fun type(label: String, value: String) = node(hasText(label) and hasSetTextAction()).edit { performTextInput(value) }

    /**
     * Runs a text edit, then takes the focus away again: a focused field's blinking cursor is an
     * endless animation, which never lets Compose go idle in a test once its window has focus.
     */
    fun SemanticsNodeInteraction.edit(action: SemanticsNodeInteraction.() -> Unit) {
        // The node's window view is fetched before the action runs, then cleared on the UI thread
        // afterwards.
        val view = (fetchSemanticsNode().root as ViewRootForTest).view
        action()
        compose.runOnUiThread { view.clearFocus() }
    }

    fun gone(value: String) =
        compose.waitUntil(10_000) { compose.onAllNodes(hasText(value)).fetchSemanticsNodes().isEmpty() }
}
