/*
 * Deletes files one by one on a background thread through StorageInfoUtils, then calls the
 * callback on the main thread.
 */
package com.syvafen.filecleaner.utils;

import android.content.Context;
import android.os.AsyncTask;

import java.io.File;
import java.util.ArrayList;

import app.scan.StorageInfoUtils;

/**
 * Deletes files in the background, then tells its callback.
 */
public class DeleteTask extends AsyncTask<Void, Void, Void> {
    private final Context context;
    private final ArrayList<File> files;
    private final DeleteCallback callback;

    public interface DeleteCallback {
        void onComplete();
    }

    public DeleteTask(Context context, ArrayList<File> files, DeleteCallback callback) {
        this.context = context.getApplicationContext();
        // The copy keeps later changes to the caller's list from changing what gets deleted.
        this.files = new ArrayList<>(files);
        this.callback = callback;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        for (File file : files) {
            // Cancelling stops before the next file; files already deleted stay gone, and
            // AsyncTask then skips onPostExecute, so the callback does not run.
            if (isCancelled()) {
                break;
            }
            StorageInfoUtils.deleteFile(context, file.getAbsolutePath());
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        callback.onComplete();
    }
}
