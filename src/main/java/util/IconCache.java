package util;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.Map;

/**
 * Icons of scanned items, kept by path while the scan's screen is open.
 */
public final class IconCache {
    private static final Map<String, Bitmap> ICONS = new HashMap<>();

    private IconCache() {
    }

    /**
     * All access goes through these synchronized methods, so threads share one consistent map.
     * Null keys and icons are stored like any other.
     */
    public static synchronized void put(String key, Bitmap icon) {
        ICONS.put(key, icon);
    }

    public static synchronized Bitmap get(String key) {
        return ICONS.get(key);
    }

    /**
     * Icons stay until this is called. Nothing evicts them on its own.
     */
    public static synchronized void clear() {
        ICONS.clear();
    }
}
