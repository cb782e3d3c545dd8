/*
 * Application subclass that tracks every activity through lifecycle callbacks registered in
 * onCreate. Each created activity gets an ActivityWrapper, stored in a map keyed by the activity.
 * For BaseActivity instances, the wrapper's result listener is attached on creation and detached
 * on destruction. onCreate also calls the widget implementation's watchdog lookup at startup.
 */
package com.nordafen.miwidgets.clock;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.nordafen.miwidgets.BaseActivity;
import com.nordafen.miwidgets.clock.impl.ClockWidgetImpl;
import com.nordafen.util.log.Logger;

import java.util.HashMap;
import java.util.Map;

public class ClockMainApplication extends Application {
    private final static Logger billingLog = new Logger("Billing");

    /**
     * Holds only live activities: an entry is put when an activity is created and removed when it
     * is destroyed.
     */
    private Map<Activity, ActivityWrapper> activityWrappers = new HashMap<>();
    private ActivityLifecycleCallbacks lifecycleCallbacks = new ActivityLifecycleCallbacks() {
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            final ActivityWrapper aw = new ActivityWrapper(activity);
            activityWrappers.put(activity, aw);

            if (activity instanceof BaseActivity) {
                ((BaseActivity) activity).addActivityResultListener(aw.obtainCallback());
            }
        }

        public void onActivityDestroyed(Activity activity) {
            // Returns the wrapper stored at creation, whose cached listener is the same object
            // that was added, so the removal below matches it.
            final ActivityWrapper aw = activityWrappers.remove(activity);

            if (activity instanceof BaseActivity) {
                ((BaseActivity) activity).removeActivityResultListener(aw.obtainCallback());
            }
            aw.release();
        }

        public void onActivityPaused(Activity activity) {
        }

        public void onActivityResumed(Activity activity) {
        }

        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        public void onActivityStarted(Activity activity) {
        }

        public void onActivityStopped(Activity activity) {
        }
    };

    private static class ActivityWrapper {
        private BaseActivity.ActivityResultListener callback;
        public final Activity activity;

        public ActivityWrapper(Activity activity) {
            this.activity = activity;
        }

        /**
         * Creates the listener lazily and caches it, so the add and remove calls receive one
         * identical instance.
         */
        public BaseActivity.ActivityResultListener obtainCallback() {
            if (callback == null) {
                callback = new BaseActivity.ActivityResultListener() {
                    @Override
                    public boolean handleActivityResult(int requestCode, int resultCode, Intent data, boolean consumed) {
                        // Always reports false, whatever the codes, data or consumed flag.
                        return false;
                    }
                };
            }

            return callback;
        }

        private void release() {
        }
    }

    private final boolean testMode;

    /**
     * No-argument constructor used when the platform instantiates the application; test mode is
     * off.
     */
    public ClockMainApplication() {
        this(false);
    }

    protected ClockMainApplication(boolean testMode) {
        super();
        this.testMode = testMode;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        registerActivityLifecycleCallbacks(lifecycleCallbacks);

        // Called for its effect only; the returned intent is discarded.
        ClockWidgetImpl.getWatchdogIntent(this);
    }
}
