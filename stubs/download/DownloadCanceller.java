package download;

import android.app.Application;

/**
 * Replacement for PRDownloader's entry point (PRDownloader is not served).
 */
public class DownloadCanceller {
    public static DownloadConfig config;

    public static void init(Application application, DownloadConfig downloadConfig) {
        config = downloadConfig;
    }
}
