package com.syvafen.filecleaner.ui.widgets

import android.content.Context
import com.syvafen.filecleaner.R

/**
 * The second consent dialog, shown after a decline: the same buttons and links as PowerDialog.
 */
class PowerDialog2(context: Context, listener: DialogListener) : PowerDialog(context, listener, R.layout.dialog_powe2)
