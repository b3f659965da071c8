/*
 * Tracks CustomActivity instances through lifecycle callbacks and passes resume and visibility
 * changes on to registered listeners. The observer from createLifecycleObserver updates three
 * pieces of shared state: a weak map of created activities keyed by hashCode, a weak reference to
 * the currently resumed activity, and a count of started activities. Listeners are held only
 * through WeakReferences, so a caller must keep its own strong reference or the listener is
 * collected and pruned on a later pass. Listener registration, removal and every listener callback
 * are posted to a main-looper Handler, so they run after the call returns, in posting order.
 */
package com.mibetro.midrive.base.ui;

import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import functions.ResultCallback;

public class ActivityManager {

    private static ActivityManager instance;

    /**
     * Each CustomActivity between ON_CREATE and ON_DESTROY, keyed by its hashCode; the weak values
     * do not keep the activities alive.
     */
    private Map<Integer, WeakReference<CustomActivity>> activities = new HashMap<>();

    /**
     * Most recently resumed activity, or null once it pauses; this same reference object is what
     * getCurrentActivity hands out.
     */
    private WeakReference<CustomActivity> currentActivityRef;

    /**
     * Number of activities between ON_START and ON_STOP; the transitions between 0 and 1 trigger
     * visibility notifications.
     */
    private int startedCount = 0;

    /**
     * Only RESUMED listeners are stored here; each is called with (activity, RESUMED).
     */
    private Set<WeakReference<ResultCallback<CustomActivity, Lifecycle.State>>> stateListeners = new HashSet<>();

    private Set<WeakReference<ResultCallback<CustomActivity, Boolean>>> visibilityListeners = new HashSet<>();

    private Handler handler = new Handler(Looper.getMainLooper());

    private ActivityManager() {
    }

    public static ActivityManager getInstance() {
        if (instance == null) {
            instance = new ActivityManager();
        }
        return instance;
    }

