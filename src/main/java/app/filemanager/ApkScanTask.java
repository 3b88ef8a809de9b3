/*
 * Finds APK files through the media store on a background thread and turns each one into an
 * AppBean, collected in apps. The query asks the external files table for paths ending in ".apk",
 * newest modified first, and each row's path and formatted size go to ApkInfoLoader. On the main
 * thread onPostExecute hands the list to the listener, unless the cancelled flag was set through
 * setCancelled or onCancelled. The listener has to be set before the task finishes for its results
 * to be delivered.
 */
package app.filemanager;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.text.format.Formatter;

import com.syvafen.filecleaner.mvp.model.AppBean;
import com.syvafen.filecleaner.utils.ApkInfoLoader;

import java.util.ArrayList;
import java.util.List;

public class ApkScanTask extends AsyncTask<Object, Object, Object> {
    private Context context;
    private ContentResolver resolver;
    private List<AppBean> apps;
    private boolean cancelled;
    private AppsLoadListener listener;

    public ApkScanTask(Context context) {
        this.apps = new ArrayList<>();
        this.cancelled = false;
        this.context = context;
        this.resolver = context.getContentResolver();
    }


    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }


    public void setListener(AppsLoadListener listener) {
        this.listener = listener;
    }

    @Override
    protected Object doInBackground(Object ...params) {
        // When already flagged, the query is skipped and apps is replaced with an empty list.
        if(cancelled) {
            return apps = new ArrayList<AppBean>();
        }
        String[] columns = new String[]{MediaStore.Files.FileColumns._ID, MediaStore.Files.FileColumns.DATA, MediaStore.Files.FileColumns.SIZE};
        Uri uri = MediaStore.Files.getContentUri("external");
        // The LIKE filter matches DATA values ending in ".apk". The indexes 0, 1 and 2 read below
        // follow the order of columns.
        Cursor cursor = resolver.query(uri, columns, MediaStore.Files.FileColumns.DATA + " like '%.apk'", null, MediaStore.Files.FileColumns.DATE_MODIFIED + " desc");
        // With no cursor the scan ends with apps still empty, and onPostExecute still passes that
        // empty list on.
        if(cursor == null) {
            return null;
        }

        while (cursor.moveToNext()) {
            long id = cursor.getLong(0);
            String path = cursor.getString(1);
            long size = cursor.getLong(2);
            String sizeText = Formatter.formatFileSize(context, size);//解释出这个字节大小的文本形式
            AppBean app = ApkInfoLoader.getApkInfo(context, path, sizeText);
            // Rows that ApkInfoLoader can't turn into an AppBean are dropped, so apps can hold
            // fewer entries than the cursor had rows.
            if (app == null) {
                continue;
            }
            app.setId(id);
            apps.add(app);
        }
        cursor.close();
        return null;
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        // The flag also makes onPostExecute return without calling the listener.
        cancelled = true;
    }

    @Override
    protected void onPostExecute(Object o) {
        super.onPostExecute(o);
        if(cancelled) {
            return ;
        }
        if(listener != null) {
            listener.onAppsLoaded(apps);
        }
    }

    public interface AppsLoadListener {
        void onAppsLoaded(List<AppBean> apps);
    }
}
