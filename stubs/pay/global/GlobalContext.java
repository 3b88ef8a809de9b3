package pay.global;

import android.content.Context;

import com.syvafen.filecleaner.MintsApplication;

/**
 * Plain stand-in for the Alipay SDK's global context holder (not served): the app's context.
 */
public class GlobalContext {
    private static final GlobalContext INSTANCE = new GlobalContext();

    public static GlobalContext getInstance() {
        return INSTANCE;
    }

    public Context getContext() {
        return MintsApplication.getContext();
    }
}
