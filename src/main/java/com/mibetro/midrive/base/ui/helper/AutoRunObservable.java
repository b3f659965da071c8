/*
 * An Observable that runs its own work each time a new observer is added, so every new subscriber
 * triggers a fresh run. It calls onNoObservers when the last observer is removed. Subclasses
 * supply run and may override onNoObservers.
 */
package com.mibetro.midrive.base.ui.helper;

import java.util.Observable;
import java.util.Observer;

import com.mibetro.midrive.base.service.BaseService;

import functions.ThrowingRunnable;

public abstract class AutoRunObservable extends Observable
        implements ThrowingRunnable {

    public AutoRunObservable(BaseService service) {

    }

    public AutoRunObservable() {

    }

    @Deprecated
    public void prepare() {

    }

    @Deprecated
    public boolean shouldRun() {
        return true;
    }

    @Override
    public void addObserver(Observer observer) {
        // Counts before and after because Observable ignores an observer that is already
        // registered, so only a real addition triggers a run.
        int origin = countObservers();
        super.addObserver(observer);
        int now = countObservers();
        if (origin != now) {
            runSafely();
        }
    }

    /**
     * Any Exception from run is printed and swallowed, so it never reaches the caller of
     * addObserver.
     */
    public void runSafely() {
        try {
            run();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Deprecated
    public void onDelay(long delayMill) {

    }


    @Override
    public synchronized void deleteObserver(Observer o) {
        super.deleteObserver(o);
        if (countObservers() <= 0) {
            onNoObservers();
        }
    }

    @Override
    public synchronized void deleteObservers() {
        super.deleteObservers();
        onNoObservers();
    }

    public void onNoObservers() {

    }
}
