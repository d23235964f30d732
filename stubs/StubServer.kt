/*
 * A stand-in for the app's backend, which can't be had here: JDK HttpServer, all state in memory.
 * It is NOT a canned-reply mock: each endpoint does the real work from its request (accounts,
 * sessions, groups, posts, direct messages, blocks), speaking the app ApiClient's protocol:
 * POST /api/<call> with a JSON body and `Authorization: Bearer <token>`; replies 200 {"data": ...}
 * or 4xx {"error": "<human message>"}. Tests start it in-process (port 0); main() runs it alone.
 */
package stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.net.InetAddress
import java.net.InetSocketAddress
import java.time.Instant
import java.util.UUID
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Each request goes through handle, which looks up the path's call name in the api table, parses
 * the body into a Call, maps the bearer token through sessions to a user, and refuses any call
 * outside OPEN_CALLS that has no user. Handlers run while holding a lock on the server object, so
 * the shared maps and lists change one call at a time. The same applies to seq, which numbers
 * user, post, conversation and message ids and orders conversations. A Fail becomes its own status
 * code, a JSONException becomes a 400 and any other exception a 500; a handler's result is
 * converted to JSON by json.
 */
private class Fail(val code: Int, message: String) : Exception(message)

private fun fail(code: Int, message: String): Nothing = throw Fail(code, message)

private val CATEGORIES = listOf("skills", "resources", "knowledge", "interests")
private val POST_TYPES = listOf("request", "collaboration", "event", "giveaway", "voting", "thread")
private val OPEN_CALLS = setOf("signIn", "createAccount", "fetchRegions", "fetchAIProfileSuggestions")
private val STOP_WORDS = setOf(
    "the", "and", "for", "with", "that", "this", "are", "was", "were", "you", "your", "our", "from", "have",
    "has", "will", "can", "not", "but", "all", "any", "into", "about", "who", "what", "when", "where", "how",
    "need", "want", "some", "they", "them", "their", "there", "here", "also", "just", "more", "very", "would",
)

private class User(val id: String, var username: String, var password: String, val firstName: String, val lastName: String) {
    var name = "$firstName $lastName".trim()
    var email = ""
    var visibility = "PUBLIC"
    var connectors: Map<String, List<String>> = emptyMap()
    val display get() = name.ifBlank { username }
}

private class Group(val name: String, val description: String, val regionId: String, val creatorId: String, val password: String) {
    val isPrivate get() = password.isNotBlank()
    val members = linkedSetOf<String>()
}

private class Post(
    val id: String, val type: String, val title: String, val description: String, val creatorId: String,
    val creatorName: String, val groupName: String, val details: JSONObject, val options: List<String>,
    val connectors: Map<String, List<String>>,
) {
    val createdAt = Instant.now().toString()
}

private class Conversation(val id: String, val a: String, val b: String) {
    val hiddenFor = mutableSetOf<String>()
    var lastActivity = 0
    fun other(me: String) = if (me == a) b else a
}

private class Message(val id: String, val conversationId: String, val senderId: String, val content: String) {
    val createdAt = Instant.now().toString()
    var isRead = false
    val likes = mutableSetOf<String>()
}

/** One request as a handler sees it: its parameters, its token and the signed-in user (checked before). */
private class Call(val p: JSONObject, val token: String?, val user: User?) {
    val me get() = user!!
    fun str(k: String): String = if (p.isNull(k)) "" else p.optString(k)
    fun list(k: String): List<String> = p.optJSONArray(k)?.let { a -> List(a.length()) { a.optString(it) } } ?: emptyList()
    fun bool(k: String) = p.optBoolean(k)
    fun connectors() = CATEGORIES.associateWith { list(it) }
}

private fun json(v: Any?): Any? = when (v) {
    null -> JSONObject.NULL
    is Map<*, *> -> JSONObject().apply { v.forEach { (k, x) -> put(k.toString(), json(x)) } }
    is Collection<*> -> JSONArray().apply { v.forEach { put(json(it)) } }
    else -> v
}

private fun summary(u: User) = mapOf("id" to u.id, "userId" to u.id, "formattedName" to u.display)

private fun profile(u: User) = mapOf(
    "id" to u.id, "username" to u.username, "firstName" to u.firstName, "lastName" to u.lastName,
    "name" to u.name, "email" to u.email, "visibility" to u.visibility,
) + u.connectors

