/*
 * Exposes an enabled flag as an RxJava Observable of Boolean.
 */
package com.mibetro.calverel.ui.presenter;

import io.reactivex.Observable;

public interface EnabledStateProvider {
    Observable<Boolean> observeEnabled();
}
