/*
 * Records liked post ids as boolean keys in a private SharedPreferences file. Unliking removes the
 * key, so the file holds only liked ids, and any other id reads as not liked.
 */
package com.example.asnapp.data

import android.content.Context
import android.content.SharedPreferences

/** The posts this device has liked, by post id. */
object LikeTracker {
    private lateinit var prefs: SharedPreferences

    fun init(context: Context) {
        prefs = context.getSharedPreferences("asn_likes", Context.MODE_PRIVATE)
    }

    fun isLiked(id: String): Boolean = prefs.getBoolean(id, false)

    fun setLiked(id: String, liked: Boolean) {
        prefs.edit().apply { if (liked) putBoolean(id, true) else remove(id) }.apply()
    }
}