private fun postJson(p: Post) = mapOf(
    "id" to p.id, "type" to p.type, "title" to p.title, "description" to p.description, "creatorId" to p.creatorId,
    "creatorName" to p.creatorName, "groupName" to p.groupName, "createdAt" to p.createdAt,
    "details" to p.details, "options" to p.options,
) + p.connectors

/** The create calls' type name to the feed's ("collaboration" is "collaborations" in the feed). */
private fun feedType(t: String) = if (t == "collaboration") "collaborations" else t

/** The AI stand-in's tags: lowercase words of 3+ letters of the text, de-duplicated, without stop words. */
private fun words(text: String) =
    Regex("\\p{L}{3,}").findAll(text.lowercase()).map { it.value }.filter { it !in STOP_WORDS }.distinct().toList()

class StubServer {
    private var server: HttpServer? = null
    private var pool: ExecutorService? = null
    private var seq = 0
    private val users = linkedMapOf<String, User>()
    private val sessions = mutableMapOf<String, String>()
    private val regions = linkedMapOf("r1" to "Oahu", "r2" to "Maui", "r3" to "Big Island", "r4" to "Kauai")
    private val groups = mutableListOf<Group>()
    private val posts = mutableListOf<Post>()
    private val conversations = linkedMapOf<String, Conversation>()
    private val messages = mutableListOf<Message>()
    private val blocks = mutableSetOf<Pair<String, String>>() // blocker id to blocked id
    private val contactList = mutableListOf<Map<String, String>>()
    private val suggestionList = mutableListOf<Map<String, String>>()

    /** Contact messages and suggestion-box entries received, for tests to inspect. */
    val contacts: List<Map<String, String>> get() = synchronized(this) { contactList.toList() }
    val suggestions: List<Map<String, String>> get() = synchronized(this) { suggestionList.toList() }

    private fun next(prefix: String) = "$prefix${++seq}"
    private fun taken(username: String, except: User?) = users.values.any { it !== except && it.username.equals(username, true) }
    private fun group(name: String) = groups.firstOrNull { it.name.equals(name.trim(), true) } ?: fail(404, "Group not found.")

    private fun Call.conversation(id: String) = (conversations[id] ?: fail(404, "Conversation not found."))
        .also { if (me.id != it.a && me.id != it.b) fail(403, "This conversation isn't yours.") }

    private fun Call.message(id: String) = messages.firstOrNull { it.id == id } ?: fail(404, "Message not found.")

    private fun Call.messagesOf(c: Conversation) = messages.filter { it.conversationId == c.id }.map {
        mapOf(
            "id" to it.id, "senderId" to it.senderId, "content" to it.content, "createdAt" to it.createdAt,
            "isRead" to it.isRead, "likedByMe" to (me.id in it.likes), "likeCount" to it.likes.size,
        )
    }

