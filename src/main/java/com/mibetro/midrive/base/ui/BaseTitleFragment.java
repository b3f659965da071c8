/*
 * Hosts a subclass's content under a shared title bar layout inside a CoordinatorLayout, with
 * helpers for the title bar, a select mode bar with bottom actions, a loading dialog, full-screen
 * error views, toasts and RxJava disposal. onCreateView inflates the base layout once, binds the
 * title bar views, then passes the inner content container to the abstract createView, so every
 * title bar setter needs onCreateView to have run first. The root layout is kept for the
 * fragment's whole life and re-attached on each new view, while the select mode and error views
 * are looked up lazily on first use. A handler holding only a weak reference forwards messages to
 * handleMessage while the host activity is alive and not finishing.
 */
package com.mibetro.midrive.base.ui;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.R;
import com.mibetro.midrive.base.ui.fragmentation.BaseStackFragment;
import com.mibetro.midrive.base.ui.helper.ActionItem;
import com.mibetro.midrive.base.ui.helper.DialogCancelWrapper;
import com.mibetro.midrive.base.ui.helper.IconImageBinder;
import com.mibetro.midrive.base.ui.helper.SelectModeCallback;
import com.mibetro.midrive.base.ui.view.FullscreenErrorView;
import com.mibetro.midrive.base.ui.view.LoadingDialog2;
import com.mibetro.midrive.base.ui.view.ToastManager;
import com.mibetro.midrive.base.ui.widget.CustomRootView;
import com.mibetro.midrive.base.utils.LogUtils;
import com.google.android.material.appbar.AppBarLayout;
import com.gyf.immersionbar.ImmersionBar;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.lang.ref.WeakReference;

/**
 * 有完整标题栏的fragment 强制性
 */
public abstract class BaseTitleFragment extends BaseStackFragment {

    final public static String KEY_PARAM1 = "key_param1";
    final public static String KEY_PARAM2 = "key_param2";
    final public static String KEY_PARAM3 = "key_param3";

    // handler
    public Handler handler;

    //root
    private CoordinatorLayout rootLayout;
    /**
     * Wraps the content container: createView receives its base_content child, and
     * setTouchEventInterceptor installs interceptors on it.
     */
    private CustomRootView contentRoot;
    //title bar
    private FrameLayout titleContainer;
    private FrameLayout titleBar;
    private AppBarLayout appBarLayout;
    private RelativeLayout titleTextContainer;
    private LinearLayout title2Container;
    private ImageView returnButton;
    private TextView titleText;
    private TextView title2Text;
    private TextView titleSubText;
    private ImageView moreButton;
    private ImageView moreButton1;
    private ImageView moreButton2;
    private TextView nextText;
    private View titleDivider;
    // select mode title bar
    private FrameLayout selectModeTitleBar;
    private ImageView selectModeCancel;
    private TextView selectModeTitle;
    private ImageView selectModeOption;
    /**
     * Set by showSelectMode; hideSelectMode calls its onCancel and then clears it, so a second
     * hide does not notify again.
     */
    private SelectModeCallback selectModeCallback;
    // status bar
    private View statusBarView;
    // error views
    private FullscreenErrorView fullScreenErrorView;

