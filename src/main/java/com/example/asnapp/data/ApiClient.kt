/*
 * Sends every server request through one private helper, call, which turns named parameters into a
 * JSON object, posts it on the IO dispatcher and returns the reply's data member or throws
 * ApiException. The public suspend functions name the call, pass their parameters and map the
 * returned JSONArray or JSONObject to the model classes with small private converters. The session
 * token is read from AppPrefs on each request, and signIn is the only place here that writes it.
 * init must run before baseUrl or any call is used, because prefs is lateinit. Post creation
 * always targets AppPrefs.selectedGroup.
 */
package com.example.asnapp.data

import android.content.Context
import android.content.SharedPreferences
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

/** A call the server answered with an error; message is the server's own text. */
class ApiException(message: String) : IOException(message)

/**
 * The backend's client: every call posts a JSON object to `<baseUrl>/api/<call>` with the session
 * token as a bearer header, and reads back `{"data": ...}`, or `{"error": "..."}` with an error
 * status, which it throws as [ApiException].
 */
object ApiClient {
    /**
     * Used whenever no base_url has been saved.
     */
    private const val DEFAULT_BASE_URL = "http://localhost:8080"
    /**
     * A preferences file apart from AppPrefs that holds only the base URL; reading it before init
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var prefs: SharedPreferences

    fun init(context: Context) {
        prefs = context.getSharedPreferences("asn_api", Context.MODE_PRIVATE)
    }

    /** The server's address: a setting, so that a run or a test points the app at its server. */
    var baseUrl: String
        get() = prefs.getString("base_url", null) ?: DEFAULT_BASE_URL
        set(value) = prefs.edit().putString("base_url", value.trimEnd('/')).apply()

    /**
     * Switches to Dispatchers.IO, so callers may use it from the main thread. Example:
     * call("toggleMyGroup", "groupName" to "Hilo", "add" to true) posts
     * {"groupName":"Hilo","add":true} to baseUrl/api/toggleMyGroup. The result is whatever data
     * holds, or null when the reply has no data member.
     */
    private suspend fun call(name: String, vararg params: Pair<String, Any?>): Any? = withContext(Dispatchers.IO) {
        val body = JSONObject()
        params.forEach { (k, v) -> body.put(k, json(v)) }
        // baseUrl is read on every call, so a changed setting applies from the next request.
        val conn = URL("$baseUrl/api/$name").openConnection() as HttpURLConnection
        try {
            conn.requestMethod = "POST"
            conn.doOutput = true
            // 15 seconds to connect and 30 to wait for the reply. A timeout surfaces as a plain
            // IOException, not an ApiException, which AuthViewModel's restore treats as an
            // unreachable server and keeps the token.
            conn.connectTimeout = 15_000
            conn.readTimeout = 30_000
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8")
            // With no saved token the header is left off, as it is before signIn or createAccount.
            AppPrefs.token?.let { conn.setRequestProperty("Authorization", "Bearer $it") }
            // Kotlin's toByteArray encodes in UTF-8, which matches the charset in the Content-Type
            // header.
            conn.outputStream.use { it.write(body.toString().toByteArray()) }
            // Any status outside 200–299 reads the error stream instead. That stream can be null,
            // and the text is then "".
            val ok = conn.responseCode in 200..299
            val text = (if (ok) conn.inputStream else conn.errorStream)?.use { it.readBytes().decodeToString() } ?: ""
            // A body that is not a JSON object gives null, which counts as a failure even with a
            // 2xx status.
            val reply = runCatching { JSONObject(text) }.getOrNull()
            // The message is the server's error string when present and not blank, else "Request
            // failed (code)". Examples: a 500 with an HTML page gives "Request failed (500)"; a
            // 401 with {"error":"Session expired"} gives "Session expired".
            if (!ok || reply == null) throw ApiException(reply?.optString("error")?.ifBlank { null } ?: "Request failed (${conn.responseCode})")
            reply.opt("data")
        } finally {
            // Runs after a return, a thrown ApiException and a timeout alike.
            conn.disconnect()
        }
    }

