package com.calleto.yunbiaocontrol.app;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the live activities (every BaseActivity registers in onCreate and leaves in onDestroy),
 * so logout can close them all.
 */
public class ActivityTracker {

    /**
     * Each activity stays referenced here until removeActivity or finishAll drops it.
     */
    private static List<Activity> activities = new ArrayList<>();

    public static void addActivity(Activity activity) {
        activities.add(activity);
    }

    public static void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /**
     * Finishes every tracked activity. A copy is walked because removeActivity runs later, from
     * each activity's onDestroy.
     */
    public static void finishAll() {
        for (Activity activity : new ArrayList<>(activities)) {
            // An activity already finishing is skipped, so finish is not called on it a second
            // time.
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        // The list is cleared now, so it is empty before the onDestroy calls arrive and remove
        // nothing.
        activities.clear();
    }
}
