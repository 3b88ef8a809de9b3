/*
 * The builder only fills one slot's public fields, and the splash stub's loadAd ignores the slot,
 * so size, mute and timeout change nothing.
 */
package com.bytedance.msdk.api.v2.slot;

/**
 * Plain stand-in for the GroMore ad SDK's splash slot (not served): the size and options asked for.
 */
public class GMAdSlotSplash {
    public int width;
    public int height;
    public boolean preload;
    public boolean muted;
    public int timeOut;

    public static class Builder {
        private final GMAdSlotSplash slot = new GMAdSlotSplash();

        public Builder setImageAdSize(int width, int height) {
            slot.width = width;
            slot.height = height;
            return this;
        }

        public Builder setSplashPreLoad(boolean preload) {
            slot.preload = preload;
            return this;
        }

        public Builder setMuted(boolean muted) {
            slot.muted = muted;
            return this;
        }

        public Builder setTimeOut(int timeOut) {
            slot.timeOut = timeOut;
            return this;
        }

        public GMAdSlotSplash build() {
            return slot;
        }
    }
}
