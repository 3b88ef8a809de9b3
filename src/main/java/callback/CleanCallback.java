package callback;

import com.syvafen.filecleaner.clean.bean.JunkItem;

/**
 * What a junk clean reports: its start, each item deleted, and its end.
 */
public interface CleanCallback {
    void onStart();

    /**
     * Called once per item, after it is deleted.
     */
    void onProgress(JunkItem item);

    void onFinish();
}
