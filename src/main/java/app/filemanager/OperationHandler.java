/*
 * Relays the file operation Messages to an AppUninstallFragment on the handler's thread. Percent
 * updates go to its progress dialog. Entry updates set a delete title and the file info, then show
 * the dialog. End and space codes go to showDeleteError, and text messages become a short toast.
 * The fragment is held through a weak reference, so once it has been collected every message is
 * dropped.
 */
package app.filemanager;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.syvafen.filecleaner.R;

import java.lang.ref.WeakReference;

public class OperationHandler<T> extends Handler {

    private WeakReference<AppUninstallFragment> mWeakReference;
    private String tag = "AppUninstallFg";

    public OperationHandler(T obj) {
        // obj must be an AppUninstallFragment; the cast fails for anything else, whatever the type
        // parameter says.
        this.mWeakReference = new WeakReference<>((AppUninstallFragment) obj);
    }


    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        dispatchMessage(msg, msg.what);

    }

    /**
     * Overloads Handler.dispatchMessage by taking the code as a second argument; it does not
     * override that method.
     */
    private void dispatchMessage(Message msg, int what) {
        AppUninstallFragment fragment = this.mWeakReference.get();
        if (fragment == null) {
            return;
        }
        if (what != 9) {
            if (what != 10) {
                if (!(what == 13 || what == 14 || what == 16)) {
                    if (what == 18) {
                        if (msg.obj != null) {
                            Toast.makeText(fragment.getContext(), msg.obj.toString(), Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    fragment.showDeleteError(what);
                }
            } else {
                int operateCount = msg.arg1;
                int recordCount = msg.arg2;
                String filename = (String) msg.obj;
                fragment.getProgressDialog().setTitle(fragment.getString(R.string.value_ellipse, fragment.getString(R.string.Delete)));
                fragment.getProgressDialog().setFileInfo(filename, operateCount, recordCount);
                fragment.getProgressDialog().setFileInfo(filename, operateCount, recordCount);
                if (!fragment.getProgressDialog().isShowing()) {
                    fragment.getProgressDialog().show();
                }

            }
        } else {
            int percent = msg.arg1;
            fragment.getProgressDialog().setProgress(percent);
        }
    }
}
