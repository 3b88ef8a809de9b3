package com.downloader;

/**
 * Replacement for PRDownloader's progress (PRDownloader is not served): bytes done of the total.
 */
public class Progress {
    public long currentBytes;
    public long totalBytes;

    public Progress(long currentBytes, long totalBytes) {
        this.currentBytes = currentBytes;
        this.totalBytes = totalBytes;
    }
}
