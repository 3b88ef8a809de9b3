package com.syvafen.filecleaner.utils

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Dates as text, and the cool-down checks between runs.
 */
object DateFormatUtils {

    @JvmStatic
    fun defaultPattern(): String = "yyyy-MM-dd"

    /**
     * A new formatter on each call, since SimpleDateFormat is not thread-safe. The device's time
     * zone applies.
     */
    @JvmStatic
    fun format(time: Long, pattern: String): String = SimpleDateFormat(pattern, Locale.CHINA).format(Date(time))

    @JvmStatic
    fun formatDate(date: Date): String = format(date.time, defaultPattern())

    /** The date that lies a number of days after the given one. */
    @JvmStatic
    fun formatDateWithOffset(date: Date, days: Int): String {
        val calendar = Calendar.getInstance()
        calendar.time = date
        // The date carries into the next month and year: 30 December plus 3 days gives 2 January.
        calendar.add(Calendar.DAY_OF_YEAR, days)
        return formatDate(calendar.time)
    }

    /** Whether more than the given number of minutes have passed since time (a time of 0 always has). */
    @JvmStatic
    fun isTimeOver(time: Long, minutes: Int): Boolean =
        System.currentTimeMillis() - time > minutes * 60_000L
}
