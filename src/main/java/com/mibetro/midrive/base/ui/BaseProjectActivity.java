/*
 * Base activity that wraps each subclass screen in a shared layout: a title bar, an app bar, a
 * status bar view and a content area. It also offers helpers for dialogs, full-screen error and
 * loading states, a multi-select mode, and finishing activities by local broadcast. onCreate
 * inflates the base layout, looks up the views, styles the status bar and registers the finish
 * receiver. The setContentView overrides then place subclass content inside the content area.
 * Select-mode and full-screen error views are looked up lazily on first use. onDestroy dismisses
 * dialogs, unregisters the receiver and disposes collected Rx subscriptions.
 */
package com.mibetro.midrive.base.ui;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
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

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.android.arouter.launcher.ARouter;
import com.mibetro.midrive.base.R;
import com.mibetro.midrive.base.ui.helper.ActionItem;
import com.mibetro.midrive.base.ui.helper.DialogCancelWrapper;
import com.mibetro.midrive.base.ui.helper.IconImageBinder;
import com.mibetro.midrive.base.ui.helper.SelectModeCallback;
import com.mibetro.midrive.base.ui.view.FullscreenErrorView;
import com.mibetro.midrive.base.ui.view.LoadingDialog;
import com.mibetro.midrive.base.ui.view.LoadingDialog2;
import com.mibetro.midrive.base.ui.view.SnackDialog;
import com.mibetro.midrive.base.ui.widget.CustomRootView;
import com.mibetro.midrive.base.utils.DensityUtils;
import com.gyf.immersionbar.ImmersionBar;
import com.google.android.material.appbar.AppBarLayout;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Arrays;

public class BaseProjectActivity extends CustomActivity {

    private View titleContainer;
    private View titleBar;
    private ImageView titleBarReturn;
    private RelativeLayout titleBarTitleContainer;
    private TextView titleBarTitle;
    private ImageView titleBarMore;
    private ImageView titleBarMore1;
    private ImageView titleBarMore2;
    private TextView titleBarNext;
    private View titleBarDivider;
    private RelativeLayout baseContent;
    private LoadingDialog loadingDialog;
    private LayoutInflater layoutInflater;
    /**
     * Set true by showProgressDialog and false by dismissProgressDialog; isProgressShowing reports
     * this flag, not the dialog's own showing state.
     */
    private boolean progressShowing;

    private View coordinatorLayout;
    private AppBarLayout appBarLayout;
    private View statusBarView;

    private FullscreenErrorView fullscreenErrorView;
    private LinearLayout titleBarTitle2Container;
    private TextView titleBarTitle2;
    private TextView titleBarTitle2Sub;

    private FrameLayout selectModeTitleBar;
    private ImageView selectModeTitleBarCancel;
    private TextView selectModeTitleBarTitle;
    private ImageView selectModeTitleBarOption;

    /**
     * Looked up lazily by addSelectModeActions, so it stays null until select mode has been
     * entered with at least one action.
     */
    private View selectModeContainer;
    private LinearLayout selectModeActionContainer;
    /**
     * Set by enterSelectMode and cleared by exitSelectMode after its onCancel runs, so onCancel
     * fires at most once per session.
     */
    private SelectModeCallback selectModeCallback;
    private CustomRootView rootView;
    /**
     * Collects Rx subscriptions handed in through addDisposable so they can all be disposed
     * together in onDestroy.
     */
    private CompositeDisposable disposables = new CompositeDisposable();
    private LocalBroadcastManager localBroadcastManager;
    LoadingDialog2 progressDialog;

