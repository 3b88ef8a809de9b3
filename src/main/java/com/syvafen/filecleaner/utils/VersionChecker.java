/*
 * Singleton that tells whether the running API level is at least N (24), O (26) or Q (29), reading
 * Build.VERSION.SDK_INT on every call. The private constructor keeps INSTANCE the only instance.
 */
package com.syvafen.filecleaner.utils;

import android.os.Build;

/**
 * 功能：用于判断当前Android版本
 */
public final class VersionChecker {
    public static final VersionChecker INSTANCE = new VersionChecker();

    /**
     * 当前版本是否不低于 Android N(7.0)
     */
    public final boolean isAtLeastN() {
        return android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    /**
     * 当前版本是否不低于 Android O(8.0)
     */
    public final boolean isAtLeastO() {
        return android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    /**
     * 当前版本是否不低于 Android Q(10.0)
     */
    public final boolean isAtLeastQ() {
        return android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    /**
     * 屏蔽默认方法
     */
    private VersionChecker() {
    }

}
