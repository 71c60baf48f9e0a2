/*
 * Keeps one ViewState per View in a WeakHashMap that is built on first use, so an entry is dropped
 * once its view is no longer strongly reachable.
 */
package view.cache;

import android.view.View;

import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class ViewCache {
    private final static AtomicInteger nextId = new AtomicInteger(1);
    private static WeakHashMap<View, ViewState> cache = null;
    private static boolean enabled = false;

    public static ViewState getState(View v) {
        if (cache == null) {
            cache = new WeakHashMap<View, ViewState>();
        }
        ViewState state = cache.get(v);
        // A view gets a new ViewState only when none is cached, so repeated calls for that view
        // return the same object.
        if (state == null) {
            state = new ViewState(v);
            cache.put(v, state);
        }
        return state;
    }
}