    /**
     * Bottom action bar for select mode, looked up only the first time showSelectMode gets at
     * least one action item; both fields stay null until then.
     */
    private View selectModeContainer;
    private LinearLayout selectModeActionContainer;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The handler keeps only a weak reference, so messages still queued after the fragment is
        // gone do not keep it alive; it binds to the looper of the thread running onCreate.
        handler = new WeakActivityHandler(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootLayout survives onDestroyView, so when the fragment gets a new view it reuses the
        // same view tree instead of inflating again, after detaching it from the old parent.
        if (rootLayout != null) {
            // *important* : We should first remove the rootLayout from its parent or
            // you will get "IllegalStateException: The specified child already has a parent."
            ViewGroup parent = (ViewGroup) rootLayout.getParent();
            if (parent != null) {
                LogUtils.debug(String.format("onCreateView remove %s", getClass().getSimpleName()));
                parent.removeView(rootLayout);
            }
        } else {
            LogUtils.debug(String.format("onCreateView inflate %s", getClass().getSimpleName()));
            // Inflated with a null parent because the fragment manager attaches the returned view
            // itself.
            rootLayout = (CoordinatorLayout) inflater.inflate(R.layout.fragment_base_title, null);
        }
        // Runs on every view creation, even on reuse, so the return listener, zero elevation and
        // ImmersionBar setup are applied again; createView is also called every time, and on reuse
        // baseContent still holds whatever an earlier createView added.
        initTitleBar();
        contentRoot = rootLayout.findViewById(R.id.base_content_root);
        ViewGroup baseContent = contentRoot.findViewById(R.id.base_content);
        createView(inflater, baseContent, savedInstanceState);
        return rootLayout;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dismisses any loading dialog so it does not outlive the view; the error view reference
        // is dropped and resolved again on next use, while rootLayout is kept.
        hideCircleProgress();
        if (fullScreenErrorView != null) {
            fullScreenErrorView = null;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Disposes every subscription added through addDisposable; the field is not recreated, and
        // a disposed CompositeDisposable disposes anything added to it afterwards at once.
        if (disposables != null) {
            disposables.dispose();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home item takes the same path as the return button; any other item is left
        // unhandled by returning false.
        if (item.getItemId() == android.R.id.home) {
            goBack();
            return true;
        }
        return false;
    }

    /**
     * ui相关
     */

    private void initTitleBar() {
        appBarLayout = rootLayout.findViewById(R.id.appbar_layout);
        statusBarView = rootLayout.findViewById(R.id.status_bar_view);
        titleContainer = rootLayout.findViewById(R.id.title_container);
        titleBar = titleContainer.findViewById(R.id.title_bar);
        returnButton = titleContainer.findViewById(R.id.title_bar_return);
        titleTextContainer = titleContainer.findViewById(R.id.title_bar_title_container);
        titleText = titleBar.findViewById(R.id.title_bar_title);
        moreButton = titleBar.findViewById(R.id.title_bar_more);
        title2Container = titleContainer.findViewById(R.id.title_bar_title2_container);
        title2Text = title2Container.findViewById(R.id.title_bar_title2);
        titleSubText = title2Container.findViewById(R.id.title_bar_title2_sub);
        moreButton1 = titleBar.findViewById(R.id.title_bar_more1);
        moreButton2 = titleBar.findViewById(R.id.title_bar_more2);
        nextText = titleBar.findViewById(R.id.title_bar_next);
        titleDivider = titleBar.findViewById(R.id.title_bar_divider);
        returnButton.setOnClickListener(v -> BaseTitleFragment.this.goBack());
        // The title bar starts flat; subclasses raise it through setTitleElevation.
        setTitleElevation(0);

        // The navigation bar color comes from the theme's colorPrimary; a result of 0, from a
        // missing attribute or a fully transparent black, falls back to the colorPrimary color
        // resource.
        int color = 0;
        TypedArray typedArray = requireActivity().getTheme().obtainStyledAttributes(new int[]{android.R.attr.colorPrimary});
        color = typedArray.getColor(0, 0);
        typedArray.recycle();
        if (color == 0){
            color = ContextCompat.getColor(requireActivity(), R.color.colorPrimary);
        }
        // statusBarView is handed to ImmersionBar as the status bar placeholder, with dark status
        // bar text and dark navigation bar icons.
        ImmersionBar.with(this).statusBarView(statusBarView).navigationBarDarkIcon(true).navigationBarColorInt(color).statusBarDarkFont(true).init();
    }

    /**
     * Clears the main title area before adding the custom layout, so repeated calls replace rather
     * than stack views; inflating with attachToRoot false keeps the layout's params and adds the
     * view only once.
     */
    public View addTitleBarView(@LayoutRes int layout) {
        titleTextContainer.removeAllViews();
        View view = LayoutInflater.from(_mActivity).inflate(layout, titleTextContainer, false);
        titleTextContainer.addView(view);
        return view;
    }

    /**
     * Switches to the two-line title by showing its container and hiding the regular title area;
     * nothing in this class switches back.
     */
    public void setTitle2(String title, int maintitlecolor, String subtitle, int subtitlecolor) {
        title2Container.setVisibility(View.VISIBLE);
        titleTextContainer.setVisibility(View.GONE);
        title2Text.setText(title);
        titleSubText.setText(subtitle);
        title2Text.setTextColor(maintitlecolor);
        titleSubText.setTextColor(subtitlecolor);
    }

    public void setReturnIcon(@DrawableRes int resId) {
        returnButton.setVisibility(View.VISIBLE);
        returnButton.setImageResource(resId);
    }

    /**
     * Replaces the default goBack listener installed by initTitleBar.
     */
    public void setReturnIconAndListener(@DrawableRes int resId, View.OnClickListener onClickListener) {
        returnButton.setVisibility(View.VISIBLE);
        returnButton.setImageResource(resId);
        returnButton.setOnClickListener(onClickListener);
    }

    public void setTitleResId(@StringRes int resId) {
        titleText.setText(resId);
    }

    public void setTitleColor(int color) {
        titleText.setTextColor(color);
    }

    public void setTitleText(CharSequence text) {
        titleText.setText(text);
    }

    @SuppressLint("ResourceType")
    public void setMoreButton(@DrawableRes int resId, View.OnClickListener onClickListener) {
        // A resId of 0 or less keeps the icon already on the button, so only the listener and
        // visibility change; setMoreButton1 and setMoreButton2 follow the same rule.
        if (resId > 0) {
            moreButton.setImageResource(resId);
        }
        moreButton.setOnClickListener(onClickListener);
        moreButton.setVisibility(View.VISIBLE);
    }

    @SuppressLint("ResourceType")
    public void setMoreButton1(@DrawableRes int resId, View.OnClickListener onClickListener) {
        if (resId > 0) {
            moreButton1.setImageResource(resId);
        }
        moreButton1.setOnClickListener(onClickListener);
        moreButton1.setVisibility(View.VISIBLE);
    }

    public void setMoreButton1Enabled(boolean enabled) {
        moreButton1.setEnabled(enabled);
    }

    @SuppressLint("ResourceType")
    public void setMoreButton2(@DrawableRes int resId, View.OnClickListener onClickListener) {
        if (resId > 0) {
            moreButton2.setImageResource(resId);
        }
        moreButton2.setOnClickListener(onClickListener);
        moreButton2.setVisibility(View.VISIBLE);
    }

    public void setMoreButton2Enabled(boolean enabled) {
        moreButton2.setEnabled(enabled);
    }

    public void setMoreButtonEnabled(boolean enabled) {
        moreButton.setEnabled(enabled);
    }

    public void setNextButton(String next, View.OnClickListener onClickListener) {
        // A null or empty label keeps the text already on the button.
        if (!TextUtils.isEmpty(next)) {
            nextText.setText(next);
        }
        nextText.setOnClickListener(onClickListener);
        nextText.setVisibility(View.VISIBLE);
    }

    public void hideTitleContainer() {
        titleContainer.setVisibility(View.GONE);
    }

    public void showTitleContainer() {
        titleContainer.setVisibility(View.VISIBLE);
    }

    public void hideReturnButton() {
        // INVISIBLE rather than GONE, so the button keeps its space in the title bar.
        returnButton.setVisibility(View.INVISIBLE);
    }

    public void hideMoreButton() {
        moreButton.setVisibility(View.GONE);
    }
    public void hideMoreButton1() {
        moreButton1.setVisibility(View.GONE);
    }
    public void hideMoreButton2() {
        moreButton2.setVisibility(View.GONE);
    }

    public void hideNextButton() {
        nextText.setVisibility(View.GONE);
    }

    public void setSelectModeTitle(String title) {
        // Ignored while select mode is hidden, and before the select mode bar has ever been looked
        // up.
        if (isSelectModeShowing()) {
            selectModeTitle.setText(TextUtils.isEmpty(title) ? "" : title);
        }
    }

    public boolean isSelectModeShowing() {
        // False before the first showSelectMode, since selectModeTitleBar is still null then.
        return selectModeTitleBar != null && selectModeTitleBar.getVisibility() == View.VISIBLE;
    }

    /**
     * Needs showSelectMode to have run at least once, because selectModeTitleBar and titleBar
     * changes below assume the select mode bar was looked up.
     */
    public void hideSelectMode() {
        titleBar.setVisibility(View.VISIBLE);
        selectModeTitleBar.setVisibility(View.INVISIBLE);
        if (selectModeContainer != null) {
            selectModeContainer.setVisibility(View.GONE);
        }
        if (selectModeCallback != null) {
            selectModeCallback.onCancel();
            selectModeCallback = null;
        }
    }

    public void showSelectMode(String title, SelectModeCallback selectModeCallback, IconImageBinder binder, ActionItem... actionItems) {
        this.selectModeCallback = selectModeCallback;
        // Actions are set up before the title bar; with no action items the bottom action bar is
        // left exactly as it was.
        setupSelectModeActions(actionItems);
        setupSelectModeTitleBar(title, binder);
    }

    private void setupSelectModeActions(ActionItem... actionItems) {
        if (actionItems == null || actionItems.length <= 0) {
            return;
        }
        if (selectModeContainer == null) {
            selectModeContainer = rootLayout.findViewById(R.id.select_mode_container);
            selectModeActionContainer = rootLayout.findViewById(R.id.select_mode_action_container);
        }
        selectModeContainer.setVisibility(View.VISIBLE);
        selectModeActionContainer.removeAllViews();
        // Spacers of weight 1 go before the first action and after each one, so n actions get n+1
        // equal gaps; for 2 actions the children are spacer, action, spacer, action, spacer.
        for (int i = 0; i < actionItems.length; i++) {
            if (i == 0) {
                View emptyView = new View(_mActivity);
                selectModeActionContainer.addView(emptyView, new LinearLayout.LayoutParams(0, 1, 1));
            }
            ActionItem actionItem = actionItems[i];
            View selectModeAction = LayoutInflater.from(_mActivity).inflate(R.layout.select_mode_action, selectModeActionContainer, false);
            ImageView actionIcon = selectModeAction.findViewById(R.id.select_mode_action_icon);
            TextView actionTitle = selectModeAction.findViewById(R.id.select_mode_action_title);
            // ActionItem decides the icon, title and click behaviour of each inflated action view.
            actionItem.bindViews(selectModeAction, actionIcon, actionTitle);
            selectModeActionContainer.addView(selectModeAction);
            View emptyView = new View(_mActivity);
            selectModeActionContainer.addView(emptyView, new LinearLayout.LayoutParams(0, 1, 1));
        }
    }

    private void setupSelectModeTitleBar(String title, IconImageBinder binder) {
        // INVISIBLE keeps the normal title bar's space while the select mode bar is shown.
        titleBar.setVisibility(View.INVISIBLE);
        if (selectModeTitleBar == null) {
            selectModeTitleBar = rootLayout.findViewById(R.id.select_mode_title_bar);
            selectModeCancel = selectModeTitleBar.findViewById(R.id.select_mode_title_bar_cancel);
            selectModeTitle = selectModeTitleBar.findViewById(R.id.select_mode_title_bar_title);
            selectModeOption = selectModeTitleBar.findViewById(R.id.select_mode_title_bar_option);
        }
        selectModeTitleBar.setVisibility(View.VISIBLE);
        selectModeTitle.setText(TextUtils.isEmpty(title) ? "" : title);
        // Listeners are set again on every showing; cancel goes through hideSelectMode so the
        // callback's onCancel runs and the normal bar returns.
        selectModeCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseTitleFragment.this.hideSelectMode();
            }
        });
        // Without a binder the option icon keeps whatever image it had before.
        if (binder != null) {
            binder.bindImage(selectModeOption);
        }
        selectModeOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the field at click time, so it uses the callback of the current showing.
                selectModeCallback.onOptionClick();
            }
        });
    }

    /**
     * 通用处理
     */

    public void goBack() {
        // Does nothing once the fragment is detached or its activity is gone or finishing.
        if (isInValid()) {
            return;
        }
        _mActivity.onBackPressedSupport();
    }

    /**
     * At most one loading dialog is held; loading records whether showCircleProgress was called
     * more recently than hideCircleProgress.
     */
    LoadingDialog2 circleProgressDialog;
    private boolean loading;

    public void hideCircleProgress() {
        loading = false;
        if (circleProgressDialog != null) {
            circleProgressDialog.dismiss();
            circleProgressDialog = null;
        }
    }

    /**
     * Each overload funnels into showCircleProgress(String, boolean); the defaults are no message
     * and a cancelable dialog.
     */
    public void showCircleProgress() {
        showCircleProgress(null, true);
    }

    public void showCircleProgress(boolean cancelable) {
        showCircleProgress((String) null, cancelable);
    }

    public void showCircleProgress(int resId) {
        showCircleProgress(resId, true);
    }

    public void showCircleProgress(String msg) {
        showCircleProgress(msg, true);
    }

    public void showCircleProgress(int resId, boolean cancelable) {
        // getString needs the fragment to be attached to resolve resId.
        showCircleProgress(getString(resId), cancelable);
    }

    public void showCircleProgress(String msg, boolean cancelable) {
        loading = true;
        // A dialog already showing is dismissed first, so repeated calls replace rather than stack
        // dialogs.
        if (circleProgressDialog != null) {
            circleProgressDialog.dismiss();
            circleProgressDialog = null;
        }
        circleProgressDialog = new LoadingDialog2(getContext());
        circleProgressDialog.setCancelable(cancelable);
        // When the user cancels a cancelable dialog, the whole host activity is finished, not just
        // this fragment.
        DialogCancelWrapper cancelWrapper = DialogCancelWrapper.wrap(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                BaseTitleFragment.this.getActivity().finish();
            }
        });
        circleProgressDialog.setOnCancelListener(cancelWrapper);
        if (!TextUtils.isEmpty(msg)) {
            circleProgressDialog.setMessage(msg);
        }
        circleProgressDialog.show();
        cancelWrapper.attachToDialog(circleProgressDialog);
    }

    /**
     * 显示全屏错误页，type 为 0 时为网络错误，否则为空数据
     */
    public void showFullScreenError(int type) {
        // Type 0 shows the network error and any other value shows the empty-data view; both use
        // the same drawable and no click listener.
        if (type == 0) {
            showFullScreenNetError(getResources().getDrawable(R.mipmap.ic_base_net_error), getString(R.string.net_error), null);
        } else {
            showFullScreenEmptyError(getResources().getDrawable(R.mipmap.ic_base_net_error), getString(R.string.net_empty), null, null, null);
        }
    }

    public void showFullScreenError(int type, @NonNull String msg) {
        if (type == 0) {
            showFullScreenNetError(getResources().getDrawable(R.mipmap.ic_base_net_error), msg, null);
        } else {
            showFullScreenEmptyError(getResources().getDrawable(R.mipmap.ic_base_net_error), msg, null, null, null);
        }
    }

    /**
     * Whatever drawable is passed, this always uses the network error display.
     */
    public void showFullScreenError(Drawable drawable, @NonNull String msg) {
        showFullScreenNetError(drawable, msg, null);
    }

    public void hideFullScreenError() {
        // Hides without dropping the view, so a later show call reuses it.
        if (fullScreenErrorView != null) {
            fullScreenErrorView.setVisibility(View.GONE);
        }
    }

    public boolean isFullScreenErrorShowing() {
        return fullScreenErrorView != null && fullScreenErrorView.getVisibility() == View.VISIBLE;
    }

    public View getFullScreenErrorContainer() {
        return fullScreenErrorView;
    }

    public void showFullScreenEmptyError(Drawable drawable, @NonNull String msg, String desc1, String desc2, View.OnClickListener listener) {
        // The error view is resolved on first use and again after onDestroyView clears the
        // reference.
        if (fullScreenErrorView == null) {
            initErrorViews();
        }
        fullScreenErrorView.showError(drawable, msg, desc1, desc2, listener);
    }

    public void showFullScreenNetError(Drawable drawable, @NonNull String msg, View.OnClickListener listener) {
        if (fullScreenErrorView == null) {
            initErrorViews();
        }
        fullScreenErrorView.showMessage(drawable, msg, listener);
    }

    private void initErrorViews() {
        // The first call inflates the ViewStub; ViewStub.inflate removes the stub from the
        // hierarchy, after which the else branch finds the error view by its own id in the kept
        // rootLayout.
        ViewStub errorViewStub = rootLayout.findViewById(R.id.error_container);
        if (errorViewStub != null) {
            View errorView = errorViewStub.inflate();
            FullscreenErrorView errorRoot = (FullscreenErrorView) errorView.findViewById(R.id.fullscreen_error_root);
            fullScreenErrorView = errorRoot;
        } else {
            View errorView = rootLayout.findViewById(R.id.fullscreen_error_root);
            if (errorView == null || !(errorView instanceof FullscreenErrorView)) {
                // Fails fast when the layout has neither the stub nor a FullscreenErrorView under
                // that id.
                throw new RuntimeException("cant find error view container in the layout!");
            }
            fullScreenErrorView = (FullscreenErrorView) errorView;
        }
    }

    /**
     * Owned by the fragment instance and disposed in onDetach rather than onDestroyView, so
     * subscriptions can outlive a destroyed view.
     */
    protected CompositeDisposable disposables = new CompositeDisposable();

    public void addDisposable(Disposable disposable) {
        disposables.add(disposable);
    }

    public void showSnack(String msg) {
        // Passes the application context rather than the fragment's; despite the name, the message
        // is shown through ToastManager.
        ToastManager.getInstance().showToast(BaseApplication.getAppContext(), msg);
    }

    public void showSnack(@StringRes int msg) {
        showSnack(getString(msg));
    }

    /**
     * 子类处理
     */
    public abstract void createView(LayoutInflater inflater, ViewGroup contentView, Bundle savedInstanceState);

    /**
     * Receives messages sent through handler, only while the host activity exists and is not
     * finishing; the default does nothing.
     */
    public void handleMessage(Message message) {
    }

    public boolean isInValid() {
        // Used by goBack: being detached, having no activity, or having a finishing activity each
        // makes the fragment invalid.
        return isDetached() || getActivity() == null || getActivity().isFinishing();
    }

    public boolean isLoading() {
        return loading;
    }

    private static class WeakActivityHandler extends Handler {
        WeakReference<BaseTitleFragment> activityRef;

        @Override
        public void handleMessage(Message msg) {
            if (activityRef != null) {
                BaseTitleFragment activity = activityRef.get();
                // Messages that arrive after the fragment was collected or its activity began
                // finishing are dropped silently.
                if (activity != null && activity.getActivity() != null && !activity.getActivity().isFinishing()) {
                    activity.handleMessage(msg);
                }
            }
        }

        private WeakActivityHandler(BaseTitleFragment activity) {
            activityRef = new WeakReference<BaseTitleFragment>(activity);
        }
    }

    public ViewGroup getRootLayout() {
        // Null before the first onCreateView, then the same view for the rest of the fragment's
        // life.
        return rootLayout;
    }

    public void setTitleElevation(float elevation) {
        // Sets both AppBarLayout's target elevation and the view's own elevation, so the two stay
        // equal.
        appBarLayout.setTargetElevation(elevation);
        ViewCompat.setElevation(appBarLayout, elevation);
    }

    public void setTouchEventInterceptor(CustomRootView.TouchEventInterceptor interceptor) {
        // Needs onCreateView to have run, since contentRoot is null before then.
        contentRoot.setTouchEventInterceptor(interceptor);
    }
}
