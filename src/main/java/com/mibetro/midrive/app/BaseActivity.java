package com.mibetro.midrive.app;

import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.DrawableRes;

import com.mibetro.midrive.base.ui.widget.CustomRootView;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.mibetro.midrive.base.ui.BaseProjectActivity;

import io.reactivex.functions.Action;

import functions.ThrowingRunnable;

/**
 * Base of the app module's activities: the title bar page of BaseProjectActivity plus short names
 * for the loading dialog, toasts, full-screen layouts and a single hosted fragment.
 */
public class BaseActivity extends BaseProjectActivity {

    /** Shows the loading dialog with its default text. */
    public void showLoading() {
        showLoading(null);
    }

    /**
     * Shows the loading dialog; an empty message keeps the default text. Cancelling it closes
     * the page.
     */
    public void showLoading(String message) {
        showLoadingWithMessage(message);
    }

    /** Shows the loading dialog with the message (empty keeps the default text). */
    public void showLoadingWithMessage(String message) {
        showProgressDialog(message);
    }

    /** Closes the dialog opened by showLoadingDialog(). */
    public void hideLoadingDialog() {
        dismissLoadingDialog();
    }

    public void hideLoading() {
        dismissProgressDialog();
    }

    public void showProgress() {
        showLoading(null);
    }

    public void showProgress(String message) {
        showLoading(message);
    }

    public void hideProgress() {
        hideLoading();
    }

    public void showToast(@StringRes int messageId) {
        showToast(getString(messageId));
    }

    public void showToastById(@StringRes int messageId) {
        showToast(messageId);
    }

    /** Shows the text as a snack message. */
    public void showMessage(@StringRes int messageId) {
        showSnackById(messageId);
    }

    /**
     * Uses the layout for the whole page in place of the base layout: the page has no base title
     * bar and draws its own header.
     */
    public void setBaseContentView(@LayoutRes int layoutResID) {
        setContentViewWithoutBase(layoutResID);
    }

    /** For pages that draw their own header below the status bar: hides the base title bar. */
    public void initWindow() {
        hideTitleContainer();
    }

    /** Same as initWindow(), for pages that set their content first. */
    public void initBaseViews() {
        initWindow();
    }

    /**
     * Replaces the whole page, title bar included, with the layout. Used by full-screen pages.
     */
    public void setContentLayout(@LayoutRes int layoutResID) {
        setContentViewWithoutBase(layoutResID);
    }

    /**
     * Runs granted once every permission is granted (asking for the missing ones first), or denied
     * when the user refuses; either may be null.
     */
    public void runWithPermissions(Action granted, Action denied, String... permissions) {
        requestPermissions(granted, denied, permissions);
    }

    /** runWithPermissions for callers that pass ThrowingRunnable. */
    public void runWithPermission(ThrowingRunnable granted, ThrowingRunnable denied, String... permissions) {
        runWithPermissions(granted, denied, permissions);
    }

    /**
     * Puts the fragment into the container, replacing the one shown there. The first is the root
     * of the back stack (tagged, as loadRootFragment does), so back from a fragment started over it
     * comes back to it and its result reaches it.
     */
    public void showFragment(@IdRes int containerId, Fragment fragment) {
        String tag = fragment.getClass().getName();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction().replace(containerId, fragment, tag);
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            transaction.addToBackStack(tag);
        }
        transaction.commitAllowingStateLoss();
    }

    /** The title bar's right icon, with its action. */
    public void setTitleAction(@DrawableRes int image, View.OnClickListener listener) {
        setTitleBarMoreAction(image, listener);
    }

    /** Same as setTitleAction. */
    public void setTitleRightIcon(@DrawableRes int image, View.OnClickListener listener) {
        setTitleBarMoreAction(image, listener);
    }

    /** Replaces the title with a custom layout and returns its view. */
    public View setCustomTitle(@LayoutRes int layoutId) {
        return setTitleBarCustomView(layoutId);
    }

    /** The full-page empty state: picture, message, an optional action and sub-action text. */
    public void showEmptyPage(Drawable image, String message, String actionMessage, String subActionMessage,
                              View.OnClickListener actionListener) {
        showFullscreenError(image, message, actionMessage, subActionMessage, actionListener);
    }

    /** Hides the empty or error page and shows the content again. */
    public void showContent() {
        hideFullscreenError();
    }

    /** Same as showContent. */
    public void hideEmptyView() {
        hideFullscreenError();
    }

    /** Lets the handler see the page's touches first (e.g. to close an open swipe row). */
    public void addTouchHandler(CustomRootView.TouchEventInterceptor handler) {
        setTouchInterceptor(handler);
    }

    /** Same as addTouchHandler. */
    public void addSwipeTouchHandler(CustomRootView.TouchEventInterceptor handler) {
        setTouchInterceptor(handler);
    }

    /** Shows the progress dialog with its default text. */
    public void showProgressDialog() {
        showProgressDialog(null);
    }

    public void hideProgressDialog() {
        dismissProgressDialog();
    }
}
