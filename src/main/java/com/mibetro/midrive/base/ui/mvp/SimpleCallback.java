/*
 * Empty onStart, onComplete and onError let subclasses override only the callbacks they need, such
 * as onSuccess.
 */
package com.mibetro.midrive.base.ui.mvp;

public abstract class SimpleCallback<T> implements RequestCallback<T> {

    @Override
    public void onStart() {

    }

    @Override
    public void onComplete() {

    }

    @Override
    public void onError(Throwable throwable) {

    }
}
