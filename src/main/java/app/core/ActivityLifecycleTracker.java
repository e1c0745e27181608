/*
 * Writes one debug log line for each activity lifecycle step and keeps startedActivities as the
 * number of activities between onStart and onStop. The count goes up in onActivityStarted and down
 * in onActivityStopped, so two starts and one stop leave 1.
 */
package app.core;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Registered once by the application: logs each activity's lifecycle steps and keeps count of the
 * started activities.
 */
@Singleton
public final class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {
    /**
     * Read from outside the class and changed only by the callbacks.
     */
    public int startedActivities;

    @Inject
    public ActivityLifecycleTracker() {
    }

    /**
     * Logs only the simple class name, as in "[Activity] MainActivity started, 1 started".
     */
    private static void log(Activity activity, String step) {
        Logger.INSTANCE.debug("[Activity] " + activity.getClass().getSimpleName() + " " + step);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        log(activity, "created");
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedActivities++;
        log(activity, "started, " + startedActivities + " started");
    }

    @Override
    public void onActivityResumed(Activity activity) {
        log(activity, "resumed");
    }

    @Override
    public void onActivityPaused(Activity activity) {
        log(activity, "paused");
    }

    @Override
    public void onActivityStopped(Activity activity) {
        startedActivities--;
        log(activity, "stopped, " + startedActivities + " started");
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        log(activity, "destroyed");
    }
}
