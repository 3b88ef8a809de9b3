package data;

import android.view.View;

import com.syvafen.filecleaner.mvp.model.AppBean;

import java.util.ArrayList;

/**
 * What the two app-management tabs share: the app list, whether the bottom action bar shows, and
 * what a tap on a row does (0 would select the row; 1, the mode used, opens its details, while its
 * check box and a long press select it).
 */
public final class AppDataHolder {
    /**
     * One static list shared by both tabs: a change made in one shows in the other.
     */
    private static final ArrayList<AppBean> APPS = new ArrayList<>();
    /**
     * Starts hidden.
     */
    private static int bottomBarVisibility = View.GONE;
    /**
     * Constant, so getItemClickMode() always returns 1.
     */
    private static final int ITEM_CLICK_MODE = 1;

    private AppDataHolder() {
    }

    public static ArrayList<AppBean> getApkList() {
        return APPS;
    }

    public static int getBottomBarVisibility() {
        return bottomBarVisibility;
    }

    public static void setBottomBarVisibility(int visibility) {
        bottomBarVisibility = visibility;
    }

    public static int getItemClickMode() {
        return ITEM_CLICK_MODE;
    }
}
