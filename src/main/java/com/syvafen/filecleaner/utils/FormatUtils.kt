package com.syvafen.filecleaner.utils

import java.util.Locale

/**
 * Text forms of durations for the lists.
 */
class FormatUtils {
    companion object {
        /** A duration in milliseconds as "mm:ss", or "h:mm:ss" from an hour on. */
        fun formatDuration(durationMs: Int): String {
            // Integer division drops part seconds: 59,999 gives "00:59", and 3,725,000 gives
            // "1:02:05".
            val totalSeconds = durationMs / 1000
            val hours = totalSeconds / 3600
            val minutes = totalSeconds % 3600 / 60
            val seconds = totalSeconds % 60
            return if (hours > 0) {
                String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds)
            } else {
                // Minutes stay below 60 here, because whole hours go to the other branch.
                String.format(Locale.US, "%02d:%02d", minutes, seconds)
            }
        }
    }
}
