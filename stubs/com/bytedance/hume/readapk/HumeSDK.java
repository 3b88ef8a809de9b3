package com.bytedance.hume.readapk;

import android.content.Context;

/**
 * Plain stand-in for the Hume SDK (not served), which reads a channel that a packer wrote into
 * the APK: this build carries none, so the channel is empty.
 */
public class HumeSDK {
    public static String getChannel(Context context) {
        return "";
    }
}
