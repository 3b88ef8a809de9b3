/*
 * Checks the formatters for file sizes, durations, dates and phone numbers, and the two click
 * throttles. ClickUtils reads SystemClock, so Robolectric's clock can move it. SafeClickListener
 * needs a real sleep.
 */
package com.syvafen.filecleaner.utils

import android.app.Activity
import android.view.View
import android.widget.EditText
import fastclick.ClickUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration
import java.util.Calendar
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class FormattersAndClicksTest {

    @Test
    fun sizesAroundTheUnitBoundaries() {
        assertEquals("0 B", FileSizeFormatter.formatFileSize(0))
        assertEquals("1023 B", FileSizeFormatter.formatFileSize(1023))
        // 1023 is the last value shown in bytes and 1024 the first shown in KB.
        assertEquals("1.00 KB", FileSizeFormatter.formatFileSize(1024))
        // One byte under 1 MiB is shown as "1.00 MB", not "1024.00 KB".
        assertEquals("1.00 MB", FileSizeFormatter.formatFileSize(1024L * 1024 - 1))
        // 3 × 512 MiB is 1.5 GiB.
        assertEquals("1.50 GB", FileSizeFormatter.formatFileSize(3L * 512 * 1024 * 1024))
    }

    @Test
    fun durationsAndDates() {
        // 999 ms truncates to "00:00", and an hour field appears only from 3,600,000 ms.
        assertEquals("00:00", FormatUtils.formatDuration(999))
        assertEquals("01:05", FormatUtils.formatDuration(65_000))
        assertEquals("59:59", FormatUtils.formatDuration(3_599_000))
        assertEquals("1:00:00", FormatUtils.formatDuration(3_600_000))

        val newYearsEve = Calendar.getInstance().apply { set(2025, Calendar.DECEMBER, 31, 12, 0) }.time
        assertEquals("2025-12-31", DateFormatUtils.formatDate(newYearsEve))
        // Three days past a year's last day rolls into January of the next year.
        assertEquals("2026-01-03", DateFormatUtils.formatDateWithOffset(newYearsEve, 3))
        assertEquals("2025-12-31 12:00", DateFormatUtils.format(newYearsEve.time, "yyyy-MM-dd HH:mm"))
        // With a limit of 2 minutes, 60 s ago is not over (60 < 120) but 121 s ago is (121 > 120).
        assertTrue(DateFormatUtils.isTimeOver(0, 2))
        assertFalse(DateFormatUtils.isTimeOver(Date().time - 60_000, 2))
        assertTrue(DateFormatUtils.isTimeOver(Date().time - 121_000, 2))
    }

    @Test
    fun aSecondClickInsideTheWindowIsRefused() {
        assertFalse(ClickUtils.isFastClick(7))
        // Inside the window, the second call with the same id reports a fast click.
        assertTrue(ClickUtils.isFastClick(7))
        // Another view is not held back by the first one.
        assertFalse(ClickUtils.isFastClick(8))
        // Moving the Robolectric clock 1000 ms ends the window for id 8.
        ShadowSystemClock.advanceBy(Duration.ofMillis(1000))
        assertFalse(ClickUtils.isFastClick(8))

        var clicks = 0
        val safe = SafeClickListener { clicks++ }
        val view = View(Robolectric.buildActivity(Activity::class.java).get())
        safe.onClick(view)
        safe.onClick(view)
        assertEquals(1, clicks)
        // SafeClickListener reads the wall clock.
        Thread.sleep(510)
        safe.onClick(view)
        assertEquals(2, clicks)
    }

    @Test
    fun aTypedPhoneNumberIsGroupedThreeFourFour() {
        val field = EditText(Robolectric.buildActivity(Activity::class.java).setup().get())
        PhoneNumberFormatter.attachPhoneFormatter(field)
        for (digit in "13800138000") {
            // Inserting each digit at the cursor mimics typing, and the formatter regroups as
            // 3-4-4.
            field.text.insert(field.selectionEnd, digit.toString())
        }
        assertEquals("138 0013 8000", field.text.toString())
    }
}
