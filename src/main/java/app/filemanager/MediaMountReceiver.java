/*
 * Registers a broadcast receiver for storage media events and forwards each received action string
 * to a single listener. register builds the filter and registers it on the given context. The
 * caller then sets the listener and keeps the returned receiver for later unregistering.
 */
package app.filemanager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class MediaMountReceiver extends BroadcastReceiver {
    public interface MediaPathListener {
        void onAction(String action);
    }
    private MediaPathListener listener;

    public static MediaMountReceiver register(Context context) {
        MediaMountReceiver receiver = new MediaMountReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
        filter.addAction("android.intent.action.MEDIA_MOUNTED_ACTION");
        filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_EJECT);
        filter.addAction(Intent.ACTION_MEDIA_REMOVED);
        filter.addAction(Intent.ACTION_MEDIA_SHARED);
        filter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
        // With a scheme set, only intents whose data URI uses the file scheme match, and the
        // system media broadcasts carry such a URI.
        filter.addDataScheme("file");
        context.registerReceiver(receiver, filter);
        return receiver;
    }

    public void setListener(MediaPathListener pathListener) {
        listener = pathListener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // setListener must be called before any broadcast arrives, because the listener is called
        // with no null check.
        listener.onAction(intent.getAction());
    }

}
