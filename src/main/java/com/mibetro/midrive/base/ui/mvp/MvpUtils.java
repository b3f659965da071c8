/*
 * Holds a static bindView helper taking an MvpView and any object.
 */
package com.mibetro.midrive.base.ui.mvp;

public final class MvpUtils<T> {

    public static void bindView(MvpView view, Object object) {
    }
}
