/*
 * Holds the signed-in user's data in Tray AppPreferences under fixed keys. saveUser writes every
 * field from a UserBean, the getters read them back with defaults, and clear removes every key
 * saveUser writes and drops the singleton. MintsApplication's request interceptor reads getToken
 * on every network call, so saving or clearing the token changes the header on the next request.
 */
package com.syvafen.filecleaner.manager;

import android.text.TextUtils;

import com.syvafen.filecleaner.MintsApplication;
import com.syvafen.filecleaner.mvp.model.UserBean;

import net.grandcentrix.tray.AppPreferences;

public class UserManager {
    private AppPreferences preferences;

    private static UserManager instance;

    private UserManager() {
        initPreferences();
    }

    public static UserManager getInstance() {
        if (instance != null) {
            return instance;
        } else {
            instance = new UserManager();
        }
        return instance;
    }

    private void initPreferences() {
        // Needs MintsApplication.getContext to be set, so the first getInstance call must come
        // after the application's onCreate.
        preferences = new AppPreferences(MintsApplication.getContext());
    }

    public String getCodeId() {
        if (preferences == null) {
            return null;
        }
        return preferences.getString("codeId", "");
    }

    public String getMobile() {
        if (preferences == null) {
            return null;
        }
        return preferences.getString("mobile", "");
    }

    public boolean isNewFlag() {
        if (preferences == null) {
            return false;
        }
        return preferences.getBoolean("new_flag", false);
    }

    /**
     * Returns null only when preferences are missing, and "" when no token was ever saved; the
     * interceptor skips the header in both cases.
     */
    public String getToken() {
        if (preferences == null) {
            return null;
        }
        return preferences.getString("tokenId", "");
    }

    public String getUserId() {
        if (preferences == null) {
            return null;
        }
        return preferences.getString("userId", "");
    }

    public boolean isVip() {
        if (preferences == null) {
            return false;
        }
        return preferences.getBoolean("vipFlag", false);
    }

    public void saveUser(UserBean result) {
        if (preferences == null) {
            return;
        }
        // A null token leaves the stored one in place, while every other field is overwritten,
        // even with null.
        String strToken = result.getToken();
        if (strToken != null) {
            preferences.put("tokenId", strToken);
        }
        // pk_id becomes its decimal text, for example 42 becomes "42", and that string is stored
        // under "userId".
        String userId = String.valueOf(result.getPk_id());
        String mobile = result.getMobile();
        String openId = result.getOpenid();
        // is_temp_user holds the userId when the result has neither a mobile nor an openid, and is
        // removed when either is bound; isTempUser() reports which case was saved.
        if (TextUtils.isEmpty(mobile) && TextUtils.isEmpty(openId)) {
            preferences.put("is_temp_user", userId);
        } else {
            preferences.remove("is_temp_user");
        }
        // Any positive expiry counts as VIP: an expireTime of 0 stores false and an expireTime of
        // 1 stores true.
        long vipData = result.getExpireTime();
        if (vipData > 0) {
            preferences.put("vipFlag", true);
        } else {
            preferences.put("vipFlag", false);
        }
        boolean isForever = result.isForever();
        preferences.put("VIP_FOREVER", isForever);
        String nickName = result.getNickName();
        preferences.put("realName", nickName);
        String head = result.getHead();
        preferences.put("head", head);
        preferences.put("userId", userId);
        preferences.put("mobile", result.getMobile());
        preferences.put("VIP_DATE", result.getExpireTime());
        preferences.put("wx_openid", openId);
        preferences.put("codeId", result.getIdcode());
        // Only an activiteFlag of exactly 1 stores true; for example 0 or 2 both store false.
        preferences.put("new_flag", result.getActiviteFlag() == 1);
    }

    public void setVip(boolean isVip) {
        if (preferences == null) {
            return;
        }
        preferences.put("vipFlag", isVip);
    }

    /** Signed in with an account (a phone number or WeChat), not only as a device guest. */
    public boolean isLogin() {
        if (preferences == null) {
            return false;
        }
        // Either a saved mobile or a saved WeChat openid is enough; a user saved with neither
        // counts as a temp user instead.
        return !TextUtils.isEmpty(preferences.getString("mobile", ""))
                || !TextUtils.isEmpty(preferences.getString("wx_openid", ""));
    }

    public boolean isTempUser() {
        if (preferences == null) {
            return false;
        }
        return !TextUtils.isEmpty(preferences.getString("is_temp_user", ""));
    }

    public void clear() {
        if (preferences != null) {
            preferences.remove("userId");
            preferences.remove("mobile");
            preferences.remove("tokenId");
            preferences.remove("realName");
            preferences.remove("head");
            preferences.remove("is_temp_user");
            preferences.remove("vipFlag");
            preferences.remove("VIP_FOREVER");
            preferences.remove("wx_openid");
            preferences.remove("codeId");
            preferences.remove("VIP_DATE");
            preferences.remove("new_flag");
        }
        // Dropping the instance makes the next getInstance build a fresh manager with new
        // preferences.
        instance = null;
    }
}
