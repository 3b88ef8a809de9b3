package com.bytedance.msdk.api;

/**
 * Plain stand-in for the GroMore ad SDK's error (not served).
 */
public class AdError {
    public final int code;
    public final String message;

    public AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
