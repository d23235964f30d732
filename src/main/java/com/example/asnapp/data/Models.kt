/*
 * Plain data classes for what ApiClient parses from server replies, plus one enum; apart from two
 * computed properties they hold no logic. Empty strings and lists stand for missing text and tags,
 * except where a field is declared nullable.
 */
package com.example.asnapp.data

/** A post of any of the six kinds; type is the feed's name for it (see HomeScreen's filters). */
data class Post(
    val id: String,
    val type: String,
    val title: String,
    val description: String?,
    val creatorId: String?,
    val creatorName: String?,
    val groupName: String,
    val createdAt: String,
    val details: Map<String, String> = emptyMap(),
    val options: List<String> = emptyList(),
    val skills: List<String> = emptyList(),
    val resources: List<String> = emptyList(),
    val knowledge: List<String> = emptyList(),
    val interests: List<String> = emptyList(),
) {
    /**
     * Joined in a fixed order (skills, resources, knowledge, interests), with duplicates kept and
     * the list rebuilt on every read; skills [a] and interests [a] give [a, a].
     */
    val connectors: List<String> get() = skills + resources + knowledge + interests
}

/** A member as the groups, search and block lists show one. */
data class GroupMemberSummary(
    val id: String,
    val userId: String?,
    val formattedName: String,
) {
    /**
     * Blank names, including the "" that ApiClient puts in for a missing formattedName, count as
     * no display identity.
     */
    val hasDisplayIdentity: Boolean get() = formattedName.isNotBlank()
}

/** A group the signed-in user belongs to, with its members. */
data class MyGroup(
    val groupName: String,
    val description: String,
    val creatorName: String?,
    val regionName: String,
    val postCount: Int,
    val memberCount: Int?,
    val members: List<GroupMemberSummary>,
    val hasSplinterGroups: Boolean,
    val useFront: Boolean,
)

/** A group as the list of all groups shows it. */
data class ASNGroup(
    val name: String,
    val description: String,
    val regionName: String,
    val postCount: Int,
    val isPrivate: Boolean,
)

/**
 * id is the value that createGroup sends as regionId; name is for display.
 */
data class GroupRegion(val id: String, val name: String)

/** Connector tags suggested per category. */
data class AISuggestions(
    val skills: List<String>,
    val resources: List<String>,
    val knowledge: List<String>,
    val interests: List<String>,
)

/**
 * label is display text; the constant name is what ApiClient sends and parses.
 */
enum class AccountVisibility(val label: String) {
    PUBLIC("Public"), MEMBERS("Group members only"), PRIVATE("Private")
}

/**
 * conversationId is the key that fetchDirectMessages and sendDirectMessage take.
 */
data class DirectConversation(
    val conversationId: String,
    val displayName: String,
    val preview: String,
)

/**
 * deleteDirectMessage and toggleDirectMessageLike return whole lists of these, which carry the
 * updated likedByMe and likeCount.
 */
data class DirectMessageItem(
    val id: String,
    val senderId: String,
    val content: String,
    val createdAt: String,
    val isRead: Boolean,
    val likedByMe: Boolean,
    val likeCount: Int,
)

/** The signed-in user's profile. */
data class UserProfile(
    val id: String,
    val username: String,
    val firstName: String,
    val lastName: String,
    val name: String,
    val email: String,
    val visibility: AccountVisibility,
    val skills: List<String>,
    val resources: List<String>,
    val knowledge: List<String>,
    val interests: List<String>,
) {
    /**
     * Follows the same order and duplicate rule as Post.connectors.
     */
    val connectors: List<String> get() = skills + resources + knowledge + interests
}