    private val api: Map<String, Call.() -> Any?> = mapOf(
        // ── Session and account
        "signIn" to {
            val u = users.values.firstOrNull { it.username.equals(str("username").trim(), true) && it.password == str("password") }
                ?: fail(401, "Invalid username or password.")
            val token = UUID.randomUUID().toString()
            sessions[token] = u.id
            mapOf("token" to token, "user" to profile(u))
        },
        "fetchProfile" to { profile(me) },
        "createAccount" to {
            val username = str("username").trim()
            if (username.isBlank() || str("password").isBlank()) fail(400, "Username and password are required.")
            if (!bool("confirmAge")) fail(400, "Please confirm your age.")
            if (taken(username, null)) fail(400, "Username is already taken.")
            val u = User(next("u"), username, str("password"), str("firstName").trim(), str("lastName").trim())
            u.connectors = connectors()
            users[u.id] = u
            null
        },
        "updateAccount" to {
            if (str("password") != me.password) fail(403, "Incorrect password.")
            val username = str("username").trim()
            if (username.isBlank()) fail(400, "Username is required.")
            if (taken(username, me)) fail(400, "Username is already taken.")
            me.username = username
            me.name = str("name").trim()
            me.email = str("email").trim()
            me.connectors = connectors()
            null
        },
        "changePassword" to {
            if (str("currentPassword") != me.password) fail(403, "Current password is incorrect.")
            if (str("newPassword").isBlank()) fail(400, "The new password can't be blank.")
            me.password = str("newPassword")
            null
        },
        "updateUserPrivacy" to {
            val v = str("visibility")
            if (v !in listOf("PUBLIC", "MEMBERS", "PRIVATE")) fail(400, "Unknown visibility.")
            me.visibility = v
            null
        },
        "deleteAccount" to {
            if (str("password") != me.password) fail(403, "Incorrect password.")
            val id = me.id
            users.remove(id)
            sessions.values.removeAll { it == id }
            groups.forEach { it.members.remove(id) }
            null
        },
        "submitContact" to {
            if (str("message").isBlank()) fail(400, "Please enter a message.")
            contactList += mapOf("userId" to me.id, "name" to str("name"), "email" to str("email"), "message" to str("message"))
            null
        },
        "submitSuggestion" to {
            if (str("title").isBlank()) fail(400, "Please enter a title.")
            suggestionList += mapOf("userId" to me.id, "title" to str("title"), "body" to str("body"), "category" to str("category"))
            null
        },
        "setUserBlocked" to {
            val id = str("userId")
            if (id !in users) fail(404, "User not found.")
            if (bool("blocked")) blocks += me.id to id else blocks -= me.id to id
            null
        },
        "fetchBlockedUsers" to { blocks.filter { it.first == me.id }.mapNotNull { users[it.second] }.map { summary(it) } },
        "searchUsers" to {
            val q = str("query").trim()
            if (q.length < 2) emptyList<Any>() else users.values.filter {
                it !== me && (me.id to it.id) !in blocks && (it.username.contains(q, true) || it.name.contains(q, true))
            }.map { summary(it) }
        },
        // ── AI suggestions: tags taken from the request's own words
        "fetchAIProfileSuggestions" to {
            val amounts = p.optJSONObject("amounts")
            CATEGORIES.associateWith { words(str(it)).take((amounts?.optInt(it) ?: 0).coerceAtLeast(0)) }
        },
        "fetchAIPostSuggestions" to {
            val w = words(str("title") + " " + str("description"))
            val types = list("types")
            CATEGORIES.associateWith { if (it in types) w.take(p.optInt("amount").coerceAtLeast(0)) else emptyList<String>() }
        },
        // ── Groups
        "fetchMyGroups" to {
            groups.filter { me.id in it.members }.map { g ->
                mapOf(
                    "groupName" to g.name, "description" to g.description, "creatorName" to users[g.creatorId]?.display,
                    "regionName" to regions[g.regionId], "postCount" to posts.count { it.groupName == g.name },
                    "memberCount" to g.members.size, "members" to g.members.mapNotNull { users[it] }.map { summary(it) },
                    "hasSplinterGroups" to false, "useFront" to (g.creatorId == me.id),
                )
            }
        },
        "fetchAllGroups" to {
            groups.map { g ->
                mapOf(
                    "name" to g.name, "description" to g.description, "regionName" to regions[g.regionId],
                    "postCount" to posts.count { it.groupName == g.name }, "isPrivate" to g.isPrivate,
                )
            }
        },
        "fetchRegions" to { regions.map { (id, name) -> mapOf("id" to id, "name" to name) } },
        "toggleMyGroup" to {
            val g = group(str("groupName"))
            if (!bool("add")) g.members -= me.id
            else if (g.isPrivate && me.id !in g.members) fail(403, "This group is private.")
            else g.members += me.id
            null
        },
        "createGroup" to {
            val name = str("name").trim()
            if (name.isBlank()) fail(400, "Please enter a group name.")
            if (groups.any { it.name.equals(name, true) }) fail(400, "A group with that name already exists.")
            if (str("regionId") !in regions) fail(400, "Unknown region.")
            groups += Group(name, str("description").trim(), str("regionId"), me.id, str("password")).apply { members += me.id }
            null
        },
        "signInToPrivateGroup" to {
            val g = group(str("groupName"))
            if (g.isPrivate && g.password != str("password")) fail(403, "Incorrect group password.")
            g.members += me.id
            null
        },
        // ── Posts
        "fetchAllPosts" to { group(str("groupName")).let { g -> posts.filter { it.groupName == g.name }.asReversed().map { postJson(it) } } },
        "createPost" to {
            if (str("groupName").isBlank()) fail(400, "No group selected.")
            val g = group(str("groupName"))
            if (str("type") !in POST_TYPES) fail(400, "Unknown post type.")
            if (str("title").isBlank()) fail(400, "Please enter a title.")
            posts += Post(
                next("p"), feedType(str("type")), str("title").trim(), str("description").trim(), me.id, me.display,
                g.name, p.optJSONObject("details") ?: JSONObject(), list("options"), connectors(),
            )
            null
        },
        "deletePost" to {
            val post = posts.firstOrNull { it.id == str("id") && it.type == feedType(str("type")) } ?: fail(404, "Post not found.")
            if (post.creatorId != me.id) fail(403, "Only the author can delete this post.")
            posts -= post
            null
        },
        // ── Direct messages
        "fetchDirectConversations" to {
            conversations.values.filter { (me.id == it.a || me.id == it.b) && me.id !in it.hiddenFor }
                .sortedByDescending { it.lastActivity }.map { c ->
                    mapOf(
                        "conversationId" to c.id, "displayName" to (users[c.other(me.id)]?.display ?: "Deleted user"),
                        "preview" to (messages.lastOrNull { it.conversationId == c.id }?.content ?: ""),
                    )
                }
        },
        "fetchDirectMessages" to {
            val c = conversation(str("conversationId"))
            messages.forEach { if (it.conversationId == c.id && it.senderId != me.id) it.isRead = true }
            messagesOf(c)
        },
        "sendDirectMessage" to {
            if (str("text").isBlank()) fail(400, "Please enter a message.")
            val existing = str("conversationId").takeIf { it.isNotBlank() }?.let { conversation(it) }
            val to = existing?.other(me.id) ?: users[str("recipientId")]?.id ?: fail(404, "User not found.")
            if (to == me.id) fail(400, "You can't message yourself.")
            if ((to to me.id) in blocks) fail(403, "This user isn't accepting your messages.")
            val c = existing ?: conversations.values.firstOrNull { setOf(it.a, it.b) == setOf(me.id, to) }
                ?: Conversation(next("c"), me.id, to).also { conversations[it.id] = it }
            messages += Message(next("m"), c.id, me.id, str("text"))
            c.lastActivity = seq
            c.hiddenFor.clear()
            mapOf("conversationId" to c.id)
        },
        "deleteDirectMessage" to {
            val m = message(str("messageId"))
            val c = conversation(m.conversationId)
            if (m.senderId != me.id) fail(403, "Only the sender can delete this message.")
            messages -= m
            messagesOf(c)
        },
        "toggleDirectMessageLike" to {
            val m = message(str("messageId"))
            val c = conversation(m.conversationId)
            if (!m.likes.remove(me.id)) m.likes += me.id
            messagesOf(c)
        },
        "deleteDirectConversation" to { conversation(str("conversationId")).hiddenFor += me.id; null },
    )

