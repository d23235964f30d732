/*
 * Exercises the Groups tab against a backend seeded through ApiClient, with each user's calls made
 * before the app launches. setUp builds a fixed world: bob's public Hikers with one post and his
 * private Secret, plus ana's own Surfers. It can also let ana join groups first, so the order the
 * server returns is known. Rows are found as clickable nodes whose text contains " posts", which
 * reads My Groups and All Groups as one top-to-bottom list. Because the lists load asynchronously,
 * the list checks poll through awaitEquals.
 */
package com.example.asnapp

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasParent
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performClick
import com.example.asnapp.data.ApiClient
import com.example.asnapp.data.AppPrefs
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.annotation.Config

/** The Groups tab: both lists, adding, selecting, info, creating, private groups. */
@Config(qualifiers = "h1000dp")
class GroupsTest : AppTest() {
    /** bob's Hikers (Maui, one post) and private Secret (password "pw"); ana's Surfers; ana on the Groups tab. */
    private fun setUp(anaJoins: suspend () -> Unit = {}) {
        // bob creates his groups and post before ana exists, so ana's own group is the only one
        // she starts as a member of.
        register("bob")
        asUser("bob") {
            ApiClient.createGroup("Hikers", "Trails", "r2")
            ApiClient.createPrivateGroup("Secret", "Hush", "pw", "r3")
            // createRequest takes no group argument, so the group it posts into is chosen by
            // setting AppPrefs.selectedGroup around the call. Clearing it afterwards lets ana
            // start with nothing selected.
            AppPrefs.selectedGroup = "Hikers"
            ApiClient.createRequest("Trail day", "Clear the path", emptyList(), emptyList(), emptyList(), emptyList(), "")
            AppPrefs.selectedGroup = ""
        }
        register("ana")
        signIn("ana")
        // anaJoins runs before ana creates Surfers, so any group she joins there is listed by the
        // server ahead of her own.
        api { anaJoins(); ApiClient.createGroup("Surfers", "Waves and friends", "r1") }
        launch()
        click("Groups")
        text("ALL GROUPS")
    }

    /** The names of the group rows, top to bottom. */
    private fun rows(): List<String> = compose.onAllNodes(hasText(" posts", substring = true) and hasClickAction())
        .fetchSemanticsNodes().map { it.config[SemanticsProperties.Text][0].text }

    /**
     * The timeout from waitUntil is swallowed, so a mismatch fails in assertEquals and shows the
     * expected and actual values instead of a bare timeout.
     */
    private fun <T> awaitEquals(expected: T, actual: () -> T) {
        runCatching { compose.waitUntil(10_000) { actual() == expected } }
        assertEquals(expected, actual())
    }

    private fun awaitRows(vararg names: String) = awaitEquals(names.toList(), ::rows)

    private fun row(name: String) = node(hasText(name) and hasText(" posts", substring = true))
    /**
     * Finds an icon by its description inside the row that shows the group name; the row itself is
     * matched only through that parent.
     */
    private fun rowIcon(description: String, name: String) = node(hasContentDescription(description) and hasParent(hasText(name)))
    private fun count(description: String) = compose.onAllNodes(hasContentDescription(description)).fetchSemanticsNodes().size
    /**
     * Reads the first Text of each node marked "Selected", giving one entry per selected row in
     * each list.
     */
    private fun selected() = compose.onAllNodes(hasContentDescription("Selected")).fetchSemanticsNodes()
        .map { it.config[SemanticsProperties.Text][0].text }
    /**
     * Reads membership from the server rather than from the UI.
     */
    private fun myGroups() = api { ApiClient.fetchMyGroups() }.map { it.groupName }

    @Test
    fun showsMyGroupsAboveAllGroups() {
        setUp()
        text("MY GROUPS")
        // Surfers appears in My Groups and again in All Groups, so it is listed twice, while
        // Hikers and Secret appear only once.
        awaitRows("Surfers", "Hikers", "Secret", "Surfers")
        text("Maui · 1 posts")
        node(hasText("Surfers") and hasText("Member"))
        // Only Hikers and Secret offer the add icon; Surfers, ana's own group, does not.
        assertEquals(2, count("Add to My Groups"))
    }

    @Test
    fun addsAGroupToMyGroups() {
        setUp()
        rowIcon("Add to My Groups", "Hikers").performClick()
        node(hasText("Hikers") and hasText("Member"))
        // Hikers now shows in both lists. The UI keeps Surfers first in My Groups, while the
        // server returns the names as Hikers, Surfers.
        awaitRows("Surfers", "Hikers", "Hikers", "Secret", "Surfers")
        assertEquals(listOf("Hikers", "Surfers"), myGroups())
    }

    @Test
    fun selectingAGroupOpensHomeWithItsFeed() {
        setUp()
        // Tapping a public row selects it and switches to Home, whose title and the group's post
        // then show.
        row("Hikers").performClick()
        text("Aloha Service Network")
        text("Trail day")
        assertEquals("Hikers", AppPrefs.selectedGroup)
    }

