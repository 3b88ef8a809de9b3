package com.syvafen.filecleaner.utils

import android.app.ActivityManager
import android.content.Context

/**
 * The device's memory use.
 */
object MemoryUtils {
    /** The share of memory in use, in percent. */
    @JvmStatic
    fun getUsedMemoryPercent(context: Context): Int {
        val info = ActivityManager.MemoryInfo()
        (context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).getMemoryInfo(info)
        // Guards the division below.
        if (info.totalMem <= 0) return 0
        // Multiplies before dividing and truncates: 8000 total and 3000 free give 62.
        return ((info.totalMem - info.availMem) * 100 / info.totalMem).toInt()
    }
}