    private fun handle(ex: HttpExchange) {
        val (code, reply) = try {
            val path = ex.requestURI.path
            val name = path.removePrefix("/api/")
            val handler = api[name]?.takeIf { ex.requestMethod == "POST" && path.startsWith("/api/") } ?: fail(404, "Unknown call.")
            val text = ex.requestBody.readBytes().decodeToString()
            val params = if (text.isBlank()) JSONObject() else JSONObject(text)
            val token = ex.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")?.trim()
            synchronized(this) {
                val user = token?.let { sessions[it] }?.let { users[it] }
                if (user == null && name !in OPEN_CALLS) fail(401, "Not signed in.")
                200 to JSONObject().put("data", json(Call(params, token, user).handler()))
            }
        } catch (e: Fail) {
            e.code to JSONObject().put("error", e.message)
        } catch (e: JSONException) {
            400 to JSONObject().put("error", "Malformed request.")
        } catch (e: Exception) {
            500 to JSONObject().put("error", e.message ?: "Server error.")
        }
        val bytes = reply.toString().toByteArray()
        ex.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        ex.sendResponseHeaders(code, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    /** Starts listening on 127.0.0.1 (port 0: a free port); returns the bound port. */
    fun start(port: Int = 0): Int {
        val s = HttpServer.create(InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0)
        s.createContext("/") { handle(it) }
        s.executor = Executors.newFixedThreadPool(4) { r -> Thread(r).apply { isDaemon = true } }.also { pool = it }
        s.start()
        server = s
        return s.address.port
    }

    fun stop() {
        server?.stop(0)
        pool?.shutdown()
        server = null
    }
}

fun main(args: Array<String>) {
    val port = StubServer().start(args.firstOrNull()?.toInt() ?: 8080)
    println("Stand-in server on http://127.0.0.1:$port")
    Thread.currentThread().join()
}
