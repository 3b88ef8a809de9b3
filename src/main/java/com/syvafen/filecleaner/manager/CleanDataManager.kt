/*
 * Keeps four Long values, one per fixed string key, through the object returned by
 * SpUtils.instance. Each last getter passes its key and 0L to p, and each save setter passes its
 * key and the given value to h.
 */
package com.syvafen.filecleaner.manager

import com.syvafen.filecleaner.utils.SpUtils
import net.grandcentrix.tray.a_2

object CleanDataManager {

    private const val FAKE_CLEAN_TIME = "FAKE_CLEAN_TIME"
    private const val FAKE_BOOST_TIME = "FAKE_BOOST_TIME"
    private const val FAKE_COOL_TIME = "FAKE_COOL_TIME"
    private const val FAKE_SAVE_BATTERY_TIME = "FAKE_SAVE_BATTERY_TIME"

    /**
     * SpUtils.instance is resolved on the first use of prefs, not when the object is initialised.
     */
    private val spLazy = lazy { SpUtils.instance }

    private val prefs: a_2
        get() = spLazy.value

    fun lastBoostTime(): Long =
        prefs.p(FAKE_BOOST_TIME, 0L)

    fun lastCleanTime(): Long =
        prefs.p(FAKE_CLEAN_TIME, 0L)

    fun lastCoolTime(): Long =
        prefs.p(FAKE_COOL_TIME, 0L)

    fun lastPowerSaveTime(): Long =
        prefs.p(FAKE_SAVE_BATTERY_TIME, 0L)

    fun saveBoostTime(value: Long) {
        prefs.h(FAKE_BOOST_TIME, value)
    }

    fun saveCleanTime(value: Long) {
        prefs.h(FAKE_CLEAN_TIME, value)
    }

    fun saveCoolTime(value: Long) {
        prefs.h(FAKE_COOL_TIME, value)
    }

    fun savePowerSaveTime(value: Long) {
        prefs.h(FAKE_SAVE_BATTERY_TIME, value)
    }
}
