/*
 * Deletes images off the UI thread and reports each stage to a DeleteListener: onStart before the
 * work, onItemDeleted for each removed image, and onFinish afterwards. Each selected image that
 * has a path loses its media-store row, matched on the DATA column, and then its file through
 * StorageInfoUtils. A cancel or a null context ends the loop early.
 */
package app.renrivex;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;

import com.syvafen.filecleaner.renrivex.RenriVexManager;
import com.syvafen.filecleaner.renrivex.bean.ImageItem;

import app.scan.StorageInfoUtils;
import app.filemanager.FileUtils;

/**
 * Deletes the images selected in RenriVexManager in the background, removing each from the media
 * store and then from storage.
 */
public class DeleteTask extends AsyncTask<Void, Integer, Void> {

    private Context context;

    private RenriVexManager manager;

    private DeleteListener callback;


    public DeleteTask(Context context, DeleteListener callback) {
        this.context = context;
        // The selection comes from the shared manager rather than the constructor, so it must
        // already be filled by the time the background work runs.
        manager = RenriVexManager.getInstance();
        this.callback = callback;
    }

    private void deleteImages() {
        for (int i = 0; i < manager.getSelectedImages().size(); i++) {
            // This is checked before each item, so a cancel takes effect between deletions and
            // never part-way through one.
            if (isCancelled() || context == null) {
                return;
            }
            ImageItem imageInfo = (ImageItem) manager.getSelectedImages().get(i);
            String imgPath = imageInfo.path;
            if (imgPath != null) {

                // The formatted path serves as both the media-store key and the file to remove, so
                // both steps act on the same string.
                String path = FileUtils.formatPath(imgPath);

                String selection = MediaStore.Images.Media.DATA + "=?";
                Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                // Rows whose DATA column equals the path are removed; matching zero rows is not an
                // error, and the file removal still runs.
                context.getContentResolver().delete(uri, selection, new String[]{path});
                StorageInfoUtils.deleteFile(context, path);
                // This publishes the zero-based list index, not a running count, so skipped null
                // paths leave gaps: a null at index 1 reports 0, then 2.
                publishProgress(i);
            }
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The start callback runs on the UI thread, before the worker starts.
        callback.onStart();
    }

    @Override
    protected Void doInBackground(Void... params) {
        if (context != null) {
            deleteImages();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        // AsyncTask calls onPostExecute only when the task was not cancelled, so a cancelled run
        // never reaches onFinish.
        callback.onFinish();
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        // Both arguments receive the same list index.
        callback.onItemDeleted(values[0], values[0]);
    }
}
