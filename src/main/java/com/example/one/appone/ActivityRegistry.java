package com.example.one.appone;

import android.app.Activity;

import java.util.HashSet;

/**
 * The single instance is created eagerly. Registered activities stay in a static set for the life
 * of the process.
 */
class ActivityRegistry {
    private static ActivityRegistry instance = new ActivityRegistry();
    private static HashSet<Activity> activities = new HashSet<>();

    static ActivityRegistry getInstance() {
        return instance;
    }
    /**
     * Registering the same activity again keeps a single entry.
     */
    void register(Activity activity) {
        try {
            activities.add(activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private ActivityRegistry() {

    }

}
