/*
 * Base activity that turns on a translucent status bar from KitKat on. It also saves and restores
 * the shared RenriVexManager state along with the activity's own instance state, so the manager's
 * state travels in the same Bundle when the activity is recreated.
 */
package com.syvafen.filecleaner.renrivex;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

/**
 * 所有活动的基类，用于处理一些基本操作
 * 如：
 *      设置透明状态栏
 */
public class ImageBaseActivity extends Activity {

    /**
     * 设置透明状态栏
     */
    @TargetApi(19)
    private void setTranslucentStatus(boolean on) {
        Window window = getWindow();
        WindowManager.LayoutParams winParams = window.getAttributes();
        // Changing the flags field alone is not enough; setAttributes must be called to apply the
        // change.
        int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        window.setAttributes(winParams);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // FLAG_TRANSLUCENT_STATUS was added in API 19, which matches the TargetApi annotation on
        // the helper.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
        }
    }


    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        RenriVexManager.getInstance().restoreState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        RenriVexManager.getInstance().saveState(outState);
    }
}
