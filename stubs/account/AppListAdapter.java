package account;

import com.syvafen.filecleaner.MintsApplication;

/**
 * Plain stand-in for the SDK that InitManager starts after consent (not served): it keeps whether
 * it was initialised.
 */
public class AppListAdapter {
    public static MintsApplication application;

    public void init(MintsApplication app) {
        application = app;
    }

    public void destroy() {
        application = null;
    }
}
