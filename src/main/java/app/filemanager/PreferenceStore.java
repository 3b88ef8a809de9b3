/*
 * Reads a string from the app-private "manager_data" preferences, giving null for a missing key,
 * and keeps the last value read in lastValue.
 */
package app.filemanager;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceStore {


    public static String lastValue = null;

    public static String getPreference(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences("manager_data",Context.MODE_PRIVATE);
        String value = sp.getString(key, null);
        lastValue = value;
        return value;
    }


}
