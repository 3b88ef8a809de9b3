package reporting;

import android.content.Context;

/**
 * Plain stand-in for the crash-report SDK (not served): it keeps the app id it is handed and
 * reports nothing.
 */
public class ReportClient {
    public static String appId;
    public static boolean debug;

    public static void init(Context context, String id, boolean isDebug) {
        appId = id;
        debug = isDebug;
    }
}
