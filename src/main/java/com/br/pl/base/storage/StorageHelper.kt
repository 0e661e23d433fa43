/*
 * Reads and writes typed values in named private SharedPreferences files. init must run before any
 * other call, since every access goes through the stored context. Writes use apply, so a read
 * right after a write sees the new value while the disk write finishes in the background.
 */
package com.br.pl.base.storage

import android.content.Context
import android.content.SharedPreferences

/**
 * Key-value storage: each file is a SharedPreferences file of the app.
 */
object StorageHelper {

    private lateinit var mContext: Context

    fun init(context: Context) {
        // The application context is kept rather than the caller's, so an activity passed here is
        // not held.
        mContext = context.applicationContext
    }

    private fun prefs(file: String): SharedPreferences = mContext.getSharedPreferences(file, Context.MODE_PRIVATE)

    /**
     * A missing key reads as the empty string, never null.
     */
    fun getString(file: String, key: String): String = prefs(file).getString(key, "") ?: ""

    fun putString(file: String, key: String, value: String) {
        prefs(file).edit().putString(key, value).apply()
    }

    fun getBoolean(file: String, key: String, def: Boolean = false): Boolean = prefs(file).getBoolean(key, def)

    fun putBoolean(file: String, key: String, value: Boolean) {
        prefs(file).edit().putBoolean(key, value).apply()
    }

    fun getInt(file: String, key: String, def: Int): Int = prefs(file).getInt(key, def)

    fun putInt(file: String, key: String, value: Int) {
        prefs(file).edit().putInt(key, value).apply()
    }

    fun getLong(file: String, key: String, def: Long = 0): Long = prefs(file).getLong(key, def)

    fun putLong(file: String, key: String, value: Long) {
        prefs(file).edit().putLong(key, value).apply()
    }
}
