package helper;

import com.syvafen.filecleaner.clean.bean.JunkItem;

import java.util.ArrayList;

/**
 * Hands the junk items chosen on the scan screen to the screen that cleans them.
 */
public class JunkItemLoader {
    private static JunkItemLoader instance;

    private final ArrayList<JunkItem> junkItems = new ArrayList<>();

    public static synchronized JunkItemLoader getInstance() {
        if (instance == null) {
            instance = new JunkItemLoader();
        }
        return instance;
    }

    /** Starts an empty hand-over. */
    public static synchronized void reset() {
        // Replaces the instance; a list taken before the reset keeps the old items.
        instance = new JunkItemLoader();
    }

    public ArrayList<JunkItem> getJunkItems() {
        // The live list, not a copy: callers add to it directly.
        return junkItems;
    }
}
