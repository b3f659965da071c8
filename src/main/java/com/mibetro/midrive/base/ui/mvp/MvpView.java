/*
 * Contract that presenters call on a screen: push data, show snack messages, show or hide a circle
 * progress with optional text and cancel flag, go back, and collect disposables.
 */
package com.mibetro.midrive.base.ui.mvp;

import androidx.annotation.StringRes;

import io.reactivex.disposables.Disposable;

public interface MvpView<T> {

  void setData(T value);

  void showSnack(@StringRes int resId);

  void showSnack(String message);

  void showCircleProgress();

  void showCircleProgress(@StringRes int messageResId);

  void showCircleProgress(@StringRes int messageResId, boolean cancel);

  void showCircleProgress(final String message);

  void showCircleProgress(final String message, boolean cancel);

  void showCircleProgress(boolean cancel);

  void hideCircleProgress();

  void goBack();

  boolean isInValid();

  void addDisposable(Disposable disposable);
}
