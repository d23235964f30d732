/*
 * Drives the create-post screen through the shared AppTest helpers and checks both what the UI
 * shows and what the backend stored. The first test posts one of each of the six kinds in a single
 * signed-in session. For each kind it fills that kind's fields in order, asserting that Post stays
 * disabled until the last field is filled. The second test switches kinds on one open form to
 * probe the enable rule. Each helper scrolls its node into view before acting, so fields further
 * down the form can be reached.
 */
package com.example.asnapp

import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import com.example.asnapp.data.ApiClient
import org.junit.Assert.assertEquals
import org.junit.Test

/** The create-post screen: the six kinds, connectors and AI suggestions, and when Post is enabled. */
class CreatePostTest : AppTest() {
    private fun tap(value: String) = text(value).performScrollTo().performClick()
    /**
     * Matches only a node that both shows the label and accepts text, so a plain Text with the
     * same words is never edited, and replaces whatever the field held.
     */
    private fun fill(label: String, value: String) =
        node(hasText(label) and hasSetTextAction()).performScrollTo().edit { performTextReplacement(value) }
    /**
     * Brings the POST TYPE heading into view first, so the kind chip beneath it can be found
     * before tapping it.
     */
    private fun pick(kind: String) { text("POST TYPE").performScrollTo(); tap(kind) }
    private fun postButton(kind: String) = text("Post $kind")

    @Test
    fun eachKindIsPostedWithConnectorsAndShowsInTheFeed() {
        startSignedIn()
        text("Surfers")
        listOf(
            "Service Request" to listOf("Title", "Description"),
            "Collaboration" to listOf("Title", "Description"),
            "Event" to listOf("Title", "Description"),
            "Giveaway" to listOf("Item being given away", "Description"),
            "Voting Board" to listOf("Voting Board Title", "Option 1", "Option 2"),
            "Message Thread" to listOf("Thread Title"),
        ).forEach { (kind, fields) ->
            clickIcon("New post")
            pick(kind)
            // Post is asserted disabled before each field is filled, which proves every listed
            // field is required. The first field gets "My <kind>", the title checked in the feed
            // below. The rest get "Reef cleanup", which gives the Voting Board its two options.
            fields.forEachIndexed { i, label -> postButton(kind).assertIsNotEnabled(); fill(label, if (i == 0) "My $kind" else "Reef cleanup") }
            // The extra option stays blank, and the stored board still has exactly the two filled
            // options, so blank options are dropped.
            if (kind == "Voting Board") tap("Add Option") // left blank, so not posted
            if (kind == "Service Request") {
                tap("Add Skills"); type("Add a tag", "diving"); click("Add"); click("Done")
                // Generate then Apply replaces the connectors with the manual tag followed by
                // words from the kind name and the description, as the next line shows.
                tap("AI Assist — Suggest Connectors"); click("Generate"); text("Suggested Connectors"); click("Apply")
                text("diving, service, request, reef, cleanup")
            }
            postButton(kind).assertIsEnabled().performScrollTo().performClick()
            text("My $kind")
        }
        text("Most Recent Posts (6)")
        val posts = api { ApiClient.fetchAllPosts("Surfers") }
        // The server lists posts newest first, so the order is the reverse of creation, and the
        // type values are the backend names, such as "collaborations".
        assertEquals(listOf("thread", "voting", "giveaway", "event", "collaborations", "request"), posts.map { it.type })
        assertEquals(listOf("Reef cleanup", "Reef cleanup"), posts[1].options)
        // The request (last, at index 5) keeps the manual tag "diving" in skills, while interests
        // receive only the suggested words.
        assertEquals(listOf("diving", "service", "request", "reef", "cleanup"), posts[5].skills)
        assertEquals(listOf("service", "request", "reef", "cleanup"), posts[5].interests)
    }

    @Test
    fun postIsEnabledOnlyWhenTheKindsRequiredFieldsAreFilled() {
        startSignedIn()
        clickIcon("New post")
        fill("Title", "Hike")
        // Service Request is the kind selected when the form opens, and a title alone does not
        // enable it.
        postButton("Service Request").assertIsNotEnabled() // needs a description
        // Switching kind keeps the typed title, which is all a Message Thread needs.
        pick("Message Thread"); postButton("Message Thread").assertIsEnabled() // a title is enough
        // The form's only toggleable control makes a first message required, and a lone space does
        // not satisfy it.
        node(isToggleable()).performScrollTo().performClick(); postButton("Message Thread").assertIsNotEnabled()
        fill("First message", " "); postButton("Message Thread").assertIsNotEnabled()
        fill("First message", "Who's in?"); postButton("Message Thread").assertIsEnabled()
        // A blank second option leaves only one usable option.
        pick("Voting Board"); fill("Option 1", "Yes"); fill("Option 2", " ")
        postButton("Voting Board").assertIsNotEnabled() // two non-blank options
        tap("Add Option"); fill("Option 3", "No"); postButton("Voting Board").assertIsEnabled()
        // Event reuses the title "Hike" from earlier and becomes enabled once a description is
        // added; the next line shows a blank title disables it again.
        pick("Event"); fill("Description", "Trail"); postButton("Event").assertIsEnabled()
        fill("Title", " "); postButton("Event").assertIsNotEnabled()
    }
}
