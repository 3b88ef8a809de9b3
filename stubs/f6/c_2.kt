package f6

import android.content.Context

/**
 * Replacement for EasyFloat's display-height provider (EasyFloat is not served; the name is kept
 * as MainActivity hands it over): the height that a float may move within.
 */
class c_2 {
    fun getDisplayRealHeight(context: Context): Int = context.resources.displayMetrics.heightPixels
}