    @Test
    fun infoShowsRegionAndMembersOfMyGroupsOnly() {
        setUp()
        // Info on a group ana belongs to shows its region and member list.
        rowIcon("Group info", "Surfers").performClick()
        text("Region: Oahu")
        text("• Ana Tester")
        click("Close")
        gone("Region: Oahu")
        rowIcon("Group info", "Hikers").performClick()
        // For Hikers, which ana has not joined, "Trails" shows twice: once in the row and once in
        // the dialog. No region line appears.
        compose.waitUntil(10_000) { compose.onAllNodes(hasText("Trails")).fetchSemanticsNodes().size == 2 }
        assertEquals(0, compose.onAllNodes(hasText("Region:", substring = true)).fetchSemanticsNodes().size)
    }

    @Test
    fun createsAPublicAndAPrivateGroupInARegion() {
        register("ana")
        signIn("ana")
        launch()
        click("Groups")
        // Both lists start with their own empty hints.
        text("You haven't joined any groups yet. Add one from All Groups below.")
        text("No groups yet. Create one to get started.")
        clickIcon("Create Group")
        val create = node(hasText("Create") and hasClickAction())
        // Create is disabled while the name and description are empty.
        create.assertIsNotEnabled()
        type("Group name", "Divers")
        type("Description", "Reefs")
        create.assertIsEnabled()
        // The region starts on Oahu, and the region list opens from it; the second group keeps
        // this default, as the final assertion shows.
        click("Oahu")
        click("Maui")
        create.performClick()
        awaitRows("Divers", "Divers")
        text("Maui · 0 posts")
        // With no group selected, the first one created is selected.
        awaitEquals(listOf("Divers", "Divers"), ::selected)
        assertEquals("Divers", AppPrefs.selectedGroup)

        clickIcon("Create Group")
        type("Group name", "Secret")
        click("Private group")
        // A private group also needs its password before Create is enabled.
        node(hasText("Create") and hasClickAction()).assertIsNotEnabled()
        type("Group password", "pw")
        click("Create")
        awaitRows("Divers", "Secret", "Divers", "Secret")
        val all = api { ApiClient.fetchAllGroups() }.associateBy { it.name }
        assertEquals(listOf(false, true), listOf(all["Divers"]!!.isPrivate, all["Secret"]!!.isPrivate))
        assertEquals("Oahu", all["Secret"]!!.regionName)
    }

    /**
     * Tapping a private group ana has not joined asks for its password instead of opening it. The
     * right password both joins the group and selects it.
     */
    @Test
    fun entersAPrivateGroupWithItsPassword() {
        setUp()
        row("Secret").performClick()
        text("Secret is private. Enter its password to join.")
        type("Group password", "pw")
        click("Enter")
        text("Aloha Service Network")
        text("No posts in this group yet")
        assertEquals("Secret", AppPrefs.selectedGroup)
        assertEquals(listOf("Secret", "Surfers"), myGroups())
    }

    @Test
    fun wrongGroupPasswordIsRefusedAndNothingChanges() {
        setUp()
        row("Secret").performClick()
        type("Group password", "nope")
        click("Enter")
        // A wrong password leaves the selection on Surfers, the group selected at launch, and adds
        // no membership.
        text("Incorrect group password.")
        assertEquals("Surfers", AppPrefs.selectedGroup)
        assertEquals(listOf("Surfers"), myGroups())
        click("Cancel")
        gone("Incorrect group password.")
        text("ALL GROUPS")
        awaitRows("Surfers", "Hikers", "Secret", "Surfers")
        awaitEquals(listOf("Surfers", "Surfers"), ::selected)
    }

    @Test
    fun membershipAndSelectionRules() {
        // ana joins Hikers and Secret before creating Surfers: the server lists them first.
        setUp { ApiClient.toggleMyGroup("Hikers", true); ApiClient.signInToPrivateGroup("Secret", "pw") }
        // Her own group comes first and, with none selected, is the one selected.
        awaitRows("Surfers", "Hikers", "Secret", "Hikers", "Secret", "Surfers")
        awaitEquals(listOf("Surfers", "Surfers"), ::selected)
        assertEquals(0, count("Add to My Groups"))
        assertEquals(3, compose.onAllNodes(hasText("Member")).fetchSemanticsNodes().size)
        // A private group she belongs to opens without its password.
        compose.onAllNodes(hasText("Secret") and hasClickAction())[1].performClick()
        text("Aloha Service Network")
        assertEquals("Secret", AppPrefs.selectedGroup)
        click("Groups")
        awaitRows("Surfers", "Hikers", "Secret", "Hikers", "Secret", "Surfers")
        // Returning to Groups shows the new selection in both lists.
        awaitEquals(listOf("Secret", "Secret"), ::selected)
        row("Hikers").performClick()
        text("Aloha Service Network")
        assertEquals("Hikers", AppPrefs.selectedGroup)
    }
}
