/*
 * Wraps android.util.Log: log writes at info level under one fixed tag, and the other methods take
 * the caller's tag at info, debug or error level.
 */
package com.syvafen.filecleaner.utils

import android.util.Log

/**
 * The app's log lines, through android.util.Log.
 */
object LogUtils {
    private const val TAG = "filecleaner"

    @JvmStatic
    fun log(message: String) {
        Log.i(TAG, message)
    }

    @JvmStatic
    fun logWithTag(tag: String, message: String) {
        Log.i(tag, message)
    }

    @JvmStatic
    fun d(tag: String, message: String) {
        Log.d(tag, message)
    }

    @JvmStatic
    fun error(tag: String, message: String) {
        Log.e(tag, message)
    }
}
