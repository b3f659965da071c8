package com.mibetro.calverel.ui.presenter;

import io.reactivex.Observable;

/**
 * The loading state is exposed as an Observable that carries Boolean values.
 */
public interface BooleanStateProvider {
    Observable<Boolean> observeLoading();
}
