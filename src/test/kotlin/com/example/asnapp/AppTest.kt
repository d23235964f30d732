package com.example.asnapp

import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import com.example.asnapp.data.ApiClient
import com.example.asnapp.data.AppPrefs
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.StubServer

/**
 * Base of the app's tests: starts the backend stand-in on a free port, points ApiClient at it,
 * and launches MainActivity as a user would (launch() again is a restart).
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    @get:Rule
    val compose = createEmptyComposeRule()
    val server = StubServer()
    private var scenario: ActivityScenario<MainActivity>? = null

    @Before
    fun startBackend() {
        ApiClient.baseUrl = "http://127.0.0.1:${server.start(0)}"
    }

    @After
    fun stopAll() {
        scenario?.close()
        server.stop()
    }

    fun launch() {
        scenario?.close()
        scenario = ActivityScenario.launch(MainActivity::class.java)
    }

    fun <T> api(block: suspend () -> T): T = runBlocking { block() }

    fun register(
        username: String, password: String = "secret1", skills: List<String> = emptyList(),
        interests: List<String> = emptyList(),
    ) = api {
        ApiClient.createAccount(username, password, username.replaceFirstChar { it.uppercase() }, "Tester",
            skills, emptyList(), emptyList(), interests, true)
    }

    /** Signs in through the app's client, so the app starts with this saved session. */
    fun signIn(username: String, password: String = "secret1") = api { ApiClient.signIn(username, password) }

    /** Runs block as another user, keeping the app's own session. */
    fun <T> asUser(username: String, block: suspend () -> T): T {
        val token = AppPrefs.token
        return try { signIn(username); api(block) } finally { AppPrefs.token = token }
    }

    /** A registered, signed-in user in a group of their own; the app is launched. */
    fun startSignedIn(username: String = "ana", group: String? = "Surfers", skills: List<String> = emptyList()) {
        register(username, skills = skills)
        signIn(username)
        if (group != null) api { ApiClient.createGroup(group, "Waves and friends", "r1") }
        launch()
    }

    /** Waits for the first node that matches; the texts a test clicks are unique on screen. */
    fun node(matcher: SemanticsMatcher): SemanticsNodeInteraction {
        compose.waitUntil(10_000) { compose.onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty() }
        return compose.onAllNodes(matcher)[0]
    }

    fun text(value: String) = node(hasText(value))
    fun click(value: String) = text(value).performClick()
    fun clickIcon(description: String) = node(hasContentDescription(description)).performClick()
    fun type(label: String, value: String) = node(hasText(label) and hasSetTextAction()).performTextInput(value)

    fun gone(value: String) =
        compose.waitUntil(10_000) { compose.onAllNodes(hasText(value)).fetchSemanticsNodes().isEmpty() }
}
