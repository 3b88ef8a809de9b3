package com.syvafen.filecleaner.ui.widgets;

import android.app.Dialog;
import android.view.View;

/**
 * The click listener that a dialog hands its buttons to: a click reaches onClick(View), and through
 * it onClick(Dialog, View) with the dialog that setDialog gave.
 */
public abstract class DialogListener implements View.OnClickListener {
    /**
     * One dialog per listener. A second setDialog replaces the first.
     */
    private Dialog dialog;

    public void setDialog(Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // dialog is null if setDialog was never called. The base onClick(Dialog, View) does
        // nothing.
        onClick(dialog, v);
    }

    public void onClick(Dialog dialog, View v) {
    }
}