    /**
     * Converts values recursively into org.json values. null becomes JSONObject.NULL, so the key
     * is still sent; collections become arrays; map keys become strings through toString; enums
     * are sent by name (AccountVisibility.MEMBERS becomes "MEMBERS"); strings, numbers and
     * booleans are put as they are.
     */
    private fun json(v: Any?): Any? = when (v) {
        null -> JSONObject.NULL
        is Collection<*> -> JSONArray().apply { v.forEach { put(json(it)) } }
        is Map<*, *> -> JSONObject().apply { v.forEach { (k, x) -> put(k.toString(), json(x)) } }
        is Enum<*> -> v.name
        else -> v
    }

    /**
     * A missing array, for which optJSONArray gives null, becomes an empty list.
     */
    private fun JSONArray?.strings(): List<String> = if (this == null) emptyList() else List(length()) { getString(it) }
    /**
     * Anything other than a JSONArray, including null data, gives an empty list; an element that
     * is not an object makes getJSONObject throw JSONException.
     */
    private fun <T> Any?.list(map: (JSONObject) -> T): List<T> =
        (this as? JSONArray)?.let { a -> List(a.length()) { map(a.getJSONObject(it)) } } ?: emptyList()
    /**
     * isNull is true for both a missing key and a JSON null, so both map to null rather than to
     * whatever optString would return.
     */
    private fun JSONObject.str(key: String): String? = if (isNull(key)) null else optString(key)

    /**
     * id, type and title are required, and getString throws JSONException when one is absent,
     * which fails the whole list. The other fields fall back to "" or to empty collections, and
     * details keeps each key of the details object with its value read as a string.
     */
    private fun post(o: JSONObject) = Post(
        id = o.getString("id"),
        type = o.getString("type"),
        title = o.getString("title"),
        description = o.str("description"),
        creatorId = o.str("creatorId"),
        creatorName = o.str("creatorName"),
        groupName = o.optString("groupName"),
        createdAt = o.optString("createdAt"),
        details = o.optJSONObject("details")?.let { d -> d.keys().asSequence().associateWith { d.getString(it) } } ?: emptyMap(),
        options = o.optJSONArray("options").strings(),
        skills = o.optJSONArray("skills").strings(),
        resources = o.optJSONArray("resources").strings(),
        knowledge = o.optJSONArray("knowledge").strings(),
        interests = o.optJSONArray("interests").strings(),
    )

    /**
     * userId may be null. formattedName falls back to "", which hasDisplayIdentity treats as
     * having no identity.
     */
    private fun member(o: JSONObject) = GroupMemberSummary(o.getString("id"), o.str("userId"), o.optString("formattedName"))

    /**
     * memberCount stays null when the server sends null or leaves it out, while postCount falls
     * back to 0.
     */
    private fun myGroup(o: JSONObject) = MyGroup(
        groupName = o.getString("groupName"),
        description = o.optString("description"),
        creatorName = o.str("creatorName"),
        regionName = o.optString("regionName"),
        postCount = o.optInt("postCount"),
        memberCount = if (o.isNull("memberCount")) null else o.optInt("memberCount"),
        members = o.optJSONArray("members").list(::member),
        hasSplinterGroups = o.optBoolean("hasSplinterGroups"),
        useFront = o.optBoolean("useFront"),
    )

    /**
     * The arguments are positional, in ASNGroup's order: name, description, regionName, postCount,
     * isPrivate.
     */
    private fun group(o: JSONObject) =
        ASNGroup(o.getString("name"), o.optString("description"), o.optString("regionName"), o.optInt("postCount"), o.optBoolean("isPrivate"))

    /**
     * data must be a JSON object; a missing category becomes an empty list.
     */
    private fun suggestions(d: Any?) = (d as JSONObject).let {
        AISuggestions(
            it.optJSONArray("skills").strings(), it.optJSONArray("resources").strings(),
            it.optJSONArray("knowledge").strings(), it.optJSONArray("interests").strings()
        )
    }

