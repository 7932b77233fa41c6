/*
 * Keeps a list of live activities from the lifecycle callbacks. Each activity is added when
 * created and removed when destroyed, and exit finishes every one still listed.
 */
package com.welbenex.nbzj.update;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Knows the app's open activities (the Application registers it) and closes them all on exit.
 */
public class WelbenexBaseManager implements Application.ActivityLifecycleCallbacks {

    private static WelbenexBaseManager instance;

    private final List<Activity> activities = new ArrayList<>();

    /**
     * Synchronized, so concurrent first calls create only one instance.
     */
    public static synchronized WelbenexBaseManager getInstance() {
        if (instance == null) {
            instance = new WelbenexBaseManager();
        }
        return instance;
    }

    public void exit() {
        // Loops over a copy, so lifecycle callbacks can change the list during the loop without
        // breaking it. Entries leave the list only when onActivityDestroyed runs.
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        activities.add(activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        activities.remove(activity);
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
