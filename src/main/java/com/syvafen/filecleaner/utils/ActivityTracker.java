/*
 * Adds each activity to ActivityStack when it is created and removes it when it is destroyed; the
 * other lifecycle events do nothing. install has to run before the first activity is created, or
 * that activity is never pushed.
 */
package com.syvafen.filecleaner.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.syvafen.filecleaner.manager.ActivityStack;

/**
 * Keeps ActivityStack in step with the activities that are alive.
 */
public class ActivityTracker implements Application.ActivityLifecycleCallbacks {

    /**
     * Each call registers one more tracker, so two calls push and remove each activity twice.
     */
    public static void install(Application application) {
        application.registerActivityLifecycleCallbacks(new ActivityTracker());
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        ActivityStack.getInstance().pushActivity(activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        ActivityStack.getInstance().removeActivity(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
