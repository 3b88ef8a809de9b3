/*
 * Wraps a click listener so that only the first click of a burst reaches the delegate. Clicks
 * within 500 ms of the last forwarded click are dropped and go to the optional callback if one is
 * set.
 */
package com.syvafen.filecleaner.utils;

import android.view.View;

public class SafeClickListener implements View.OnClickListener {
    private long lastClickTime = 0;
    private long intervalMillis = 500;
    private View.OnClickListener delegate;
    private FastClickListener callback;

    public interface FastClickListener {
        void onFastClick();
    }

    public SafeClickListener(View.OnClickListener delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onClick(View v) {
        // The first click always passes, because lastClickTime starts at 0.
        if (System.currentTimeMillis() - lastClickTime >= intervalMillis) {
            delegate.onClick(v);
            // The time is taken after the delegate returns, so a slow handler lengthens the
            // blocked window.
            lastClickTime = System.currentTimeMillis();
        } else {
            if (null != callback)
                callback.onFastClick();
        }
    }
}
