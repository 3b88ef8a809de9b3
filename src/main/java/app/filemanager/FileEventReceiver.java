/*
 * Turns system package install and removal broadcasts, plus the app's own file observer broadcast,
 * into one callback. register builds a receiver and registers it twice with the given context,
 * once per intent filter, so unregistering it once removes both registrations. onReceive reduces
 * each intent to one string, the changed path or the package name, and hands it with the intent to
 * whichever FileEventListener was set. Events that arrive before setListener runs, or with no
 * listener set, are dropped.
 */
package app.filemanager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.syvafen.filecleaner.utils.ApkInfoLoader;

public class FileEventReceiver extends BroadcastReceiver {
    /**
     * Null until setListener runs; every branch of onReceive checks it before calling.
     */
    private FileEventListener listener;

    public interface FileEventListener {
        void onFileEvent(Intent intent, String filePath);
    }

    public static FileEventReceiver register(Context context) {
        FileEventReceiver receiver = new FileEventReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        // With a data scheme in the filter, only intents carrying "package" data match.
        filter.addDataScheme("package");
        context.registerReceiver(receiver, filter);
        // The file observer's broadcast carries its path as an extra and no data, so it has a
        // filter of its own; only this app sends it.
        IntentFilter fileFilter = new IntentFilter("file.manager.category.util.file_observer_broadcast");
        // From Android 13 this overload takes an export flag; RECEIVER_NOT_EXPORTED limits this
        // filter to broadcasts sent from this app, and older versions have no such flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, fileFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, fileFilter);
        }
        return receiver;
    }

    public void setListener(FileEventListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        String data = intent.getDataString();
        switch (action) {
            case "file.manager.category.util.file_observer_broadcast":
                String path = intent.getStringExtra("path");
                // Logs the MIME type looked up for the path; the path itself is passed on
                // unchanged.
                Log.i("FileBroadcast", "onReceive: " + ApkInfoLoader.getMimeType(path));
                if (listener != null) {
                    listener.onFileEvent(intent, path);
                }
                break;
            case Intent.ACTION_PACKAGE_REMOVED:
                if (!TextUtils.isEmpty(data)) {
                    if (listener != null) {
                        // Package broadcast data has the form "package:<name>", so dropping the
                        // first 8 characters leaves the name, e.g. "package:com.example.app"
                        // becomes "com.example.app".
                        String pkg = data.substring(8);
                        listener.onFileEvent(intent, pkg);
                    }
                }
                break;
            case Intent.ACTION_PACKAGE_ADDED:
                if (!TextUtils.isEmpty(data)) {
                    if (listener != null) {
                        String added = data.substring(8);
                        listener.onFileEvent(intent, added);
                    }
                }
                break;
            default:
                break;
        }
    }
}
