package com.umeng.analytics;

/**
 * Plain stand-in for Umeng's MobclickAgent (not served): it keeps the page mode it is handed.
 */
public class MobclickAgent {
    public enum PageMode { LEGACY_MANUAL }

    public static PageMode pageMode;

    public static void setPageCollectionMode(PageMode mode) {
        pageMode = mode;
    }
}
