/*
 * Holds the Context only through a weak reference for subclasses, so contextRef.get() can return
 * null once the context is collected.
 */
package com.mibetro.calverel.ui.presenter.impl;

import android.content.Context;

import com.mibetro.calverel.ui.presenter.EnabledStateProvider;

import java.lang.ref.WeakReference;

public abstract class ContextPresenter implements EnabledStateProvider {
    WeakReference<Context> contextRef;

    public ContextPresenter(Context context) {
        contextRef = new WeakReference<>(context);
    }
}
