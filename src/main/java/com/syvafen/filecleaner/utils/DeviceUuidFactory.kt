package com.syvafen.filecleaner.utils

import android.content.Context
import com.syvafen.filecleaner.MintsApplication
import java.util.UUID

/**
 * The device's id for the server: made once, then kept in SharedPreferences.
 */
class DeviceUuidFactory {
    val deviceUuid: UUID

    init {
        val prefs = MintsApplication.getContext().getSharedPreferences("device_id", Context.MODE_PRIVATE)
        // A new id is made whenever the stored one is gone, as after app data is cleared.
        val saved = prefs.getString("device_id", null)
        deviceUuid = if (saved != null) {
            UUID.fromString(saved)
        } else {
            // apply() updates the in-memory preferences at once, so a second instance reads the
            // same id.
            UUID.randomUUID().also { prefs.edit().putString("device_id", it.toString()).apply() }
        }
    }
}