    /**
     * Skips a listener already present (by equals) and prunes collected entries while it searches.
     */
    public synchronized void addVisibilityListener(final ResultCallback<CustomActivity, Boolean> listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Iterator<WeakReference<ResultCallback<CustomActivity, Boolean>>> iterator = visibilityListeners.iterator();
                while (iterator.hasNext()) {
                    WeakReference<ResultCallback<CustomActivity, Boolean>> ref = iterator.next();
                    if (ref != null && ref.get() != null) {
                        if (ref.get().equals(listener)) {
                            return;
                        }
                    } else {
                        iterator.remove();
                    }
                }
                visibilityListeners.add(new WeakReference<>(listener));
            }
        });
    }

    /**
     * Re-sends RESUMED for the given activity to each live state listener; nothing is delivered
     * when activity is null or has permission checks enabled, and that test runs later on the main
     * thread, not at call time.
     */
    public synchronized void notifyStateListeners(final CustomActivity activity) {
        Iterator<WeakReference<ResultCallback<CustomActivity, Lifecycle.State>>> iterator = stateListeners.iterator();
        while (iterator.hasNext()) {
            final WeakReference<ResultCallback<CustomActivity, Lifecycle.State>> listener = iterator.next();
            if (listener != null && listener.get() != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (activity != null && !activity.isPermissionCheckEnabled()) {
                            try {
                                listener.get().onResult(activity, Lifecycle.State.RESUMED);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            } else {
                iterator.remove();
            }
        }
    }

    /**
     * Iterates a copy of the values, because finishing can lead to onDestroy removing entries from
     * the map.
     */
    public void finishAll() {
        for (WeakReference<CustomActivity> ref : new ArrayList<>(activities.values())) {
            if (ref != null && ref.get() != null) {
                ref.get().finish();
            }
        }
    }

    /**
     * Only Lifecycle.State.RESUMED is handled; any other state is ignored. A new listener is first
     * called at once with the current resumed activity, if there is one, instead of waiting for
     * the next resume. Adding the same listener twice stores two distinct WeakReferences, since
     * WeakReference uses identity equality, so it is then called twice per resume.
     */
    public synchronized void addStateListener(final Lifecycle.State state, final ResultCallback<CustomActivity, Lifecycle.State> listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (state == Lifecycle.State.RESUMED) {
                    if (currentActivityRef != null) {
                        CustomActivity activity = currentActivityRef.get();
                        if (activity != null && !activity.isPermissionCheckEnabled()) {
                            try {
                                listener.onResult(activity, Lifecycle.State.RESUMED);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    stateListeners.add(new WeakReference<>(listener));
                }
            }
        });
    }

    /**
     * Removes every entry equal to listener plus any collected ones; a listener never added leaves
     * the set unchanged.
     */
    public synchronized void removeVisibilityListener(final ResultCallback<CustomActivity, Boolean> listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Iterator<WeakReference<ResultCallback<CustomActivity, Boolean>>> iterator = visibilityListeners.iterator();
                while (iterator.hasNext()) {
                    WeakReference<ResultCallback<CustomActivity, Boolean>> ref = iterator.next();
                    if (ref != null && ref.get() != null) {
                        if (ref.get().equals(listener)) {
                            iterator.remove();
                        }
                    } else {
                        iterator.remove();
                    }
                }
            }
        });
    }

    /**
     * Mirrors addStateListener: only RESUMED removes anything, and all equal entries go,
     * duplicates included.
     */
    public synchronized void removeStateListener(final Lifecycle.State state, final ResultCallback<CustomActivity, Lifecycle.State> listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (state == Lifecycle.State.RESUMED) {
                    Iterator<WeakReference<ResultCallback<CustomActivity, Lifecycle.State>>> iterator = stateListeners.iterator();
                    while (iterator.hasNext()) {
                        WeakReference<ResultCallback<CustomActivity, Lifecycle.State>> ref = iterator.next();
                        if (ref != null && ref.get() != null) {
                            if (ref.get().equals(listener)) {
                                iterator.remove();
                            }
                        } else {
                            iterator.remove();
                        }
                    }
                }
            }
        });
    }

    /**
     * Posts one pass with the given flag; entries collected by the time it runs are dropped
     * instead of called.
     */
    private void notifyVisibilityChanged(final CustomActivity activity, final boolean visible) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Iterator<WeakReference<ResultCallback<CustomActivity, Boolean>>> iterator = visibilityListeners.iterator();
                while (iterator.hasNext()) {
                    WeakReference<ResultCallback<CustomActivity, Boolean>> ref = iterator.next();
                    if (ref != null && ref.get() != null) {
                        try {
                            ref.get().onResult(activity, visible);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        iterator.remove();
                    }
                }
            }
        });
    }

    /**
     * Each returned observer updates this manager's shared state, so it must be added to a
     * CustomActivity's lifecycle for that activity to be tracked; owners that are not
     * CustomActivity are ignored by every callback.
     */
    protected LifecycleObserver createLifecycleObserver() {
        return new ActivityLifecycleObserver() {
            @Override
            public void onCreate(LifecycleOwner owner) {
                if (owner instanceof CustomActivity) {
                    CustomActivity activity = (CustomActivity) owner;
                    activities.put(activity.hashCode(), new WeakReference<CustomActivity>(activity));
                }
            }

            @Override
            public void onStart(LifecycleOwner owner) {
                if (owner instanceof CustomActivity) {
                    CustomActivity activity = (CustomActivity) owner;
                    // On a start from zero, listeners are notified with false before the count
                    // rises, e.g. A starts (0 to 1, notify false), B starts (1 to 2, no notify).
                    if (startedCount <= 0) {
                        notifyVisibilityChanged(activity, false);
                    }
                    startedCount++;
                }
            }

            @Override
            public void onResume(LifecycleOwner owner) {
                if (owner instanceof CustomActivity) {
                    final CustomActivity activity = (CustomActivity) owner;
                    // Clearing the old reference also makes anyone still holding the value from
                    // getCurrentActivity see null.
                    if (currentActivityRef != null) {
                        currentActivityRef.clear();
                    }
                    currentActivityRef = new WeakReference<>(activity);
                    // Each live listener gets its own posted callback; collected ones are removed
                    // here, during the lifecycle event itself.
                    Iterator<WeakReference<ResultCallback<CustomActivity, Lifecycle.State>>> iterator = stateListeners.iterator();
                    while (iterator.hasNext()) {
                        final WeakReference<ResultCallback<CustomActivity, Lifecycle.State>> listener = iterator.next();
                        if (listener != null && listener.get() != null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (activity != null && !activity.isPermissionCheckEnabled()) {
                                        try {
                                            listener.get().onResult(activity, Lifecycle.State.RESUMED);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            });
                        } else {
                            iterator.remove();
                        }
                    }
                }
            }

            @Override
            public void onPause(LifecycleOwner owner) {
                if (owner instanceof CustomActivity) {
                    CustomActivity activity = (CustomActivity) owner;
                    // Clears only if the pausing activity is still the current one, so a late
                    // pause from an older activity cannot erase a newer one already resumed.
                    if (currentActivityRef != null && activity.equals(currentActivityRef.get())) {
                        currentActivityRef.clear();
                        currentActivityRef = null;
                    }
                }
            }

            @Override
            public void onStop(LifecycleOwner owner) {
                if (owner instanceof CustomActivity) {
                    CustomActivity activity = (CustomActivity) owner;
                    // Mirror of onStart: when the count drops back to zero, e.g. B stops (1 to 0),
                    // listeners are notified with true.
                    startedCount--;
                    if (startedCount <= 0) {
                        notifyVisibilityChanged(activity, true);
                    }
                }
            }

            @Override
            public void onDestroy(LifecycleOwner owner) {
                if (owner instanceof CustomActivity) {
                    CustomActivity activity = (CustomActivity) owner;
                    // Pairs with the put in onCreate; finishAll and hasActivities stop seeing this
                    // activity.
                    activities.remove(activity.hashCode());
                }
            }
        };
    }

    /**
     * The annotations let the lifecycle library call each method for its event, passing the owning
     * activity.
     */
    interface ActivityLifecycleObserver extends LifecycleObserver {

        @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
        void onCreate(LifecycleOwner owner);

        @OnLifecycleEvent(Lifecycle.Event.ON_START)
        void onStart(LifecycleOwner owner);

        @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
        void onResume(LifecycleOwner owner);

        @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
        void onPause(LifecycleOwner owner);

        @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
        void onStop(LifecycleOwner owner);

        @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        void onDestroy(LifecycleOwner owner);
    }

    /**
     * Returns the live reference, not a copy; it may be null, and its get() returns null once
     * another activity resumes.
     */
    public WeakReference<CustomActivity> getCurrentActivity() {
        return currentActivityRef;
    }

    /**
     * True while any created activity has not been destroyed, even if its weak reference was
     * already collected.
     */
    public boolean hasActivities() {
        return activities.size() > 0;
    }

    public boolean isForeground() {
        return startedCount <= 0;
    }
}
