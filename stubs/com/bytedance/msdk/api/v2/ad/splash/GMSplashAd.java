/*
 * Marks itself ready on load, and shows a full-size placeholder in the given container that
 * reports a skip when it is tapped.
 */
package com.bytedance.msdk.api.v2.ad.splash;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bytedance.msdk.api.v2.slot.GMAdSlotSplash;

import java.util.ArrayList;
import java.util.List;

/**
 * Plain stand-in for the GroMore splash ad (the ad SDK is not served): it loads at once, and
 * shows a plain placeholder in the container that it is given; tapping the placeholder skips it.
 */
public class GMSplashAd {
    private final Activity activity;
    private final String unitId;
    private GMSplashAdListener listener;
    private boolean ready;

    public GMSplashAd(Activity activity, String unitId) {
        this.activity = activity;
        this.unitId = unitId;
    }

    public void setAdSplashListener(GMSplashAdListener listener) {
        this.listener = listener;
    }

    /**
     * Succeeds at once, inside this call, where the GroMore SDK loads asynchronously and can time
     * out or fail.
     */
    public void loadAd(GMAdSlotSplash slot, GMSplashAdLoadCallback callback) {
        ready = true;
        callback.onSplashAdLoadSuccess();
    }

    public boolean isReady() {
        return ready;
    }

    /** The load attempts, for logging. */
    public List<String> getAdLoadInfoList() {
        List<String> info = new ArrayList<>();
        info.add(unitId + (ready ? " loaded" : " not loaded"));
        return info;
    }

    public void showAd(FrameLayout container) {
        ready = false;
        TextView placeholder = new TextView(container.getContext());
        placeholder.setText("广告");
        placeholder.setTextSize(32);
        placeholder.setGravity(Gravity.CENTER);
        placeholder.setTextColor(Color.WHITE);
        placeholder.setBackgroundColor(Color.parseColor("#5D6D7E"));
        placeholder.setOnClickListener(v -> {
            container.removeView(placeholder);
            if (listener != null) {
                listener.onAdSkip();
            }
        });
        container.addView(placeholder, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        if (listener != null) {
            listener.onAdShow();
        }
    }

    public void destroy() {
        ready = false;
    }
}
