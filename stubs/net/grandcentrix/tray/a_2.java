package net.grandcentrix.tray;

import android.content.SharedPreferences;

/**
 * Replacement for a Tray preferences type (Tray is not served; the name is kept as
 * CleanDataManager calls it): long values on the SharedPreferences that the subclass gives.
 */
public abstract class a_2 {
    protected abstract SharedPreferences preferences();

    /** The long stored under key, or defValue. */
    public long p(String key, long defValue) {
        return preferences().getLong(key, defValue);
    }

    /** Stores a long under key. */
    public void h(String key, long value) {
        preferences().edit().putLong(key, value).apply();
    }
}
