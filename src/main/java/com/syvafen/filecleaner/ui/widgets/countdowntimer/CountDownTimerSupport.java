package com.syvafen.filecleaner.ui.widgets.countdowntimer;

import android.os.Handler;
import android.os.Looper;

/**
 * A countdown on the main thread that can be stopped: it ticks at once with the whole time, then
 * once per interval with the time left (3000 ms by 1000 gives 3000, 2000, 1000), and finishes when
 * no time is left.
 */
public class CountDownTimerSupport {
    private final long millisInFuture;
    private final long countDownInterval;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnCountDownTimerListener listener;
    /**
     * The time left after the tick that is already posted.
     */
    private long millisLeft;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // A total of zero or less finishes at once, without a tick.
            if (millisLeft <= 0) {
                if (listener != null) {
                    listener.onFinish();
                }
                return;
            }
            if (listener != null) {
                listener.onTick(millisLeft);
            }
            // The last wait is shortened: 2500 by 1000 ticks 2500, 1500, 500 and finishes 500 ms
            // later.
            long next = Math.min(countDownInterval, millisLeft);
            millisLeft -= next;
            handler.postDelayed(this, next);
        }
    };

    public CountDownTimerSupport(long millisInFuture, long countDownInterval) {
        this.millisInFuture = millisInFuture;
        this.countDownInterval = countDownInterval;
    }

    public void setOnCountDownTimerListener(OnCountDownTimerListener listener) {
        this.listener = listener;
    }

    public void start() {
        // Drops a pending tick so that a restart doesn't run two chains at once.
        handler.removeCallbacks(tick);
        millisLeft = millisInFuture;
        // The first tick runs at once on the caller's thread; the later ones run on the main
        // thread.
        tick.run();
    }

    /** Stops the countdown; it neither ticks nor finishes after this. */
    public void stop() {
        handler.removeCallbacks(tick);
    }
}
