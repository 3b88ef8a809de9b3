package com.syvafen.filecleaner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.syvafen.filecleaner.manager.ActivityStack;
import com.syvafen.filecleaner.utils.SpUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import download.DownloadCanceller;
import logging.LogFormat;
import logging.LogPrinter;
import reporting.ReportClient;
import startup.AppInitializer;

@RunWith(RobolectricTestRunner.class)
public class MintsApplicationTest {
    private MintsApplication app;

    @Before
    public void setUp() {
        // The cast holds only while Robolectric builds MintsApplication as this test's
        // application.
        app = (MintsApplication) RuntimeEnvironment.getApplication();
        // The stand-ins keep what they were handed in static fields, which outlive one test.
        AppInitializer.application = null;
        ReportClient.appId = null;
        UMConfigure.initialized = false;
        DownloadCanceller.config = null;
        LogPrinter.adapters.clear();
    }

    @Test
    public void startsAndStopsAtTheConsentFlag() {
        // Robolectric runs onCreate before each test, so the context and the pre-init are already
        // set before initApp is called.
        assertSame(app, MintsApplication.getContext());
        assertTrue(UMConfigure.preInitialized);
        assertEquals("official", UMConfigure.channel);

        // No consent flag is stored yet, so initApp must leave every component below as setUp left
        // it.
        app.initApp();

        assertNull(AppInitializer.application);
        assertNull(ReportClient.appId);
        assertFalse(UMConfigure.initialized);
        assertTrue(LogPrinter.adapters.isEmpty());
    }

    @Test
    public void runsTheSetUpOnceConsentIsStored() {
        // The flag is stored as false, and that is enough for initApp to run the whole set-up.
        SpUtils.Companion.getInstance().putBoolean("loan_permission_flag", false);

        app.initApp();

        assertSame(app, AppInitializer.application);
        assertEquals("YOUR_APP_ID", ReportClient.appId);
        assertFalse(ReportClient.debug);
        assertTrue(UMConfigure.initialized);
        assertEquals("official", UMConfigure.channel);
        assertEquals("umeng_key_unset", UMConfigure.appKey);
        assertEquals(MobclickAgent.PageMode.LEGACY_MANUAL, MobclickAgent.pageMode);
        assertTrue(DownloadCanceller.config.isCancelEnabled());
        LogFormat format = LogPrinter.adapters.get(0).format;
        assertEquals("mints---network", format.tag);
        assertFalse(format.showThreadInfo);
        assertEquals(0, format.methodCount);
        assertEquals(7, format.methodOffset);

        // ActivityTracker keeps ActivityStack in step with the live activities.
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        // The activity is created after initApp, so only a callback registered there can have put
        // it on the stack.
        assertSame(activity, ActivityStack.getInstance().getActivity(Activity.class));
    }

    @Test
    public void exitBroadcastReachesItsReceiver() {
        final Intent[] received = new Intent[1];
        IntentFilter filter = new IntentFilter("package.exit");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        MintsApplication.getLocalBroadcastManager().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received[0] = intent;
            }
        }, filter);

        app.sendExitBroadcast();
        // Local broadcasts arrive through the main looper, so the receiver sees nothing until it
        // is idled.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("package.exit", received[0].getAction());
    }
}
