package com.syvafen.filecleaner.ui.widgets

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatCheckBox

/**
 * The round check box of the lists.
 */
class RoundCheckBox(context: Context, attrs: AttributeSet?) : AppCompatCheckBox(context, attrs)
