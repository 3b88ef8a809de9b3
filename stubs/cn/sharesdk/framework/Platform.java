package cn.sharesdk.framework;

import android.content.pm.PackageManager;
import android.graphics.Bitmap;

import com.syvafen.filecleaner.MintsApplication;

import java.util.HashMap;

/**
 * Plain stand-in for a ShareSDK platform (ShareSDK is not served): it is usable when WeChat is
 * installed, and a share is kept in lastShared and answered as complete; nothing leaves the device.
 */
public class Platform {
    public static final int SHARE_IMAGE = 2;

    public final String name;
    public PlatformActionListener platformActionListener;
    public ShareParams lastShared;

    public static class ShareParams {
        public int shareType;
        public Bitmap imageData;
    }

    Platform(String name) {
        this.name = name;
    }

    public boolean isClientValid() {
        try {
            MintsApplication.getContext().getPackageManager().getPackageInfo("com.tencent.mm", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void share(ShareParams params) {
        lastShared = params;
        if (platformActionListener != null) {
            platformActionListener.onComplete(this, 9, new HashMap<>());
        }
    }
}
