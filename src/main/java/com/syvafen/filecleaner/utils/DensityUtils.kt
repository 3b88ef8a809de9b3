package com.syvafen.filecleaner.utils

import android.content.res.Resources

/**
 * Converts dp to pixels on this screen.
 */
object DensityUtils {

    /**
     * Uses the system density. The +0.5 rounds: 10 dp at 2.75 gives 28 px.
     */
    @JvmStatic
    fun dp2px(dp: Int): Int = (dp * Resources.getSystem().displayMetrics.density + 0.5f).toInt()
}
