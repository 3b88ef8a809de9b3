/*
 * Application class that stores the app-wide context and lazily builds shared services: a Retrofit
 * ApiService over OkHttp, the IO scheduler that RequestManager uses, the database and a
 * LocalBroadcastManager. onCreate stores the application context first, because getContext,
 * getLocalBroadcastManager and UserManager read it. It then pre-initializes analytics and calls
 * initApp, which starts the remaining SDKs only when the stored "loan_permission_flag" is false.
 * exitApp finishes every activity held in ActivityStack and then sends a local "package.exit"
 * broadcast.
 */
package com.syvafen.filecleaner;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.syvafen.filecleaner.manager.AnalyticsInitializer;
import com.syvafen.filecleaner.manager.ActivityStack;
import com.syvafen.filecleaner.manager.ApiService;
import com.syvafen.filecleaner.manager.UserManager;
import com.syvafen.filecleaner.utils.ActivityTracker;
import com.syvafen.filecleaner.utils.ChannelUtils;
import com.syvafen.filecleaner.utils.SpUtils;

import database.AppDatabase;

import java.util.ArrayList;

import download.DownloadCanceller;
import download.DownloadConfig;

import logging.LogFormat;
import logging.LogPrinter;
import logging.PrintAdapter;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import reporting.ReportClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import rx.Scheduler;
import rx.schedulers.Schedulers;

import startup.AppInitializer;

public class MintsApplication extends MultiDexApplication {
    public static String channelName = "";
    /** The device's advertising id, when an OAID SDK supplies one. */
    public static String OAID = "";
    private ApiService apiService;
    private Scheduler apiScheduler;
    private AppDatabase database;
    /**
     * Set in onCreate and null before that, so any static accessor called earlier sees null.
     */
    private static Context appContext;

    private static LocalBroadcastManager localBroadcastManager;

    private void initLogger() {
        LogFormat options = LogFormat.newBuilder()
                .showThreadInfo(false)
                .methodCount(0)
                .methodOffset(7)
                .tag("mints---network")
                .build();
        LogPrinter.addAdapter(new PrintAdapter(options));
    }

    /**
     * 本地广播用以退出模块
     */
    public static LocalBroadcastManager getLocalBroadcastManager() {
        // Created on first use from appContext, so the first call must come after onCreate has
        // run.
        if (localBroadcastManager == null) {
            localBroadcastManager = LocalBroadcastManager.getInstance(appContext);
        }
        return localBroadcastManager;
    }

    private void initPlaceholder() {

    }

    private void initDownloader() {
        DownloadConfig downloadConfig = DownloadConfig.newBuilder()
                .setCancelEnabled(true)
                .build();
        DownloadCanceller.init(this, downloadConfig);
    }

    /**
     * 全局获取 上下文
     */
    public static Context getContext() {
        return appContext;
    }

    @Override
    protected void attachBaseContext(Context base) {
        // MultiDex.install loads the secondary dex files before any class outside the main dex is
        // needed.
        super.attachBaseContext(base);
        MultiDex.install(base);
    }


    /**
     * 延迟加载
     *
     * @return Scheduler
     */
    public Scheduler getApiScheduler() {
        // Schedulers.io() is RxJava's shared pool for blocking work; RequestManager both
        // subscribes and unsubscribes requests on it.
        if (apiScheduler == null) {
            apiScheduler = Schedulers.io();
        }
        return apiScheduler;
    }

    /**
     * 发出退出广播
     */
    public void sendExitBroadcast() {
        // Only receivers registered through getLocalBroadcastManager for the action "package.exit"
        // get this intent, and it never leaves the app's process.
        Intent intent = new Intent();
        intent.setAction("package.exit");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        getLocalBroadcastManager().sendBroadcast(intent);
        System.gc();
    }

    /**
     * The app's server: the manifest meta-data SERVER_URL, or the system property
     * filecleaner.server when set (tests and the start command point it at the local stand-in).
     */
    public String getServerUrl() {
        // getApiService reads this value only when it first builds the client, so a later change
        // has no effect on an ApiService that already exists.
        return System.getProperty("filecleaner.server", ChannelUtils.INSTANCE.getMetaData(this, "SERVER_URL"));
    }

    public ApiService getApiService() {
        if (apiService == null) {
            // The interceptor reads the token on every request, so a token saved after the client
            // is built is still sent; when the token is empty or null the header is left off.
            OkHttpClient client = new OkHttpClient.Builder().addInterceptor(chain -> {
                String token = UserManager.getInstance().getToken();
                Request.Builder request = chain.request().newBuilder();
                if (!TextUtils.isEmpty(token)) {
                    request.header("token", token);
                }
                return chain.proceed(request.build());
            }).build();
            // Gson turns JSON bodies into objects, and the RxJava adapter lets ApiService methods
            // return RxJava Observables.
            apiService = new Retrofit.Builder()
                    .baseUrl(getServerUrl())
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .build()
                    .create(ApiService.class);
        }
        return apiService;
    }

    /**
     * Closes every screen that ActivityStack holds and tells the "package.exit" receivers.
     */
    public void exitApp() {
        // Loops over a copy, so the stack can change while activities finish without breaking the
        // loop; the broadcast goes out after every finish call.
        for (Activity activity : new ArrayList<>(ActivityStack.getInstance().activities)) {
            activity.finish();
        }
        sendExitBroadcast();
    }

    public AppDatabase getDatabase() {
        if (database == null) {
            database = AppDatabase.Companion.getInstance(this);
        }
        return database;
    }

    public void initApp() {

        // A missing key counts as true, so nothing below runs until the flag has been saved as
        // false; InitManager.start also calls this method.
        boolean permitChecked = SpUtils.Companion.getInstance().getBoolean("loan_permission_flag", true);
        if (permitChecked) return;
        initPlaceholder(); //占位
        AppInitializer.init(this);
        //Activity Tracker install
        ActivityTracker.install(this);
        initDownloader();
        initLogger();
        // Passes the same CHANNEL_NAME meta-data value that onCreate gave to preInitUmeng.
        AnalyticsInitializer.INSTANCE.initUmeng(this, ChannelUtils.INSTANCE.getMetaData(this, "CHANNEL_NAME"));
        ReportClient.init(this, "YOUR_APP_ID", false);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        // Runs on every launch, before initApp checks the flag and whatever that check decides.
        AnalyticsInitializer.INSTANCE.preInitUmeng(this, ChannelUtils.INSTANCE.getMetaData(this, "CHANNEL_NAME"));
        initApp();
    }
}
