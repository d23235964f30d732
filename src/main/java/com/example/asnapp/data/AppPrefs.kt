/*
 * Stores the app's settings and session token as strings in one private SharedPreferences file.
 * Each one is a property whose getter supplies a default and whose setter writes asynchronously
 * with apply. init must run before any property is read.
 */
package com.example.asnapp.data

import android.content.Context
import android.content.SharedPreferences

/** The app's saved settings and session. */
object AppPrefs {
    private lateinit var prefs: SharedPreferences

    fun init(context: Context) {
        prefs = context.getSharedPreferences("asn_prefs", Context.MODE_PRIVATE)
    }

    /**
     * The getters with a non-null default use !!, which holds because getString returns the
     * default when the key is absent.
     */
    private fun string(key: String, default: String?) = prefs.getString(key, default)
    /**
     * Writing null, as logout does for the token, removes the key, so the getter falls back to its
     * default.
     */
    private fun put(key: String, value: String?) = prefs.edit().putString(key, value).apply()

    /** The home feed's filter key (see HomeScreen's filters). */
    var feedFilter: String
        get() = string("feed_filter", "all")!!
        set(value) = put("feed_filter", value)

    /** The session token; null when signed out. */
    var token: String?
        get() = string("token", null)
        set(value) = put("token", value)

    /** The selected group's name, "" for none. */
    var selectedGroup: String
        get() = string("selected_group", "")!!
        set(value) = put("selected_group", value)

    /** "system", "light" or "dark". */
    var theme: String
        get() = string("theme", "system")!!
        set(value) = put("theme", value)

    /** "small", "medium" or "large". */
    var textSize: String
        get() = string("text_size", "medium")!!
        set(value) = put("text_size", value)
}
