/*
 * Lazy singleton whose first construction creates an AppListAdapter and initializes it with the
 * application object; release destroys that adapter, and start runs MintsApplication.initApp
 * again.
 */
package com.syvafen.filecleaner.manager;

import com.syvafen.filecleaner.MintsApplication;

import account.AppListAdapter;

public class InitManager {
    /**
     * Volatile, so the double-checked lock in getInstance never hands another thread a half-built
     * instance.
     */
    private static volatile InitManager instance;

    private InitManager() {
        initSdk();
    }

    public static InitManager getInstance() {
        if (instance == null) {
            synchronized (InitManager.class) {
                if (instance == null) {
                    instance = new InitManager();
                }
            }
        }
        return instance;
    }

    private AppListAdapter sdk = null;

    private void initSdk() {
        sdk = new AppListAdapter();
        // The cast needs MintsApplication.getContext to be already set to the application object,
        // which holds only after MintsApplication.onCreate.
        MintsApplication application = (MintsApplication) MintsApplication.getContext();
        sdk.init(application);
    }

    /**
     * Runs the start-up that consent unlocks (MintsApplication.initApp), without waiting for the
     * next launch.
     */
    public void start() {
        ((MintsApplication) MintsApplication.getContext()).initApp();
    }

    public void release() {
        if (sdk != null) sdk.destroy();
    }
}
