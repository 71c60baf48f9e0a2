package com.example.one.appone;

import android.app.Activity;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * The single instance is created eagerly. The static set holds its activities weakly, so a
 * destroyed activity can still be freed.
 */
class ActivityRegistry {
    private static ActivityRegistry instance = new ActivityRegistry();
    private static Set<Activity> activities = Collections.newSetFromMap(new WeakHashMap<>());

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