    /**
     * A missing or unknown visibility makes valueOf throw, and the profile then falls back to
     * PUBLIC.
     */
    private fun profile(o: JSONObject) = UserProfile(
        id = o.getString("id"),
        username = o.getString("username"),
        firstName = o.optString("firstName"),
        lastName = o.optString("lastName"),
        name = o.optString("name"),
        email = o.optString("email"),
        visibility = runCatching { AccountVisibility.valueOf(o.optString("visibility")) }.getOrDefault(AccountVisibility.PUBLIC),
        skills = o.optJSONArray("skills").strings(),
        resources = o.optJSONArray("resources").strings(),
        knowledge = o.optJSONArray("knowledge").strings(),
        interests = o.optJSONArray("interests").strings(),
    )

    /**
     * The arguments are positional, in DirectMessageItem's order; isRead, likedByMe and likeCount
     * fall back to false, false and 0.
     */
    private fun message(o: JSONObject) = DirectMessageItem(
        o.getString("id"), o.getString("senderId"), o.getString("content"), o.optString("createdAt"),
        o.optBoolean("isRead"), o.optBoolean("likedByMe"), o.optInt("likeCount")
    )

    // ── Session and account ──────────────────────────────────────────
    /** Signs in and keeps the session token in AppPrefs. */
    suspend fun signIn(username: String, password: String): UserProfile {
        // Expects data shaped as {"token": ..., "user": {...}}. The token is stored before the
        // profile is built, so later calls, such as the group fetch in startSession, carry it.
        val d = call("signIn", "username" to username, "password" to password) as JSONObject
        AppPrefs.token = d.getString("token")
        return profile(d.getJSONObject("user"))
    }

    /**
     * Sends no parameters besides the bearer header, so the reply depends on the saved session.
     */
    suspend fun fetchProfile(): UserProfile = profile(call("fetchProfile") as JSONObject)

    suspend fun createAccount(
        username: String, password: String, firstName: String, lastName: String,
        skills: List<String>, resources: List<String>, knowledge: List<String>, interests: List<String>,
        confirmAge: Boolean,
    ) {
        // The reply's data is ignored; success means no exception. The four tag lists go out as
        // JSON arrays.
        call(
            "createAccount", "username" to username, "password" to password, "firstName" to firstName,
            "lastName" to lastName, "skills" to skills, "resources" to resources, "knowledge" to knowledge,
            "interests" to interests, "confirmAge" to confirmAge
        )
    }

    suspend fun updateAccount(
        username: String, name: String, email: String, password: String,
        skills: List<String>, resources: List<String>, knowledge: List<String>, interests: List<String>,
    ) {
        call(
            "updateAccount", "username" to username, "name" to name, "email" to email, "password" to password,
            "skills" to skills, "resources" to resources, "knowledge" to knowledge, "interests" to interests
        )
    }

    suspend fun changePassword(currentPassword: String, newPassword: String) {
        call("changePassword", "currentPassword" to currentPassword, "newPassword" to newPassword)
    }

    /**
     * The enum is sent by its constant name, through json.
     */
    suspend fun updateUserPrivacy(visibility: AccountVisibility) { call("updateUserPrivacy", "visibility" to visibility) }

    suspend fun deleteAccount(password: String) { call("deleteAccount", "password" to password) }

    suspend fun submitContact(name: String, email: String, message: String) {
        call("submitContact", "name" to name, "email" to email, "message" to message)
    }

    suspend fun submitSuggestion(title: String, body: String, category: String) {
        call("submitSuggestion", "title" to title, "body" to body, "category" to category)
    }

    suspend fun setUserBlocked(userId: String, blocked: Boolean) {
        call("setUserBlocked", "userId" to userId, "blocked" to blocked)
    }