    /**
     * Registered in onCreate for the in-process finish action. Each live instance decides for
     * itself whether to close, by comparing its own name with the broadcast list.
     */
    private BroadcastReceiver finishActivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.mibetro.midrive.finish.activity".equals(intent.getAction())) {
                ArrayList<String> activities = intent.getStringArrayListExtra("activities");
                boolean flag = intent.getBooleanExtra("flag", false);
                // CommonBaseActivity instances compare by the class name of the fragment they host
                // rather than their own class. A host activity can therefore be targeted by the
                // name of the page it shows.
                String klass = BaseProjectActivity.this instanceof CommonBaseActivity ? (
                        (CommonBaseActivity) BaseProjectActivity.this).getFragmentClassName() : BaseProjectActivity.this.getClass().getName();
                // A missing list or an empty name leaves the activity open whatever the flag says.
                if (activities != null && !TextUtils.isEmpty(klass)) {
                    // flag true closes only the listed classes; flag false closes every class not
                    // listed. For example, with list [A, B] and flag false, an instance named C
                    // finishes while A and B stay.
                    if (activities.contains(klass)) {
                        if (flag) {
                            BaseProjectActivity.this.finish();
                        }
                    } else if (!flag) {
                        BaseProjectActivity.this.finish();
                    }
                }
            }
        }
    };

    /**
     * 广播通知关闭指定的Activity
     *
     * @param context   context
     * @param activity  类全名
     * @param noReverse true 关闭列表中的Activity，false 关闭列表以外的Activity
     */
    public static void sendFinishActivityBroadcast(Context context, boolean noReverse, String... activity) {
        // With no names passed, the list is empty. noReverse false then finishes every registered
        // instance, while true finishes none.
        ArrayList<String> activityList = new ArrayList<>(Arrays.asList(activity));
        Intent intent = new Intent("com.mibetro.midrive.finish.activity");
        intent.putExtra("flag", noReverse);
        intent.putStringArrayListExtra("activities", activityList);
        // Sent through LocalBroadcastManager, so only receivers in this app process, such as the
        // one registered in onCreate, receive it.
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    private void addSelectModeActions(ActionItem... actionItems) {
        // Null or empty actions return before the container is shown, leaving the action row as it
        // was.
        if (actionItems == null || actionItems.length <= 0)
            return;
        if (selectModeContainer == null) {
            selectModeContainer = findViewById(R.id.select_mode_container);
            selectModeActionContainer = findViewById(R.id.select_mode_action_container);
        }
        selectModeContainer.setVisibility(View.VISIBLE);
        // Clears actions from a previous select-mode session before rebuilding.
        selectModeActionContainer.removeAllViews();
        for (int i = 0; i < actionItems.length; i++) {
            // A spacer goes before the first action and after every action. n actions therefore
            // get n+1 zero-width, weight-1 spacers and end up evenly spread. For 2 actions the row
            // is spacer, A, spacer, B, spacer, giving three equal gaps.
            if (i == 0) {
                View paddingView = new View(this);
                selectModeActionContainer.addView(paddingView, new LinearLayout.LayoutParams(0, 1, 1));
            }
            ActionItem item = actionItems[i];
            // Uses the inflater set in onCreate, so this must not run before onCreate.
            View actionView = layoutInflater.inflate(R.layout.select_mode_action, selectModeActionContainer, false);
            item.bindViews(actionView, actionView.findViewById(R.id.select_mode_action_icon), actionView.findViewById(R.id.select_mode_action_title));
            selectModeActionContainer.addView(actionView);
            View paddingView = new View(this);
            selectModeActionContainer.addView(paddingView, new LinearLayout.LayoutParams(0, 1, 1));
        }
    }

    private void showSelectModeTitleBar(String title, IconImageBinder iconBinder) {
        // INVISIBLE rather than GONE keeps the normal bar's space in the layout while the
        // select-mode bar is shown in its place.
        titleBar.setVisibility(View.INVISIBLE);
        // Views are looked up on the first entry and reused afterwards; isSelectMode and
        // exitSelectMode rely on this reference.
        if (selectModeTitleBar == null) {
            selectModeTitleBar = findViewById(R.id.select_mode_title_bar);
            selectModeTitleBarCancel = selectModeTitleBar.findViewById(R.id.select_mode_title_bar_cancel);
            selectModeTitleBarTitle = selectModeTitleBar.findViewById(R.id.select_mode_title_bar_title);
            selectModeTitleBarOption = selectModeTitleBar.findViewById(R.id.select_mode_title_bar_option);
        }

        selectModeTitleBar.setVisibility(View.VISIBLE);
        selectModeTitleBarTitle.setText(TextUtils.isEmpty(title) ? "" : title);
        selectModeTitleBarCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitSelectMode();
            }
        });
        // Without a binder, the option icon keeps whatever image it already had.
        if (iconBinder != null) {
            iconBinder.bindImage(selectModeTitleBarOption);
        }
        selectModeTitleBarOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the callback stored by enterSelectMode; enterSelectMode sets it before
                // calling this method.
                selectModeCallback.onOptionClick();
            }
        });
    }

    private void initFullscreenErrorView() {
        // A ViewStub leaves the hierarchy once inflated, so this lookup returns null on later
        // calls. The branch below then finds the already inflated view under the root.
        ViewStub vsErrorContainerInflate = findViewById(R.id.error_container);
        if (vsErrorContainerInflate != null) {
            View view = vsErrorContainerInflate.inflate();
            fullscreenErrorView = view.findViewById(R.id.fullscreen_error_root);
        } else {
            View view = rootView.findViewById(R.id.fullscreen_error_root);
            if (view != null && view instanceof FullscreenErrorView) {
                fullscreenErrorView = (FullscreenErrorView) view;
            } else {
                // Fails fast when the layout has neither the stub nor an inflated error view,
                // since every full-screen status method depends on it.
                throw new RuntimeException("cant find error view container in the layout!");
            }
        }
    }


    private void initTitleBar() {
        this.titleContainer = findViewById(R.id.title_container);
        this.titleBar = findViewById(R.id.title_bar);
        // All these IDs come from the base layout set in onCreate, so this must run after that
        // layout is inflated.
        this.titleBarReturn = (ImageView) findViewById(R.id.title_bar_return);
        this.titleBarTitleContainer = (RelativeLayout) findViewById(R.id.title_bar_title_container);
        this.titleBarTitle = (TextView) findViewById(R.id.title_bar_title);
        this.titleBarMore = (ImageView) findViewById(R.id.title_bar_more);
        this.titleBarMore1 = (ImageView) findViewById(R.id.title_bar_more1);
        this.titleBarMore2 = (ImageView) findViewById(R.id.title_bar_more2);
        this.titleBarNext = (TextView) findViewById(R.id.title_bar_next);
        this.titleBarDivider = findViewById(R.id.title_bar_divider);

        titleBarReturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // The initial title comes from the activity's own title, for example its manifest label,
        // until setTitle replaces it.
        titleBarTitle.setText(getTitle());
        titleBarTitle2Container = (LinearLayout) findViewById(R.id.title_bar_title2_container);
        titleBarTitle2 = (TextView) findViewById(R.id.title_bar_title2);
        titleBarTitle2Sub = (TextView) findViewById(R.id.title_bar_title2_sub);
        // Runs last because it styles the status bar through statusBarView, which onCreate finds
        // before calling this method.
        initStatusBar();
    }


    /**
     * Expects a full uiMode value, such as Configuration.uiMode. Masking keeps only the night
     * bits, so day/night is compared apart from the other mode bits.
     */
    public boolean isNightMode(int configuration) {
        return (configuration & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
    }


    /**
     * toast小提示
     *
     * @param message
     */
    public void showToast(String message) {
        // A fresh snack dialog is created per call. It cannot be cancelled by the user and closes
        // itself after 1500 ms.
        SnackDialog snackDialog = new SnackDialog(this);
        snackDialog.setCancelable(false);
        snackDialog.setMessage(message);
        snackDialog.showAndDismissAfter(1500);
    }

    /**
     * 显示loading对话框
     */
    public void showLoadingDialog() {

        // The previous dialog is dismissed first, so the field only ever references the dialog
        // currently shown.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        loadingDialog = new LoadingDialog(this);
        loadingDialog.show();
    }

    /**
     * 显示进度对话框
     *
     * @param message
     */
    public void showProgressDialog(String message) {
        // The flag is set before the dialog is built, so isProgressShowing is already true while
        // the dialog is being shown.
        progressShowing = true;
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        DialogCancelWrapper cancelListener;
        progressDialog = new LoadingDialog2(this);
        cancelListener = DialogCancelWrapper.wrap(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Cancelling the progress dialog, for example with back, closes the whole activity
                // rather than just the dialog.
                BaseProjectActivity.this.finish();
            }
        });
        progressDialog.setOnCancelListener(cancelListener);
        // A null or empty message keeps the dialog's default text, which is how
        // showDefaultProgressDialog works.
        if (!TextUtils.isEmpty(message)) {
            progressDialog.setMessage(message);
        }
        progressDialog.show();
        // The wrapper is attached only after show() has been called on the dialog.
        cancelListener.attachToDialog(progressDialog);
    }

    public void showFullscreenError(Drawable image, @NonNull String message, String actionMessage, String subActionMessage, View.OnClickListener actionListener) {
        // Every full-screen method lazily resolves the error view first, so callers need no setup
        // step.
        if (fullscreenErrorView == null) {
            initFullscreenErrorView();
        }
        fullscreenErrorView.showError(image, message, actionMessage, subActionMessage, actionListener);
    }


    /**
     * 设置通用的网络错误空提示
     *
     * @param status
     */
    public void showNetStatus(int status) {
        // Status 0 shows the network-error text through the action variant with a null listener.
        // Any other value shows the empty-result text through the plain error variant with no
        // action.
        if (status == 0) {
            showFullscreenErrorWithAction(getResources().getDrawable(R.mipmap.ic_base_net_error), getString(R.string.net_error), null);
        } else {
            showFullscreenError(getResources().getDrawable(R.mipmap.ic_base_net_error), getString(R.string.net_empty), null, null, null);
        }
    }

    /**
     * Order matters: the callback must be stored before the title bar is shown, because the option
     * click handler reads it.
     */
    public void enterSelectMode(String title, SelectModeCallback callback, IconImageBinder optionImageBinder, ActionItem... actions) {
        this.selectModeCallback = callback;
        addSelectModeActions(actions);
        showSelectModeTitleBar(title, optionImageBinder);
    }

    /**
     * 网络连接错误
     *
     * @param status  网络错误
     * @param message 错误信息
     */
    public void showNetStatusWithMessage(int status, @NonNull String message) {
        // Same status split as showNetStatus, but shows the caller's message in both branches.
        if (status == 0) {
            showFullscreenErrorWithAction(getResources().getDrawable(R.mipmap.ic_base_net_error), message, null);
        } else {
            showFullscreenError(getResources().getDrawable(R.mipmap.ic_base_net_error), message, null, null, null);
        }
    }

    /**
     * Must only run after enterSelectMode has shown the select-mode bar once, because that bar is
     * looked up lazily there. onBackPressedSupport guards this with isSelectMode.
     */
    public void exitSelectMode() {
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

    /**
     * 显示全屏刷新中提示
     */
    public void showRefreshing() {
        // Shows the refreshing text as a loading state with no image through showFullscreenStatus.
        if (fullscreenErrorView == null) {
            initFullscreenErrorView();
        }
        showFullscreenStatus(null, getString(R.string.cube_ptr_refreshing));
    }

    /**
     * 带描述的全屏加载提示
     *
     * @param image
     * @param message
     */
    public void showFullscreenStatus(Drawable image, @NonNull String message) {
        if (fullscreenErrorView == null) {
            initFullscreenErrorView();
        }
        fullscreenErrorView.showLoading(image, message);
    }


    /**
     * 带动作的加载错误提示
     *
     * @param image
     * @param message
     */
    public void showFullscreenErrorWithAction(Drawable image, @NonNull String message, View.OnClickListener actionListener) {
        if (fullscreenErrorView == null) {
            initFullscreenErrorView();
        }
        fullscreenErrorView.showMessage(image, message, actionListener);
    }


    public void dismissLoadingDialog() {
        if (loadingDialog != null) {
            this.loadingDialog.dismiss();
            this.loadingDialog = null;
        }
    }

    public void dismissProgressDialog() {
        progressShowing = false;
        // Clearing the flag happens even when no dialog exists, so repeated calls are harmless.
        if (this.progressDialog != null) {
            this.progressDialog.dismiss();
            this.progressDialog = null;
        }
    }


    /**
     * The route is resolved through ARouter with args as extras. A BaseFragment result becomes the
     * root fragment of the given container, but only when no fragment of that class is already
     * present.
     */
    protected BaseFragment createPageByRoute(int initRootContainer, String pageRoute, Bundle args) {
        //页面跳转
        Object fragment = ARouter.getInstance()
                .build(pageRoute)
                .with(args)
                .navigation();
        if (fragment instanceof BaseFragment) {
            BaseFragment usedFragment = findFragment(((BaseFragment) fragment).getClass());
            if (usedFragment == null) {
                loadRootFragment(initRootContainer, (BaseFragment) fragment);
            }
            // Returns the newly routed instance even when an existing fragment of the same class
            // was found and the new one was not loaded.
            return (BaseFragment) fragment;
        } else {
            // Any other result, including null, shows a page-not-found snack, finishes the
            // activity and returns null.
            showSnackById(R.string.common_page_not_find);
            finish();
        }
        return null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home button behaves like the back key. Other items are reported unhandled
        // without calling the superclass.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return false;
    }

    public void showTitle2(String title) {
        // Swaps the single-line title for the two-line container. setTitle switches back.
        titleBarTitle.setVisibility(View.GONE);
        titleBarTitle2Container.setVisibility(View.VISIBLE);
        titleBarTitle2.setText(title);
    }


    public View getStatusBarView() {
        return statusBarView;
    }

    /**
     * 显示空白页错误提示，带错误图片和错误提示
     *
     * @param image   错误图片
     * @param message 错误提示
     */
    public void showFullscreenErrorMessage(Drawable image, @NonNull String message) {
        showFullscreenErrorWithAction(image, message, null);
    }

    /**
     * 设置标题栏和状态栏背景色
     *
     * @param titleBarColor
     */
    public void applyBarBackgroundColor(@ColorInt int titleBarColor) {
        // The status bar simply reuses the title bar color.
        int statusBarColor = titleBarColor;

        // 标题栏背景 状态栏颜色
        setTitleBarBackgroundColor(titleBarColor);
        setStatusBarColor(statusBarColor);
    }

    public void applyBarTheme(boolean lightTheme, @ColorInt int titleBarColor) {
        applyLightDarkTheme(lightTheme, titleBarColor);
        // A light theme asks for dark status bar icons so they stay visible on a light title bar.
        ImmersionBar.with(this).statusBarDarkFont(lightTheme).init();
    }


    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        // Inflates into the base content area with attach true, so subclass layouts sit below the
        // title bar. Repeated calls append content rather than replace it.
        layoutInflater.inflate(layoutResID, baseContent, true);
    }

    public void setTitleBarHorizontalPadding(int padding) {
        titleBarTitleContainer.setPadding(padding, 0, padding, 0);
    }

    public void setTitleWithSubtitle(String subtitle) {
        // Copies the current single-line title into the two-line title so the subtitle appears
        // beneath it.
        showTitle2(titleBarTitle.getText().toString());
        titleBarTitle2Sub.setText(subtitle);
    }

    public void showTitleContainer() {
        titleContainer.setVisibility(View.VISIBLE);
    }

    public void hideTitleContainer() {
        titleContainer.setVisibility(View.GONE);
    }

    public void showDefaultProgressDialog() {
        showProgressDialog(null);
    }

    public void hideAppBar() {
        appBarLayout.setVisibility(View.GONE);
    }

    public void addDisposable(Disposable disposable) {
        disposables.add(disposable);
    }

    public void showAppBar() {
        appBarLayout.setVisibility(View.VISIBLE);
    }

    public void showDivider() {
        titleBarDivider.setVisibility(View.VISIBLE);
    }

    @SuppressLint("ResourceType")
    public void setTitleBarMoreAction(@DrawableRes int image, View.OnClickListener listener) {
        // Pass 0 to keep the current icon and only change the listener and visibility.
        if (image > 0) {
            this.titleBarMore.setImageResource(image);
        }
        this.titleBarMore.setOnClickListener(listener);
        this.titleBarMore.setVisibility(View.VISIBLE);
    }

    public void showTitleBarDivider(@ColorInt int color) {
        titleBarDivider.setVisibility(View.VISIBLE);
        titleBarDivider.setBackgroundColor(color);
    }

    @SuppressLint("ResourceType")
    public void setTitleBarMore1Action(@DrawableRes int image, View.OnClickListener listener) {
        if (image > 0) {
            this.titleBarMore1.setImageResource(image);
        }
        this.titleBarMore1.setOnClickListener(listener);
        this.titleBarMore1.setVisibility(View.VISIBLE);
    }

    @SuppressLint("ResourceType")
    public void setTitleBarMore2Action(@DrawableRes int image, View.OnClickListener listener) {
        if (image > 0) {
            this.titleBarMore2.setImageResource(image);
        }
        this.titleBarMore2.setOnClickListener(listener);
        this.titleBarMore2.setVisibility(View.VISIBLE);
        // Showing the third icon widens the title container's side padding to 90dp.
        // hideTitleBarMore2 resets it to 45dp, overriding any setTitleBarHorizontalPadding value.
        this.titleBarTitleContainer.setPadding(DensityUtils.dpToPx(90), 0, DensityUtils.dpToPx(90), 0);
    }

    public void setTitleBarNextAction(String label, View.OnClickListener listener) {
        // An empty label keeps the existing text.
        if (!TextUtils.isEmpty(label)) {
            this.titleBarNext.setText(label);
        }
        this.titleBarNext.setOnClickListener(listener);
        this.titleBarNext.setVisibility(View.VISIBLE);
    }

    public void setSelectModeTitle(String title) {
        // Does nothing outside select mode.
        if (isSelectMode()) {
            selectModeTitleBarTitle.setText(TextUtils.isEmpty(title) ? "" : title);
        }
    }

    public void hideTitleBarReturn() {
        titleBarReturn.setVisibility(View.INVISIBLE);
    }

    public void hideTitleBarMore() {
        titleBarMore.setVisibility(View.GONE);
    }

    public void hideTitleBarMore1() {
        titleBarMore1.setVisibility(View.GONE);
    }

    public void hideTitleBarMore2() {
        titleBarMore2.setVisibility(View.GONE);
        this.titleBarTitleContainer.setPadding(DensityUtils.dpToPx(45), 0, DensityUtils.dpToPx(45), 0);
    }

    public void hideTitleBarNext() {
        titleBarNext.setVisibility(View.GONE);
    }

    public void hideDivider() {
        titleBarDivider.setVisibility(View.GONE);
    }

    public void hideFullscreenError() {
        if (this.fullscreenErrorView != null) {
            this.fullscreenErrorView.setVisibility(View.GONE);
        }
    }

    public void addAppbarItem(View view) {
        appBarLayout.addView(view, new AppBarLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public boolean isProgressShowing() {
        return progressShowing;
    }

    public View getFocusedView() {
        return baseContent.findFocus();
    }

    public boolean isSelectMode() {
        // The null check covers activities that never entered select mode, where the bar has not
        // been looked up.
        return selectModeTitleBar != null && selectModeTitleBar.getVisibility() == View.VISIBLE;
    }

    /**
     * setTouchInterceptor and setRootTouchInterceptor set the same interceptor on the same root
     * view.
     */
    public void setTouchInterceptor(CustomRootView.TouchEventInterceptor touchEventInterceptor) {
        rootView.setTouchEventInterceptor(touchEventInterceptor);
    }

    public void setRootTouchInterceptor(CustomRootView.TouchEventInterceptor touchEventInterceptor) {
        rootView.setTouchEventInterceptor(touchEventInterceptor);
    }

    @Override
    public void onBackPressedSupport() {
        // Back leaves select mode first; only a back press outside select mode reaches the normal
        // handling.
        if (isSelectMode()) {
            exitSelectMode();
        } else {
            super.onBackPressedSupport();
        }
    }

    /**
     * 设置Title
     *
     * @param title
     */
    @Override
    public void setTitle(CharSequence title) {
        // Also returns the title bar to single-line mode, hiding any title/subtitle pair set
        // earlier.
        super.setTitle(title);
        this.titleBarTitle.setText(title);
        titleBarTitle2Container.setVisibility(View.GONE);
        this.titleBarTitle.setVisibility(View.VISIBLE);
    }

    @Override
    public void setTitleColor(@ColorInt int textColor) {
        super.setTitleColor(textColor);
        this.titleBarTitle.setTextColor(textColor);
    }

    /**
     * 设置Title
     *
     * @param titleId
     */
    @Override
    public void setTitle(int titleId) {
        super.setTitle(titleId);
        this.titleBarTitle.setText(titleId);
        titleBarTitle2Container.setVisibility(View.GONE);
        this.titleBarTitle.setVisibility(View.VISIBLE);
    }


    public void initStatusBar() {
        // Reads colorPrimary from the current theme, falling back to transparent when the
        // attribute is absent.
        TypedArray typedArray = getTheme().obtainStyledAttributes(new int[]{
                android.R.attr.colorPrimary
        });
//获取主题中定义的主色值
        int statubarColor = typedArray.getColor(0, Color.TRANSPARENT);
        typedArray.recycle();
        // Transparent, whether from a missing attribute or set that way in the theme, is replaced
        // by the app's colorPrimary resource.
        if (statubarColor == Color.TRANSPARENT) {
            statubarColor = ContextCompat.getColor(this, R.color.colorPrimary);
        }
        ImmersionBar.with(this)
                .statusBarView(statusBarView)
                .fitsSystemWindows(true)
                .statusBarColorInt(statubarColor)
                .statusBarDarkFont(true)
                .init();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Calls the superclass directly because this class's setContentView override would try to
        // inflate into baseContent, which is not set yet.
        super.setContentView(R.layout.activity_base);

        coordinatorLayout = findViewById(R.id.coordinator_layout);
        appBarLayout = (AppBarLayout) findViewById(R.id.appbar_layout);
        // statusBarView must be found before initTitleBar, since initTitleBar ends with
        // initStatusBar, which uses it.
        statusBarView = findViewById(R.id.status_bar_view);
        rootView = (CustomRootView) findViewById(R.id.root);

        initTitleBar();
        // baseContent and the inflater are only ready from here on, so the content helpers cannot
        // be used before onCreate returns.
        baseContent = (RelativeLayout) findViewById(R.id.base_content);
        layoutInflater = LayoutInflater.from(this);
        // The app bar starts flat. Subclasses can raise it later through setAppBarElevation.
        setAppBarElevation(0);
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.mibetro.midrive.finish.activity");
        // Paired with the unregister in onDestroy, so the receiver lives exactly as long as the
        // activity.
        localBroadcastManager.registerReceiver(finishActivityReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        // Dialogs are dismissed before the superclass tears down the activity.
        dismissLoadingDialog();
        dismissProgressDialog();
        super.onDestroy();
        localBroadcastManager.unregisterReceiver(finishActivityReceiver);
        if (disposables != null) {
            // After dispose, the CompositeDisposable disposes anything later passed to
            // addDisposable right away.
            disposables.dispose();
        }
    }


    public void setAppBarElevation(float elevation) {
        // Sets both the AppBarLayout target elevation and the view's elevation, so the two stay in
        // step.
        appBarLayout.setTargetElevation(elevation);
        ViewCompat.setElevation(appBarLayout, elevation);
    }


    public void setTitleBarMoreEnabled(boolean enable) {
        titleBarMore.setEnabled(enable);
    }

    /**
     * Same effect as setTitleBarMore1Enabled.
     */
    public void setTitleBarMoreOneEnabled(boolean enable) {
        titleBarMore1.setEnabled(enable);
    }

    public void setTitleBarMore1Enabled(boolean enable) {
        titleBarMore1.setEnabled(enable);
    }

    public void setTitleBarMore2Enabled(boolean enable) {
        titleBarMore2.setEnabled(enable);
    }



    public void setTitleBarBackgroundColor(@ColorInt int color) {
        this.titleBar.setBackgroundColor(color);
    }

    public void setSubtitle(String subtitle) {
        // Like showTitle2, this switches to the two-line layout but changes only the subtitle and
        // leaves the second title text as it was.
        titleBarTitle.setVisibility(View.GONE);
        titleBarTitle2Container.setVisibility(View.VISIBLE);
        titleBarTitle2Sub.setText(subtitle);
    }

    public void setSubtitleColor(@ColorInt int color) {
        titleBarTitle.setVisibility(View.GONE);
        titleBarTitle2Container.setVisibility(View.VISIBLE);
        titleBarTitle2Sub.setTextColor(color);
    }


    public void setStatusBarColor(@ColorInt int color) {
        // Writes directly to the window. initStatusBar and applyBarTheme configure the status bar
        // through ImmersionBar instead.
        getWindow().setStatusBarColor(color);
    }

    public void applyLightDarkTheme(boolean lightTheme, @ColorInt int titleBarColor) {
        // Hides the divider and paints both the title container and the app bar. A light theme
        // gets the dark return icon and primary text color; a dark theme gets the light icon and
        // white text.
        titleBarDivider.setVisibility(View.GONE);
        titleContainer.setBackgroundColor(titleBarColor);
        appBarLayout.setBackgroundColor(titleBarColor);

        titleBarReturn.setImageResource(lightTheme ? R.drawable.ic_home : R.drawable.ic_home_light);
        titleBarTitle.setTextColor(getResources().getColor(lightTheme ? R.color.textColorPrimary : R.color.white));
        titleBarNext.setTextColor(getResources().getColor(lightTheme ? R.color.textColorPrimary : R.color.white));

    }

    public void setTitleBarReturnIcon(@DrawableRes int image) {
        // Makes the return button visible again even if hideTitleBarReturn hid it.
        this.titleBarReturn.setVisibility(View.VISIBLE);
        this.titleBarReturn.setImageResource(image);
    }

    public void setTitleBarReturnAction(@DrawableRes int image, View.OnClickListener onClickListener) {
        this.titleBarReturn.setVisibility(View.VISIBLE);
        this.titleBarReturn.setImageResource(image);
        this.titleBarReturn.setOnClickListener(onClickListener);
    }

    /**
     * 用自定义布局替换标题栏中间区域
     */
    public View setTitleBarCustomView(@LayoutRes int layoutId) {
        // Everything in the title container is removed first. The parent is passed to the inflater
        // only to build layout params; the view is then added manually.
        titleBarTitleContainer.removeAllViews();
        View view = LayoutInflater.from(this).inflate(layoutId, titleBarTitleContainer, false);
        titleBarTitleContainer.addView(view);
        return view;
    }


    public void setContentViewWithoutBase(@LayoutRes int layoutResID) {
        // Bypasses the base layout, so the given layout replaces the title bar, app bar and
        // content area set up in onCreate.
        super.setContentView(layoutResID);
    }

    @Override
    public void setContentView(View view) {
        // Fills the base content area, keeping the title bar above it.
        this.baseContent.addView(view, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
    }

    public void setSuperContentView(View view) {
        // Like setContentViewWithoutBase, this replaces the whole base layout with the given view.
        super.setContentView(view);
    }


    /**
     * These lifecycle overrides only delegate. Receiver and dialog cleanup happens in onCreate and
     * onDestroy.
     */
    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

}
