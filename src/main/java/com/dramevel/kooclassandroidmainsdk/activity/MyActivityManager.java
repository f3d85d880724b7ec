/*
 * Holds a process-wide, eagerly created reference to the current activity, set by callers and read
 * back anywhere; the weak reference lets that activity still be garbage-collected.
 */
package com.dramevel.kooclassandroidmainsdk.activity;

import android.app.Activity;

import java.lang.ref.WeakReference;

public class MyActivityManager {

    private static MyActivityManager mInstance = new MyActivityManager();
    private WeakReference<Activity> sCurrentActivityWeakRef;

    public static MyActivityManager getInstance() {
        return mInstance;
    }

    /**
     * Returns null if nothing was set or the activity has been collected.
     */
    public Activity getCurrentActivity() {
        Activity currentActivity = null;
        if (sCurrentActivityWeakRef != null) {
            currentActivity = sCurrentActivityWeakRef.get();
        }
        return currentActivity;
    }

    public void setCurrentActivity(Activity activity) {
        sCurrentActivityWeakRef = new WeakReference<>(activity);
    }

}
