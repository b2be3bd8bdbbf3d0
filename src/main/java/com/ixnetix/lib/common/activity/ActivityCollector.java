/*
 * Keeps one lazily created, process-wide list of activities held by weak references in insertion
 * order, treating the last added as the top.
 */
package com.ixnetix.lib.common.activity;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ActivityCollector {

    private static final Object lock = new Object();
    private static ActivityCollector instance;
    /**
     * Weak references let an activity be collected without being removed; its entry then stays in
     * the list, and get() on it returns null.
     */
    private List<WeakReference<Activity>> activities;

    private ActivityCollector() {
        activities = new ArrayList<>();
    }

    public static ActivityCollector getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new ActivityCollector();
                }
            }
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        activities.add(new WeakReference<>(activity));
    }

    public int getActivityCount() {
        return activities.size();
    }

    /**
     * Removes the first entry holding this exact instance; returning inside the loop avoids
     * changing the list while iterating over it.
     */
    public boolean removeActivity(Activity activity) {
        for (WeakReference<Activity> activityWeakReference : activities) {
            if (activityWeakReference.get() == activity) {
                return activities.remove(activityWeakReference);
            }
        }
        return false;
    }

    public WeakReference<Activity> getTopActivity() {
        if (getActivityCount() > 0) {
            return activities.get(getActivityCount() - 1);
        }
        return null;
    }

}
