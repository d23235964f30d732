/*
 * Stores per-type notification switches as booleans in a private SharedPreferences file. A missing
 * key reads as true, so a type that was never set starts on.
 */
package com.example.asnapp.data

import android.content.Context
import android.content.SharedPreferences

/** Which post types notify the user, by Post.type; every type is on until switched off. */
object NotificationSettings {
    private lateinit var prefs: SharedPreferences

    fun init(context: Context) {
        prefs = context.getSharedPreferences("asn_notifications", Context.MODE_PRIVATE)
    }

    fun get(key: String): Boolean = prefs.getBoolean(key, true)

    fun set(key: String, on: Boolean) = prefs.edit().putBoolean(key, on).apply()
}
