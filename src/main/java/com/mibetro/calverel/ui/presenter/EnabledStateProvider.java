package com.mibetro.calverel.ui.presenter;

import io.reactivex.b0_2;

/**
 * Same shape as BooleanStateProvider, but for the enabled flag.
 */
public interface EnabledStateProvider {
    b0_2<Boolean> observeEnabled();
}