    /**
     * Blocked users and search results use the same member shape as group members.
     */
    suspend fun fetchBlockedUsers(): List<GroupMemberSummary> = call("fetchBlockedUsers").list(::member)

    suspend fun searchUsers(query: String): List<GroupMemberSummary> = call("searchUsers", "query" to query).list(::member)

    // ── AI suggestions ───────────────────────────────────────────────
    suspend fun fetchAIProfileSuggestions(
        skills: String, resources: String, knowledge: String, interests: String, amounts: Map<String, Int>,
    ): AISuggestions = suggestions(
        call(
            "fetchAIProfileSuggestions", "skills" to skills, "resources" to resources,
            "knowledge" to knowledge, "interests" to interests, "amounts" to amounts
        )
    )

    /**
     * The profile variant sends amounts as a JSON object of counts per key; this one sends a
     * single amount and the list of requested types.
     */
    suspend fun fetchAIPostSuggestions(type: String, title: String, description: String, types: List<String>, amount: Int): AISuggestions =
        suggestions(
            call(
                "fetchAIPostSuggestions", "type" to type, "title" to title, "description" to description,
                "types" to types, "amount" to amount
            )
        )

    // ── Groups ───────────────────────────────────────────────────────
    suspend fun fetchMyGroups(): List<MyGroup> = call("fetchMyGroups").list(::myGroup)

    /**
     * fetchRegions and fetchMyGroups use the same list mapping, so a reply without an array yields
     * an empty list.
     */
    suspend fun fetchAllGroups(): List<ASNGroup> = call("fetchAllGroups").list(::group)

    /**
     * Both id and name are required for each region.
     */
    suspend fun fetchRegions(): List<GroupRegion> =
        call("fetchRegions").list { GroupRegion(it.getString("id"), it.getString("name")) }

    /** Adds the named group to the user's groups (add = true) or takes it out. */
    suspend fun toggleMyGroup(groupName: String, add: Boolean) {
        call("toggleMyGroup", "groupName" to groupName, "add" to add)
    }

    suspend fun createGroup(name: String, description: String, regionId: String) {
        call("createGroup", "name" to name, "description" to description, "regionId" to regionId)
    }

    /**
     * Uses the same createGroup call as the public variant and differs only by the added password
     * field.
     */
    suspend fun createPrivateGroup(name: String, description: String, password: String, regionId: String) {
        call("createGroup", "name" to name, "description" to description, "regionId" to regionId, "password" to password)
    }

    suspend fun signInToPrivateGroup(groupName: String, password: String) {
        call("signInToPrivateGroup", "groupName" to groupName, "password" to password)
    }

    // ── Posts: the create calls post into the selected group ─────────
    suspend fun fetchAllPosts(groupName: String): List<Post> = call("fetchAllPosts", "groupName" to groupName).list(::post)

    /**
     * Every post kind ends up here. The group is read from AppPrefs.selectedGroup at call time, so
     * an empty selection sends "". Details with null or blank values are dropped before sending:
     * an event whose endDate is null and endTime is "" sends only location and dateTime. options
     * defaults to empty and is sent as [] for every kind except voting.
     */
    private suspend fun createPost(
        type: String, title: String, description: String, details: Map<String, String?>,
        skills: List<String>, resources: List<String>, knowledge: List<String>, interests: List<String>,
        options: List<String> = emptyList(),
    ) {
        call(
            "createPost", "groupName" to AppPrefs.selectedGroup, "type" to type, "title" to title,
            "description" to description, "details" to details.filterValues { !it.isNullOrBlank() },
            "options" to options, "skills" to skills, "resources" to resources, "knowledge" to knowledge,
            "interests" to interests
        )
    }

    /**
     * notes travels as a detail, so a blank note is not sent at all.
     */
    suspend fun createRequest(
        title: String, description: String, skills: List<String>, resources: List<String>,
        knowledge: List<String>, interests: List<String>, notes: String,
    ) = createPost("request", title, description, mapOf("notes" to notes), skills, resources, knowledge, interests)

