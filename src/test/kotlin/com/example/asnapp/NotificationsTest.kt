/*
 * Tests the Notifications tab, which lists posts from ana's groups that share a connector with her
 * profile, limited to the post types switched on in NotificationSettings. startWithPosts registers
 * ana with her connectors and lets bob join Surfers and create the given posts there. It then
 * launches on the tab. The UI tests check the feed, read state via the title's font weight, and
 * that settings persist. The last test calls buildNotifications directly to pin down the matching
 * rule.
 */
package com.example.asnapp

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.performClick
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.font.FontWeight
import com.example.asnapp.data.AccountVisibility
import com.example.asnapp.data.ApiClient
import com.example.asnapp.data.AppPrefs
import com.example.asnapp.data.NotificationSettings
import com.example.asnapp.data.Post
import com.example.asnapp.data.ReadTracker
import com.example.asnapp.data.UserProfile
import com.example.asnapp.ui.notifications.NotifItem
import com.example.asnapp.ui.notifications.buildNotifications
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** The Notifications tab: the matching feed, marking read, the per-type settings. */
class NotificationsTest : AppTest() {
    /** ana (surfing, cooking) in Surfers; bob joins and posts there; the app starts signed in as ana. */
    private fun startWithPosts(vararg posts: suspend () -> Unit) {
        register("ana", skills = listOf("Surfing"), interests = listOf("Cooking"))
        register("bob")
        signIn("ana")
        api { ApiClient.createGroup("Surfers", "Waves", "r1") }
        AppPrefs.selectedGroup = "Surfers"
        // bob must join Surfers before posting; each post lambda runs inside this block, as bob.
        asUser("bob") { ApiClient.toggleMyGroup("Surfers", true); posts.forEach { it() } }
        launch()
        click("Notifications")
    }

    /**
     * Returns the call unrun, so startWithPosts can run it later as bob.
     */
    private fun request(title: String, skills: List<String>): suspend () -> Unit =
        { ApiClient.createRequest(title, "Help", skills, emptyList(), emptyList(), emptyList(), "") }

    private fun event(title: String, interests: List<String>): suspend () -> Unit =
        { ApiClient.createEvent(title, "Fun", "Beach", "2030-01-01 10:00", null, null, emptyList(), emptyList(), emptyList(), interests) }

    private fun absent(value: String) = compose.onAllNodes(hasText(value)).assertCountEquals(0)

    private fun requestsSwitch() = node(isToggleable() and hasAnySibling(hasText("Requests")))

    /** The title's own Text (the clickable card merges its texts into one node). */
    private fun weight(title: String): FontWeight? {
        val layouts = mutableListOf<TextLayoutResult>()
        // The GetTextLayoutResult action fills the list with the title's layout; the font weight
        // read from its style shows read state, where Bold means unread and Normal means read.
        compose.onNode(hasText(title), useUnmergedTree = true).fetchSemanticsNode().config[SemanticsActions.GetTextLayoutResult].action!!(layouts)
        return layouts[0].layoutInput.style.fontWeight
    }

    @Test
    fun feedListsPostsSharingConnectorsOfTypesSwitchedOn() {
        // Turning giveaways off before launch keeps the giveaway below out of the feed.
        NotificationSettings.set("giveaway", false)
        // Created last, the posts that must not show would be at the top of the feed.
        startWithPosts(
            request("Board repair", listOf("surfing")), event("Beach party", listOf("Cooking", "Surfing")),
            request("Fix my roof", listOf("Carpentry")),
            { ApiClient.createGiveaway("Free board", "", "Shop", null, null, listOf("Surfing"), emptyList(), emptyList(), emptyList()) },
        )
        // The post's "surfing" matches ana's "Surfing" whatever the case, and the match is listed
        // in the post's own spelling.
        text("Board repair"); text("request · Surfers"); text("Matches: surfing")
        text("Beach party"); text("Fun"); text("Matches: Cooking, Surfing")
        // "Fix my roof" shares no connector, and "Free board" matches but is a giveaway, which is
        // switched off.
        absent("Fix my roof"); absent("Free board")
    }

    @Test
    fun tappingANotificationMarksItRead() {
        startWithPosts(request("Board repair", listOf("Surfing")))
        val id = api { ApiClient.fetchAllPosts("Surfers") }.single().id
        text("Board repair")
        assertEquals(FontWeight.Bold, weight("Board repair"))
        click("Board repair")
        compose.waitUntil(10_000) { weight("Board repair") == FontWeight.Normal }
        // Tapping a notification records it in ReadTracker under the key "notif:" plus the post
        // id.
        assertTrue(ReadTracker.isRead("notif:$id"))
    }

    @Test
    fun typeSwitchedOffLeavesTheFeedAndStaysOffAfterARestart() {
        startWithPosts(request("Board repair", listOf("Surfing")), event("Beach party", listOf("Cooking")))
        text("Board repair")
        click("Settings")
        requestsSwitch().assertIsOn().performClick()
        requestsSwitch().assertIsOff()
        click("Feed")
        gone("Board repair")
        text("Beach party")
        // After a relaunch the switch is still off and the request stays out of the feed.
        launch()
        click("Notifications")
        text("Beach party")
        absent("Board repair")
        click("Settings")
        requestsSwitch().assertIsOff()
    }

    @Test
    fun matchingRuleIgnoresCaseListsEachSharedConnectorOnceAndSkipsTypesOff() {
        val me = UserProfile("u1", "ana", "Ana", "T", "Ana T", "", AccountVisibility.PUBLIC,
            listOf("Surfing"), emptyList(), listOf("knots"), listOf("cooking"))
        fun post(id: String, type: String, skills: List<String>, interests: List<String> = emptyList()) =
            Post(id, type, "T$id", "D$id", "u2", "Bob", "Surfers", "", skills = skills, resources = interests, interests = interests)
        val posts = listOf(
            post("1", "request", listOf("SURFING", "Knots", "Diving"), listOf("Cooking")),
            post("2", "event", listOf("surfing")),
            post("3", "thread", listOf("Diving"), listOf("Sailing")),
        )
        // Post 1 matches "SURFING", "Knots" and "Cooking" case-insensitively, in the post's
        // spelling. "Cooking" sits in both resources and interests but is listed once, and
        // "Diving" matches nothing. Post 2 is dropped by the type filter, and post 3 shares
        // nothing.
        assertEquals(
            listOf(NotifItem("1", "request", "Surfers", "T1", "D1", listOf("SURFING", "Knots", "Cooking"))),
            buildNotifications(posts, me) { it != "event" },
        )
        // With every type on, the event "surfing" post also matches.
        assertEquals(listOf("1", "2"), buildNotifications(posts, me) { true }.map { it.id })
    }
}
