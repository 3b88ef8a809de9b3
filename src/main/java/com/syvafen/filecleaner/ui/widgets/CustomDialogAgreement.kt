package com.syvafen.filecleaner.ui.widgets

import android.content.Context
import androidx.core.content.ContextCompat

/**
 * The confirm dialog for a payment agreement, whose decline button can take its own colour.
 */
class CustomDialogAgreement(context: Context, listener: DialogListener) : CustomDialogAsApple(context, listener) {

    /**
     * colorRes is a colour resource id, not a colour value.
     */
    fun setLeftColor(colorRes: Int) {
        leftButton.setTextColor(ContextCompat.getColor(context, colorRes))
    }

    fun setRightColor(colorRes: Int) {
        rightButton.setTextColor(ContextCompat.getColor(context, colorRes))
    }
}
