/*
 * Sorts apps by how long ago they were last used, using UsageStatsManager: over 30 up to 90 days,
 * over 90 up to 180 days, and over 180 days. Each query aggregates per-package stats for the last
 * two years, skips negative last-used times and compares the age in milliseconds with fixed day
 * thresholds. Below API 21, or when no stats come back, the lists are empty.
 * hasUsageStatsPermission treats an empty query result as missing usage access.
 */
package com.syvafen.filecleaner.utils;

import android.app.Activity;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.os.Build;

import com.syvafen.filecleaner.MintsApplication;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.List;

public class UsageStatsUtils {
    public static List<String> getPackagesUnusedOneToThreeMonths(Activity activity) {
        List<String> packages = new ArrayList<String>();
        if (Build.VERSION.SDK_INT >= 21) {
            UsageStatsManager usm = (UsageStatsManager) activity.getSystemService(Context.USAGE_STATS_SERVICE);
            Calendar c = Calendar.getInstance();
            long end = c.getTimeInMillis();
            // The two-year window lets long-idle apps still appear. Apps with no record in that
            // window never appear in any list.
            c.add(Calendar.YEAR, -2);
            long start = c.getTimeInMillis();
            Collection<UsageStats> usageStats = usm.queryAndAggregateUsageStats(start, end).values();
            for (UsageStats usageStat : usageStats) {
                long last = usageStat.getLastTimeUsed();
                if (last < 0) {
                    continue;
                }
                // Age here is measured against the current clock, while the other two methods use
                // end. The two differ by only the milliseconds the query took.
                long during = System.currentTimeMillis() - last;
                // The L suffix keeps the multiplication in long, which matters because 90 days is
                // 7,776,000,000 ms and exceeds the int range. An app last used 45 days ago is
                // kept, and one used exactly 30 days ago is not.
                if (during <= 90L * 24 * 3600 * 1000 && during > 30L * 24 * 3600 * 1000) {
                    packages.add(usageStat.getPackageName());
                }
            }

        }
        return packages;
    }

    public static List<String> getPackagesUnusedOverSixMonths(Activity activity) {
        List<String> packages = new ArrayList<String>();
        if (Build.VERSION.SDK_INT >= 21) {
            UsageStatsManager usm = (UsageStatsManager) activity.getSystemService(Context.USAGE_STATS_SERVICE);
            Calendar c = Calendar.getInstance();
            long end = c.getTimeInMillis();
            c.add(Calendar.YEAR, -2);
            long start = c.getTimeInMillis();
            Collection<UsageStats> usageStats = usm.queryAndAggregateUsageStats(start, end).values();
            for (UsageStats usageStat : usageStats) {
                long last = usageStat.getLastTimeUsed();
                if (last < 0) {
                    continue;
                }
                // 180 days is 15,552,000,000 ms, and only strictly older use counts.
                if ((end - last) > 180L * 24 * 3600 * 1000) {
                    packages.add(usageStat.getPackageName());
                }
            }
        }
        return packages;
    }

    public static List<String> getPackagesUnusedThreeToSixMonths(Activity activity) {
        List<String> packages = new ArrayList<String>();
        if (Build.VERSION.SDK_INT >= 21) {
            UsageStatsManager usm = (UsageStatsManager) activity.getSystemService(Context.USAGE_STATS_SERVICE);
            Calendar c = Calendar.getInstance();
            long end = c.getTimeInMillis();
            c.add(Calendar.YEAR, -2);
            long start = c.getTimeInMillis();
            Collection<UsageStats> usageStats = usm.queryAndAggregateUsageStats(start, end).values();
            for (UsageStats usageStat : usageStats) {
                long last = usageStat.getLastTimeUsed();
                if (last < 0) {
                    continue;
                }
                long during = end - last;
                // Ages over 90 days and up to 180 days match, so exactly 90 days falls into the
                // 30–90 list instead.
                if (during <= 180L * 24 * 3600 * 1000 && during > 90L * 24 * 3600 * 1000) {
                    packages.add(usageStat.getPackageName());
                }
            }
        }
        return packages;
    }

    public static boolean hasUsageStatsPermission() {
        if (Build.VERSION.SDK_INT >= 21) {
            long time = System.currentTimeMillis();
            UsageStatsManager usageStatsManager = (UsageStatsManager) MintsApplication.getContext().getSystemService(Context.USAGE_STATS_SERVICE);
            // Queries from time 0 up to now. Without usage access this returns an empty list, and
            // a device with genuinely no stats is reported the same way.
            List<UsageStats> stats = usageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_BEST, 0, time);
            if (stats == null || stats.isEmpty()) {
                return false;
            }
            return true;
        } else {
            return false;
        }
    }
}
