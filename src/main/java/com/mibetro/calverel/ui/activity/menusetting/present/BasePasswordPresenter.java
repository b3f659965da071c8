/*
 * Abstract base for password presenters that holds ChangePwdActivity only through a weak reference
 * and leaves load() to the PwdPresenter default.
 */
package com.mibetro.calverel.ui.activity.menusetting.present;

import com.mibetro.calverel.ui.activity.menusetting.redesign.ChangePwdActivity;

import java.lang.ref.WeakReference;

import contract.PwdPresenter;

public abstract class BasePasswordPresenter implements PwdPresenter {

    /**
     * Weak, so get() returns null once the activity has been collected; subclasses must check
     * before use.
     */
    WeakReference<ChangePwdActivity> activityRef;

    public BasePasswordPresenter(ChangePwdActivity activity){
        activityRef = new WeakReference<ChangePwdActivity>(activity);
    }


    @Override
    public void load() {
        PwdPresenter.super.load();
    }
}
