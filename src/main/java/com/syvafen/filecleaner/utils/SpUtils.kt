/*
 * Boolean flags in the private "sp_utils" preferences file, reached through one lazily created
 * instance.
 */
package com.syvafen.filecleaner.utils

import android.content.Context
import android.content.SharedPreferences
import com.syvafen.filecleaner.MintsApplication
import net.grandcentrix.tray.a_2

/**
 * App-wide flags (consent, first launch) and times kept in SharedPreferences.
 */
class SpUtils private constructor() : a_2() {

    /**
     * The file is looked up on each call, so the instance needs no context when it is made.
     */
    override fun preferences(): SharedPreferences =
        MintsApplication.getContext().getSharedPreferences("sp_utils", Context.MODE_PRIVATE)

    fun getBoolean(key: String, defValue: Boolean): Boolean = preferences().getBoolean(key, defValue)

    fun putBoolean(key: String, value: Boolean) {
        // apply writes to disk in the background, but the new value can be read at once.
        preferences().edit().putBoolean(key, value).apply()
    }

    companion object {
        val instance: SpUtils by lazy { SpUtils() }
    }
}
