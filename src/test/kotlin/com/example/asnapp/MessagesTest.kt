/*
 * Tests the Messages tab with two users, ana and bo, who share the group Surfers. users() sets
 * that up, and chat() seeds a conversation through ApiClient before the app launches. Tests then
 * act in the UI as ana while checking the server's view as bo through asUser. They cover the
 * conversation list, user search, group member lists, sending, a send the server refuses, read
 * ticks, likes, deleting messages, and deleting whole conversations.
 */
package com.example.asnapp

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.getUnclippedBoundsInRoot
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import com.example.asnapp.data.ApiClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** The Messages tab: conversations, user search, group members, threads, likes, read ticks, deletes. */
class MessagesTest : AppTest() {
    /** ana (signed in) and bo share the group Surfers. Returns bo's user id. */
    private fun users(): String {
        // bo must exist before ana creates Surfers so he can join it; ana stays signed in
        // afterwards.
        register("bo"); register("ana"); signIn("ana")
        api { ApiClient.createGroup("Surfers", "Waves", "r1") }
        return asUser("bo") { ApiClient.toggleMyGroup("Surfers", true); ApiClient.fetchProfile().id }
    }

    /** ana's conversation with bo, ana's texts first, then bo's; returns its id. */
    private fun chat(mine: List<String>, his: List<String> = emptyList()): String {
        val bo = users()
        // The fold threads the conversation id through the sends. The first send passes null with
        // bo's id and starts the conversation, and each call returns the id used by the next. For
        // example, ["Oops", "Keep"] goes from "" to null to the id, then sends "Keep" into that
        // id.
        val cid = mine.fold("") { c, t -> api { ApiClient.sendDirectMessage(c.ifEmpty { null }, t, bo) } }
        // bo replies into the existing conversation without naming a recipient.
        his.forEach { t -> asUser("bo") { ApiClient.sendDirectMessage(cid, t) } }
        return cid
    }

    private fun openMessages() { launch(); click("Messages") }
    private fun count(description: String) = compose.onAllNodes(hasContentDescription(description)).fetchSemanticsNodes().size
    /**
     * Long-pressing a node opens its menu or its delete prompt.
     */
    private fun longPress(value: String) = text(value).performTouchInput { longClick() }
    private fun search(value: String) = node(hasSetTextAction()).edit { performTextReplacement(value) }

    @Test
    fun conversationListShowsEmptyHintThenTheChatWithItsPreview() {
        users()
        openMessages()
        // Before any message, the list shows the hint pointing to group members.
        text("No direct conversations yet - create one from group members below.")
        val ana = api { ApiClient.fetchProfile().id }
        asUser("bo") { ApiClient.sendDirectMessage(null, "Hi ana", ana) }
        // Leaving the tab and coming back reloads the list, so bo's new conversation appears with
        // its preview.
        click("Home"); click("Messages")
        text("Bo Tester"); text("Hi ana")
    }

    @Test
    fun searchHintsAtOneCharacterAndFindsUsersFromTwo() {
        users()
        openMessages()
        search("b")
        text("Type at least 2 characters to search users.")
        search("bo")
        text("Bo Tester")
        gone("Type at least 2 characters to search users.")
    }

    @Test
    fun searchRulesTrimClearAndShowNoHintWhenEmpty() {
        users()
        openMessages()
        // The query is trimmed, so " b " counts as one character and still shows the hint.
        search(" b ")
        text("Type at least 2 characters to search users.")
        search("bo"); text("Bo Tester")
        // Shortening the query drops the old results.
        search("b"); gone("Bo Tester")
        text("Type at least 2 characters to search users.")
        // An empty query shows no hint at all.
        search(""); gone("Type at least 2 characters to search users.")
    }

    @Test
    fun expandingAGroupListsItsOtherMembers() {
        users()
        openMessages()
        scrollTo("Surfers")
        click("Surfers")
        text("Bo Tester")
        // The expanded group lists its other members only, never ana herself.
        assertEquals(0, compose.onAllNodes(hasText("Ana Tester")).fetchSemanticsNodes().size)
        click("Surfers")
        gone("Bo Tester")
    }

    @Test
    fun startingAChatWithAMemberAndSendingCreatesTheConversation() {
        users()
        openMessages()
        scrollTo("Surfers")
        click("Surfers"); click("Bo Tester")
        // Opening a member gives an empty chat; the conversation exists only after the first send.
        text("Send a message to start the conversation.")
        type("Message…", "Hello bo"); clickIcon("Send")
        text("Hello bo")
        type("Message…", "Still there?"); clickIcon("Send")
        text("Still there?")
        // The bubble's text sits above its date row with the tick, not on top of it.
        val tick = compose.onAllNodes(hasContentDescription("Sent"), useUnmergedTree = true)[0].getUnclippedBoundsInRoot()
        // The message text must end at or above the top of the "Sent" tick, so the text does not
        // overlap the date row.
        assertTrue(compose.onNode(hasText("Hello bo"), useUnmergedTree = true).getUnclippedBoundsInRoot().bottom <= tick.top)
        val c = asUser("bo") { ApiClient.fetchDirectConversations() }.single()
        // The preview is the latest message, as seen from bo's side.
        assertEquals("Still there?", c.preview)
        assertEquals(2, asUser("bo") { ApiClient.fetchDirectMessages(c.conversationId) }.size)
    }

