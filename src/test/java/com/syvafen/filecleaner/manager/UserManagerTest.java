package com.syvafen.filecleaner.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.syvafen.filecleaner.mvp.model.UserBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserManagerTest {

    @Before
    public void setUp() {
        // Drops a singleton left by another test, whose preferences belong to an older context.
        UserManager.getInstance().clear();
    }

    private static UserBean user(long id, long expireTime, String mobile) {
        UserBean user = new UserBean();
        user.setPk_id(id);
        user.setExpireTime(expireTime);
        user.setMobile(mobile);
        return user;
    }

    @Test
    public void savedUserIsReadBackAndClearedByTheCodesRules() {
        // The checks below read the saved user back through getInstance().
        UserManager.getInstance().saveUser(user(42, 1700000000000L, "13800000000"));

        UserManager manager = UserManager.getInstance();
        assertTrue(manager.isVip());
        // The numeric id reads back as its decimal string.
        assertEquals("42", manager.getUserId());
        assertEquals("13800000000", manager.getMobile());
        assertFalse(manager.isTempUser());

        // After clear, the user id reads as an empty string rather than null.
        manager.clear();

        UserManager fresh = UserManager.getInstance();
        assertFalse(fresh.isVip());
        assertEquals("", fresh.getUserId());
        assertFalse(fresh.isTempUser());
    }

    @Test
    public void noExpireTimeAndNoMobileIsATempUserWithoutVip() {
        // An expire time of 0 with no mobile gives a temporary user without VIP, yet the id still
        // reads back.
        UserManager.getInstance().saveUser(user(7, 0, null));

        assertFalse(UserManager.getInstance().isVip());
        assertTrue(UserManager.getInstance().isTempUser());
        assertEquals("7", UserManager.getInstance().getUserId());
    }
}
