/*
 * Shows centered toasts from any thread and reuses one Toast whose view is a TextView inflated
 * from R.layout.toast_view. showToast starts a new thread only to post to the main-thread handler.
 * The real work runs on the main looper under toastLock, so a newer message replaces the text of
 * the existing toast rather than stacking a second one. The shared toast keeps the Context it was
 * first created with.
 */
package com.syvafen.filecleaner.utils;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.syvafen.filecleaner.R;

public class ToastUtils {
    /**
     * The handler is bound to the main looper, so toast creation and display run on the UI thread
     * whatever thread calls showToast.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());
    private static Toast toast = null;
    private static Object toastLock = new Object();

    public static void showShortToast(final Context context, final String message) {
        showToast(context, message, Toast.LENGTH_SHORT, Gravity.CENTER);
    }

    public static void showLongToast(final Context context, final String message) {
        showToast(context, message, Toast.LENGTH_LONG, Gravity.CENTER);
    }

    private static void showToast(final Context context, final String message, final int duration, final int gravity) {
        // Null or empty messages return at once, before any thread is started.
        if (message == null || TextUtils.isEmpty(message)) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (toastLock) {
                            if (message == null || TextUtils.isEmpty(message)) {
                                return;
                            }
                            if (toast != null) {
                                // Below API 12 the previous toast is cancelled before being shown
                                // again. On later versions it is updated in place.
                                if (Integer.valueOf(android.os.Build.VERSION.SDK) < android.os.Build.VERSION_CODES.HONEYCOMB_MR1) {
                                    toast.cancel();
                                }
                                View toastView = toast.getView();
                                if (toastView != null && toastView instanceof TextView) {
                                    ((TextView) toastView).setText(message);
                                }
                            } else {
                                toast = new Toast(context);
                                // The cast requires the root of toast_view to be a TextView. Later
                                // updates set the text only when the view is one.
                                TextView toastView = (TextView) LayoutInflater.from(context).inflate(R.layout.toast_view, null);
                                toastView.setText(message);
                                toast.setView(toastView);
                            }
                            toast.setDuration(duration);
                            // Centered, then shifted 80 pixels down.
                            toast.setGravity(gravity, 0, 80);
                            toast.show();
                        }
                    }
                });
            }
        }).start();
    }
}