    @Test
    fun aMessageTheServerRefusesIsGivenBackToTheDraft() {
        val cid = chat(listOf("Hello bo"))
        val ana = api { ApiClient.fetchProfile().id }
        // bo blocks ana, so the server refuses her next message.
        asUser("bo") { ApiClient.setUserBlocked(ana, true) }
        openMessages()
        click("Bo Tester")
        type("Message…", "Still there?"); clickIcon("Send")
        // The refused text goes back into the input field, and the server still holds only the
        // first message.
        node(hasSetTextAction() and hasText("Still there?"))
        assertEquals(listOf("Hello bo"), api { ApiClient.fetchDirectMessages(cid) }.map { it.content })
    }

    @Test
    fun reopenedChatShowsBothSidesAndSentTurnsSeenOnceTheOtherSideReads() {
        val cid = chat(listOf("Hello bo"), listOf("Hi ana"))
        openMessages()
        click("Bo Tester")
        text("Hello bo"); text("Hi ana"); node(hasContentDescription("Sent"))
        // bo fetching the messages marks them read; reopening the chat on ana's side refreshes the
        // tick from Sent to Seen.
        asUser("bo") { ApiClient.fetchDirectMessages(cid) }
        clickIcon("Back"); click("Bo Tester")
        node(hasContentDescription("Seen"))
        assertEquals(0, count("Sent"))
    }

    @Test
    fun readTicksShowOnlyOnOwnMessagesAndOnlyForWhatTheOtherSideFetched() {
        val cid = chat(listOf("One"))
        asUser("bo") { ApiClient.fetchDirectMessages(cid) }
        api { ApiClient.sendDirectMessage(cid, "Two") }
        asUser("bo") { ApiClient.sendDirectMessage(cid, "Three") }
        openMessages()
        click("Bo Tester")
        // ana's own fetch leaves "Two" unread; bo's "Three" has no tick.
        node(hasText("One") and hasContentDescription("Seen"))
        scrollTo("Two"); node(hasText("Two") and hasContentDescription("Sent"))
        // bo's message carries no content description, so it has no tick of any kind.
        scrollTo("Three"); node(hasText("Three") and SemanticsMatcher.keyNotDefined(SemanticsProperties.ContentDescription))
    }

    @Test
    fun likingAMessageShowsTheMarkerAndTheMenuOffersUnlike() {
        users()
        val ana = api { ApiClient.fetchProfile().id }
        val cid = asUser("bo") { ApiClient.sendDirectMessage(null, "Hi ana", ana) }
        openMessages()
        click("Bo Tester")
        longPress("Hi ana")
        text("Like")
        // Only the sender may delete a message.
        assertEquals(0, compose.onAllNodes(hasText("İletiyi sil")).fetchSemanticsNodes().size)
        click("Like")
        node(hasContentDescription("Liked"))
        // The like is stored on the server, where bo sees a count of 1.
        assertEquals(1, asUser("bo") { ApiClient.fetchDirectMessages(cid) }.single().likeCount)
        longPress("Hi ana")
        text("Unlike")
    }

    @Test
    fun deletingOwnMessagesByMenuAndInlineLeavesTheOthers() {
        val cid = chat(listOf("Oops", "Keep"), listOf("From bo"))
        openMessages()
        click("Bo Tester")
        longPress("Oops")
        // The menu item "İletiyi sil" removes "Oops". The inline Delete then removes "Keep", the
        // only other message of ana's.
        click("İletiyi sil")
        gone("Oops")
        click("Delete")
        gone("Keep")
        text("From bo")
        // bo's message offers no Delete.
        gone("Delete")
        // Deleted messages are gone for bo too, leaving only his own.
        assertEquals(listOf("From bo"), asUser("bo") { ApiClient.fetchDirectMessages(cid) }.map { it.content })
    }

    @Test
    fun longPressingAConversationAsksAndDeletesItOnConfirm() {
        chat(listOf("Hello bo"))
        openMessages()
        longPress("Bo Tester")
        text("Delete conversation?")
        click("Cancel")
        gone("Delete conversation?")
        longPress("Bo Tester")
        // Confirming deletes the conversation only for ana; bo still has his copy.
        click("Delete")
        gone("Bo Tester")
        assertTrue(api { ApiClient.fetchDirectConversations() }.isEmpty())
        assertEquals(1, asUser("bo") { ApiClient.fetchDirectConversations() }.size)
    }
}
