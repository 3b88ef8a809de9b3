package com.syvafen.filecleaner.manager

import com.syvafen.filecleaner.utils.SpUtils
import net.grandcentrix.tray.a_2

object CleanDataManager {

    /**
     * These strings are the stored keys; renaming one leaves values saved under the old key
     * unread.
     */
    private const val FAKE_CLEAN_TIME = "FAKE_CLEAN_TIME"
    private const val FAKE_BOOST_TIME = "FAKE_BOOST_TIME"
    private const val FAKE_COOL_TIME = "FAKE_COOL_TIME"
    private const val FAKE_SAVE_BATTERY_TIME = "FAKE_SAVE_BATTERY_TIME"

    /**
     * The SpUtils instance is fetched on first use, not when the object loads.
     */
    private val spLazy = lazy { SpUtils.getInstance() }

    private val prefs: a_2
        get() = spLazy.value

    /**
     * Each getter passes 0L with its key as the fallback.
     */
    fun getFakeBoostTime(): Long =
        prefs.p(FAKE_BOOST_TIME, 0L)

    fun getFakeCleanTime(): Long =
        prefs.p(FAKE_CLEAN_TIME, 0L)

    fun getFakeCoolTime(): Long =
        prefs.p(FAKE_COOL_TIME, 0L)

    fun getFakeSaveBatteryTime(): Long =
        prefs.p(FAKE_SAVE_BATTERY_TIME, 0L)

    fun setFakeBoostTime(value: Long) {
        prefs.h(FAKE_BOOST_TIME, value)
    }

    fun setFakeCleanTime(value: Long) {
        prefs.h(FAKE_CLEAN_TIME, value)
    }

    fun setFakeCoolTime(value: Long) {
        prefs.h(FAKE_COOL_TIME, value)
    }

    fun setFakeSaveBatteryTime(value: Long) {
        prefs.h(FAKE_SAVE_BATTERY_TIME, value)
    }
}
