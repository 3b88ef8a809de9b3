/*
 * Reads the screen width and height in pixels from a context's display metrics; a null context
 * gives 0.
 */
package com.syvafen.filecleaner.utils

import android.content.Context

/**
 * The screen's size in pixels.
 */
object ScreenSizeUtils {
    @JvmStatic
    fun getScreenWidth(context: Context?): Int = context?.resources?.displayMetrics?.widthPixels ?: 0

    @JvmStatic
    fun getScreenHeight(context: Context?): Int = context?.resources?.displayMetrics?.heightPixels ?: 0
}
