package download;

import android.app.Application;

/**
 * Replacement for PRDownloader's entry point (PRDownloader is not served): the app starts no
 * download itself, so cancelling all of them only counts the request.
 */
public class DownloadCanceller {
    public static DownloadConfig config;
    public static int cancelAllCount;

    public static void init(Application application, DownloadConfig downloadConfig) {
        config = downloadConfig;
    }

    public static void cancelAll() {
        cancelAllCount++;
    }
}
