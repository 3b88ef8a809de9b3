package callback;

import com.syvafen.filecleaner.clean.bean.JunkItem;

import java.util.ArrayList;

/**
 * What a junk scan reports: its start, each item found, and the whole list at its end.
 */
public interface ScanCallback {
    void onStart();

    void onProgress(JunkItem item);

    /**
     * The whole list found, not only the last item.
     */
    void onFinish(ArrayList<JunkItem> items);
}
