/*
 * Lifecycle observer contract: once an implementation is added to a Lifecycle, androidx calls each
 * of the six annotated methods on the matching event of that owner, passing the owner.
 * onStatusChanged carries no annotation, so it runs only when code holding the listener calls it
 * with a new EdogStatus.
 */
package com.mibetro.calverel.ui.presenter;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;

import com.mibetro.calverel.model.EdogStatus;

public interface EdogStatusListener extends LifecycleObserver {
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

    void onStatusChanged(EdogStatus edogStatus);

}
