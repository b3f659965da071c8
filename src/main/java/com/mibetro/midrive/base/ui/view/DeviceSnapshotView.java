/*
 * An abstract RelativeLayout base for views that observe an AutoRunObservable. Subclasses supply
 * java.util.Observer.update, and the base ties the subscription to the window so that updates
 * arrive only while the view is attached.
 */
package com.mibetro.midrive.base.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.mibetro.midrive.base.ui.helper.AutoRunObservable;

import java.util.Observer;

public abstract class DeviceSnapshotView<T extends AutoRunObservable> extends RelativeLayout implements Observer {
    private AutoRunObservable observable;

    public DeviceSnapshotView(Context context) {
        super(context);
    }

    public void setObservable(T observable) {
        // Switching to a different observable unsubscribes from the old one first; passing null
        // only clears the reference.
        if (this.observable != null && !this.observable.equals(observable)) {
            this.observable.deleteObserver(this);
        }
        this.observable = observable;
        if (observable == null) {
            return;
        }
        // Subscribed here only while attached; otherwise in onAttachedToWindow, and unsubscribed on detach.
        if (getWindowToken() != null) {
            observable.addObserver(this);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (observable != null) {
            observable.addObserver(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (observable != null) {
            observable.deleteObserver(this);
        }
    }

    public DeviceSnapshotView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DeviceSnapshotView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Returns false here, so only a subclass that overrides it reports true.
     */
    public boolean canSnapshot(){
        return false;
    }
}
