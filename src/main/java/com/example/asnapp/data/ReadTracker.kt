/*
 * Records opened ids as true booleans in a private SharedPreferences file, and nothing here ever
 * clears one. markRead passes through markAllRead with a single id.
 */
package com.example.asnapp.data

import android.content.Context
import android.content.SharedPreferences

/** The posts and notifications this device has opened, by id. */
object ReadTracker {
    private lateinit var prefs: SharedPreferences

    fun init(context: Context) {
        prefs = context.getSharedPreferences("asn_read", Context.MODE_PRIVATE)
    }

    fun isRead(id: String): Boolean = prefs.getBoolean(id, false)

    fun markRead(id: String) = markAllRead(listOf(id))

    fun markAllRead(ids: List<String>) {
        // All ids go into one edit with a single apply; an empty list writes nothing.
        prefs.edit().apply { ids.forEach { putBoolean(it, true) } }.apply()
    }
}
