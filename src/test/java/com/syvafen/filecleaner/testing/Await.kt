package com.syvafen.filecleaner.testing

import android.os.Looper
import org.robolectric.Shadows.shadowOf

/** Runs the main looper until [done] holds, for work that ends on another thread. */
fun await(what: String, tries: Int = 500, done: () -> Boolean) {
    repeat(tries) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        // The sleep gives the other thread time to run; 500 tries of 10 ms sleep about 5 seconds
        // before the test fails.
        Thread.sleep(10)
    }
    throw AssertionError("timed out waiting for $what")
}
