/*
 * Covers the home feed for a group seeded before launch. setUp registers users and creates the
 * group as its owner without launching, so tests can add posts through ApiClient first. bosPosts
 * adds one post of each kind as bo, which needs bo to have been registered by setUp(owner = "bo").
 * Filters are chosen from the Filter icon's menu, and the header then shows the filter's name with
 * its post count. The later tests check that only the author is offered delete, how refusals show,
 * and that backendPostType maps feed type names to the create names.
 */
package com.example.asnapp

import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasParent
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import com.example.asnapp.data.ApiClient
import com.example.asnapp.data.ApiException
import com.example.asnapp.data.AppPrefs
import com.example.asnapp.ui.account.backendPostType
import com.example.asnapp.ui.post.CreateType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test

/** The home feed: filters, search, read and liked state, the group icons, post detail and delete. */
class HomeFeedTest : AppTest() {
    private val none = emptyList<String>()

    /** Signs ana in with [group] (made by [owner]) selected, without launching. */
    private fun setUp(owner: String = "ana", group: String = "Surfers") {
        // The owner is registered only when it is someone other than ana, so ana is never
        // registered twice.
        register("ana"); if (owner != "ana") register(owner)
        signIn("ana")
        asUser(owner) { ApiClient.createGroup(group, "Deep blue", "r1") }
        // Selecting the group in prefs before launch makes the app open straight onto its feed.
        AppPrefs.selectedGroup = group
    }

    /** One post of each kind by bo in the selected group; the feed lists them newest first. */
    private fun bosPosts() = asUser("bo") {
        ApiClient.createRequest("Beach", "Clean-up day", none, none, none, none, "")
        ApiClient.createCollaboration("Reef survey", "Count fish", "Kids", none, none, none, none)
        ApiClient.createEvent("Luau night", "Music", "Hale", "Sat", null, null, none, none, none, none)
        ApiClient.createGiveaway("Free surfboard", "Old one", "Dock", null, null, none, none, none, none)
        ApiClient.createVotingBoard("Best break", "Pick", listOf("North", "South"), "", none, none, none, none)
        ApiClient.createMessageThread("Tide talk", "", "", none, none, none, none)
    }

    /**
     * Opens the filter menu and picks the option with that label.
     */
    private fun filter(label: String) { clickIcon("Filter"); click(label) }
    private fun delete() = text("Delete Post").performScrollTo().performClick()
    /**
     * Replaces the text in the screen's editable node, the search box.
     */
    private fun search(query: String) = node(hasSetTextAction()).edit { performTextReplacement(query) }

    @Test
    fun feedFiltersReadLikedRestartInfoAndAddGroup() {
        setUp(owner = "bo", group = "Divers"); bosPosts()
        launch()
        text("Most Recent Posts (6)")
        listOf(
            "Requests" to "Beach", "Collaborations" to "Reef survey", "Events" to "Luau night",
            "Giveaways" to "Free surfboard", "Voting" to "Best break", "Threads" to "Tide talk",
        ).forEach { (label, title) -> filter(label); text("$label (1)"); text(title) }
        filter("Unread"); text("Unread Posts (6)")
        // Opening a post marks it read, which drops the unread count from 6 to 5.
        click("Tide talk"); text("By Bo Tester"); clickIcon("Back")
        text("Unread Posts (5)")
        click("Mark All as Read"); text("All caught up! No unread posts.")
        filter("Liked"); text("No liked posts in this group yet. Heart a post to save it here.")
        filter("All")
        node(hasContentDescription("Like") and hasParent(hasText("Tide talk"))).performClick()
        filter("Liked"); text("Liked Posts (1)"); text("Tide talk")
        // Relaunching shows that both the Liked filter and the like itself are kept.
        launch()
        text("Liked Posts (1)"); text("Tide talk")

        clickIcon("Add to My Groups")
        // The add icon disappears once the membership is saved, and the server then confirms it.
        compose.waitUntil(10_000) { compose.onAllNodes(hasContentDescription("Add to My Groups")).fetchSemanticsNodes().isEmpty() }
        assertEquals(listOf("Divers"), api { ApiClient.fetchMyGroups() }.map { it.groupName })
        clickIcon("Group information")
        // "2 members" counts bo, who created the group, and ana, who just joined.
        text("Creator: Bo Tester"); text("Deep blue"); text("2 members"); text("• Ana Tester")
    }

    @Test
    fun searchMatchesAcrossFieldsWithinTheFilterAndHidingClearsIt() {
        setUp(owner = "bo", group = "Divers"); bosPosts()
        launch()
        clickIcon("Search")
        // Matching ignores case and can span fields: "BEACH" comes from the title and "clean-up"
        // from the description.
        search("BEACH clean-up"); text("Most Recent Posts (1)"); text("Beach") // title + description
        search("giveaway"); text("Most Recent Posts (1)"); text("Free surfboard") // type
        // Matching on the author name finds all six posts.
        search("bo tester"); text("Most Recent Posts (6)") // author
        filter("Events"); text("Events (1)")
        // Search applies within the active filter, so a giveaway word finds nothing under Events.
        search("surfboard"); text("No posts match your search")
        // Hiding the search clears the query and restores the filtered list.
        clickIcon("Search"); text("Events (1)"); text("Luau night")
    }

    @Test
    fun openOwnPostShowsItsFieldsAndDeletesIt() {
        setUp()
        api { ApiClient.createCollaboration("Reef survey", "Count fish", "Kids", listOf("diving"), none, none, none) }
        launch()
        click("Reef survey")
        text("Collaboration"); text("By Ana Tester"); text("Who Benefits: Kids"); text("Skills: diving")
        delete(); text("Delete this post?"); click("Delete")
        text("No posts in this group yet")
        assertTrue(api { ApiClient.fetchAllPosts("Surfers") }.isEmpty())
    }

    @Test
    fun deleteIsOfferedOnlyToTheAuthorAndRefusalsShow() {
        setUp(); register("bo")
        asUser("bo") { ApiClient.createRequest("Bo asks", "Help", none, none, none, none, "") }
        api { ApiClient.createRequest("Ana asks", "Help", none, none, none, none, "") }
        // The feed is newest first, so the first post is ana's, which was created after bo's.
        val (mine, bos) = api { ApiClient.fetchAllPosts("Surfers") }
        launch()
        click("Bo asks"); text("By Bo Tester")
        assertTrue(compose.onAllNodes(hasText("Delete Post")).fetchSemanticsNodes().isEmpty())
        // The server refuses the delete for anyone other than the author, with this message.
        val refused = assertThrows(ApiException::class.java) { api { ApiClient.deletePost(bos.id, "request") } }
        assertEquals("Only the author can delete this post.", refused.message)
        clickIcon("Back")
        // Own post already gone on the server: the error shows and the post stays open.
        click("Ana asks")
        // Deleting on the server first makes the UI delete fail with "Post not found.", and the
        // post stays open.
        api { ApiClient.deletePost(mine.id, "request") }
        delete(); click("Delete")
        text("Post not found."); text("Delete Post")
        // The delete call sends the create names.
        assertEquals(
            CreateType.entries.map { it.raw },
            listOf("request", "collaborations", "event", "giveaway", "voting", "thread").map(::backendPostType)
        )
    }
}
