/*
 * Keeps a process-wide list of activities in push order: pushActivity appends, removeActivity
 * drops an entry, getActivity looks one up by class, and MintsApplication.exitApp finishes them
 * all. The list is a public Stack, so each single call on it is synchronized but iterating over it
 * is not.
 */
package com.syvafen.filecleaner.manager;

import android.app.Activity;

import java.util.Stack;

public class ActivityStack {

    public Stack<Activity> activities = new Stack<>(); // 栈

    private ActivityStack() {
    }

    private static ActivityStack instance = null;

    /**
     * 获取一个单例对象
     */
    public static ActivityStack getInstance() {
        if (instance == null) {
            synchronized (ActivityStack.class) {
                if (instance == null) {
                    instance = new ActivityStack();
                    return instance;
                }
            }
        }
        return instance;
    }

    public void pushActivity(Activity activity) {
        activities.add(activity);
    }

    public void removeActivity(Activity activity) {
        if (activity != null) {
            if (activities.contains(activity)) {
                activities.remove(activity);
            }
        }
    }

    /**
     * Matches only the exact runtime class, not subclasses, and returns the earliest pushed match;
     * it returns null when nothing matches.
     */
    public Activity getActivity(Class<?> cls) {
        if (activities != null)
            for (Activity activity : activities) {
                if (activity.getClass().equals(cls)) {
                    return activity;
                }
            }
        return null;
    }
}