    suspend fun createCollaboration(
        title: String, description: String, benefitWho: String, skills: List<String>, resources: List<String>,
        knowledge: List<String>, interests: List<String>,
    ) = createPost("collaboration", title, description, mapOf("benefitWho" to benefitWho), skills, resources, knowledge, interests)

    /**
     * The end date and end time are optional and drop out of details when null or blank.
     */
    suspend fun createEvent(
        title: String, description: String, location: String, dateTime: String, endDate: String?, endTime: String?,
        skills: List<String>, resources: List<String>, knowledge: List<String>, interests: List<String>,
    ) = createPost(
        "event", title, description,
        mapOf("location" to location, "dateTime" to dateTime, "endDate" to endDate, "endTime" to endTime),
        skills, resources, knowledge, interests
    )

    suspend fun createGiveaway(
        title: String, description: String, pickUp: String, endDate: String?, endTime: String?,
        skills: List<String>, resources: List<String>, knowledge: List<String>, interests: List<String>,
    ) = createPost(
        "giveaway", title, description, mapOf("pickUp" to pickUp, "endDate" to endDate, "endTime" to endTime),
        skills, resources, knowledge, interests
    )

    /**
     * The only kind that passes options.
     */
    suspend fun createVotingBoard(
        title: String, description: String, options: List<String>, deadline: String,
        skills: List<String>, resources: List<String>, knowledge: List<String>, interests: List<String>,
    ) = createPost("voting", title, description, mapOf("deadline" to deadline), skills, resources, knowledge, interests, options)

    /**
     * The opening message is sent as a detail of the post, not through the direct-message calls.
     */
    suspend fun createMessageThread(
        title: String, description: String, openingMessage: String,
        skills: List<String>, resources: List<String>, knowledge: List<String>, interests: List<String>,
    ) = createPost("thread", title, description, mapOf("openingMessage" to openingMessage), skills, resources, knowledge, interests)

    /** type is the create calls' name for the kind (CreateType.raw). */
    suspend fun deletePost(id: String, type: String) { call("deletePost", "id" to id, "type" to type) }

    // ── Direct messages ──────────────────────────────────────────────
    suspend fun fetchDirectConversations(): List<DirectConversation> = call("fetchDirectConversations").list {
        // conversationId and displayName are required; preview falls back to "".
        DirectConversation(it.getString("conversationId"), it.getString("displayName"), it.optString("preview"))
    }

    /**
     * Each element goes through the same converter as the delete and like replies.
     */
    suspend fun fetchDirectMessages(conversationId: String): List<DirectMessageItem> =
        call("fetchDirectMessages", "conversationId" to conversationId).list(::message)

    /** Starts a conversation with the user by sending its first message; returns its id. */
    suspend fun startDirectConversation(userId: String, text: String): String =
        sendDirectMessage(conversationId = null, text = text, recipientId = userId)

    /** Sends into the conversation, or, without one, to the recipient; returns the conversation id. */
    suspend fun sendDirectMessage(conversationId: String?, text: String, recipientId: String? = null): String =
        (call("sendDirectMessage", "conversationId" to conversationId, "recipientId" to recipientId, "text" to text) as JSONObject)
            .getString("conversationId")

    /** Deletes one of the user's messages; returns the conversation's messages. */
    suspend fun deleteDirectMessage(messageId: String): List<DirectMessageItem> =
        call("deleteDirectMessage", "messageId" to messageId).list(::message)

    /** Likes the message, or takes the like back; returns the conversation's messages. */
    suspend fun toggleDirectMessageLike(messageId: String): List<DirectMessageItem> =
        call("toggleDirectMessageLike", "messageId" to messageId).list(::message)

    /**
     * The reply's data is ignored; success means no exception.
     */
    suspend fun deleteDirectConversation(conversationId: String) {
        call("deleteDirectConversation", "conversationId" to conversationId)
    }
}
