package com.mibetro.calverel.ui.presenter;

import io.reactivex.b0_2;

/**
 * The loading state is exposed as a b0_2 that carries Boolean values.
 */
public interface BooleanStateProvider {
    b0_2<Boolean> observeLoading();
}
