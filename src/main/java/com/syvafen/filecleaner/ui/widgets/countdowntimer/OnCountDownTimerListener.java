package com.syvafen.filecleaner.ui.widgets.countdowntimer;

/**
 * What a CountDownTimerSupport reports: each tick with the time left, and its end.
 */
public interface OnCountDownTimerListener {
    /**
     * The last value reported is above zero; zero is reported through onFinish.
     */
    void onTick(long millisUntilFinished);

    /**
     * Comes once, one interval after the last tick.
     */
    void onFinish();
}
