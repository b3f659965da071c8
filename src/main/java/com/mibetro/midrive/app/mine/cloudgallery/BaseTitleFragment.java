/*
 * Gives subclass fragments a shared page frame: a title bar, a select-mode bar with action
 * buttons, a full-screen error view inflated on first use, a progress dialog, a message handler
 * and a bag of RxJava disposables. onCreateView keeps one root view for the fragment's lifetime;
 * it re-binds the title bar and then calls the subclass's createView with the base content area as
 * container. Subclasses supply their content in createView and may override getTitle and
 * handleMessage. The select-mode methods swap the normal title bar for the select-mode bar until
 * exitSelectMode swaps it back. Progress and error helpers store their view state in fields that
 * onDestroyView resets.
 */
package com.mibetro.midrive.app.mine.cloudgallery;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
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
import androidx.core.view.ViewCompat;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.ui.fragmentation.BaseStackFragment;
import com.mibetro.midrive.base.ui.helper.ActionItem;
import com.mibetro.midrive.base.ui.helper.DialogCancelWrapper;
import com.mibetro.midrive.base.ui.helper.IconImageBinder;
import com.mibetro.midrive.base.ui.helper.SelectModeCallback;
import com.mibetro.midrive.base.ui.view.FullscreenErrorView;
import com.mibetro.midrive.base.ui.view.LoadingDialog2;
import com.mibetro.midrive.base.ui.view.ToastManager;
import com.mibetro.midrive.base.ui.widget.CustomRootView;
import com.mibetro.midrive.base.utils.DensityUtils;
import com.mibetro.midrive.base.utils.LogUtils;
import com.mibetro.midrive.base.utils.StatusBarUtils;
import com.google.android.material.appbar.AppBarLayout;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.lang.ref.WeakReference;

public abstract class BaseTitleFragment extends BaseStackFragment {

    /**
     * Shared argument keys that subclasses can use when building their argument bundles.
     */
    public static final String KEY_PARAM1 = "key_param1";
    public static final String KEY_PARAM2 = "key_param2";
    public static final String KEY_PARAM3 = "key_param3";
    public Handler handler;
    /**
     * True from showCircleProgress until hideCircleProgress; isLoading reports it.
     */
    private boolean loading;
    private CoordinatorLayout rootView;
    LoadingDialog2 progressDialog;

    private FullscreenErrorView fullScreenErrorView;

    /**
     * Disposed as a whole in onDetach.
     */
    protected CompositeDisposable disposables = new CompositeDisposable();
    private SelectModeCallback selectModeListener;
    private CustomRootView contentRoot;

    private AppBarLayout appBarLayout;
    private FrameLayout titleContainer;
    private FrameLayout titleBar;
    private ImageView titleBarReturn;
    private RelativeLayout titleBarTitleContainer;
    private TextView titleBarTitle;
    private ImageView titleBarMore;
    private ImageView titleBarMore1;
    private ImageView titleBarMore2;
    private TextView nextButton;
    private View titleDivider;

    private LinearLayout selectModeActionContainer;
    private FrameLayout selectModeTitleBar;
    private View selectModeContainer;
    private ImageView selectModeCancel;
    private TextView selectModeTitle;
    private ImageView selectModeOption;

    /**
     * Holds the fragment only weakly, so queued messages do not keep it alive. It delivers a
     * message only while the fragment still exists and its activity is present and not finishing.
     */
    private static class WeakHandler extends Handler {
        WeakReference<BaseTitleFragment> reference;

        private WeakHandler(BaseTitleFragment fragment) {
            reference = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            if (reference != null) {
                BaseTitleFragment fragment = reference.get();
                if (fragment != null && fragment.getActivity() != null && !fragment.getActivity().isFinishing()) {
                    fragment.handleMessage(msg);
                }
            }
        }
    }

    /**
     * Receives messages posted to handler; the default ignores them.
     */
    public void handleMessage(Message msg) {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new WeakHandler(this);
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // rootView outlives the view: onDestroyView does not clear it. On a later call the same
        // tree is detached from its old parent and reused, and it is inflated only the first time.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (null != parent) {
                LogUtils.d(String.format("onCreateView remove %s", this.getClass().getSimpleName()));
                parent.removeView(rootView);
            }
        } else {
            LogUtils.d(String.format("onCreateView inflate %s", this.getClass().getSimpleName()));
            rootView = (CoordinatorLayout) inflater.inflate(R.layout.fragment_base_title, null);
        }

        // Runs on every call, so view references are looked up again and the title is reset from
        // getTitle each time the view is created.
        initTitleBar();

        contentRoot = rootView.findViewById(R.id.base_content_root);
        ViewGroup contentLayout = contentRoot.findViewById(R.id.base_content);
        createView(inflater, contentLayout, savedInstanceState);

        return rootView;
    }

    /**
     * The first call inflates the ViewStub, which takes the stub out of the layout. Later calls,
     * such as after onDestroyView has dropped the reference, therefore find no stub and look up
     * the inflated error view directly. A layout with neither throws.
     */
    private void initErrorViews() {

        ViewStub ferrorSub = rootView.findViewById(R.id.error_container);
        if (ferrorSub != null) {
            View errorRoot = ferrorSub.inflate();
            fullScreenErrorView = errorRoot.findViewById(R.id.fullscreen_error_root);
        } else {
            View errorRoot = rootView.findViewById(R.id.fullscreen_error_root);
            if (!(errorRoot instanceof FullscreenErrorView)) {
                throw new RuntimeException("cant find error view container in the layout!");
            }
            fullScreenErrorView = (FullscreenErrorView) errorRoot;
        }
    }


    private void initTitleBar() {
        appBarLayout = rootView.findViewById(R.id.appbar_layout);
        titleContainer = rootView.findViewById(R.id.title_container);
        titleBar = titleContainer.findViewById(R.id.title_bar);

        titleBarReturn = titleContainer.findViewById(R.id.title_bar_return);
        titleBarTitleContainer = titleContainer.findViewById(R.id.title_bar_title_container);
        titleBarTitle = titleBar.findViewById(R.id.title_bar_title);
        titleBarMore = titleBar.findViewById(R.id.title_bar_more);
        titleBarMore1 = titleBar.findViewById(R.id.title_bar_more1);
        titleBarMore2 = titleBar.findViewById(R.id.title_bar_more2);
        nextButton = titleBar.findViewById(R.id.title_bar_next);
        titleDivider = titleBar.findViewById(R.id.title_bar_divider);
        titleBarReturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressedSupport();
            }
        });
        titleBarTitle.setText(getTitle());

        // Top padding of the status bar height lets the app bar sit below the status bar;
        // elevation starts at zero.
        appBarLayout.setPadding(0, StatusBarUtils.getStatusBarHeight(_mActivity), 0, 0);
        setTitleElevation(0.0f);
    }

    /**
     * Replaces whatever the title container holds with the given layout and returns the new view
     * so the caller can bind it.
     */
    public View inflateTitleBarContent(@LayoutRes int id) {
        titleBarTitleContainer.removeAllViews();
        View titleBarContent = LayoutInflater.from(_mActivity).inflate(id, titleBarTitleContainer, false);
        titleBarTitleContainer.addView(titleBarContent);
        return titleBarContent;
    }

    public void setTitleElevation(float target) {
        // Both calls are made with the same value so the app bar's target elevation and its
        // current elevation agree.
        appBarLayout.setTargetElevation(target);
        ViewCompat.setElevation(appBarLayout, target);
    }

    /**
     * A null or empty array returns early and leaves the action bar untouched. Otherwise a
     * weight-1 spacer goes before the first item and after every item, spreading the items evenly:
     * two items give spacer, A, spacer, B, spacer.
     */
    private void setupSelectModeActions(ActionItem... actionItems) {
        if (null == actionItems || actionItems.length <= 0) {
            return;
        }
        // The select-mode views are looked up once and then kept.
        if (null == selectModeContainer) {
            selectModeContainer = rootView.findViewById(R.id.select_mode_container);
            selectModeActionContainer = rootView.findViewById(R.id.select_mode_action_container);
        }
        selectModeContainer.setVisibility(View.VISIBLE);
        selectModeActionContainer.removeAllViews();
        for (int i = 0; i < actionItems.length; i++) {
            if (i == 0) {
                View spaceView = new View(_mActivity);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, 1, 1f);
                selectModeActionContainer.addView(spaceView, params);
            }

            ActionItem item = actionItems[i];
            View child = LayoutInflater.from(_mActivity).inflate(R.layout.select_mode_action, selectModeActionContainer, false);
            item.bindViews(child, child.findViewById(R.id.select_mode_action_icon), child.findViewById(R.id.select_mode_action_title));
            selectModeActionContainer.addView(child);

            View spaceView = new View(_mActivity);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, 1, 1f);
            selectModeActionContainer.addView(spaceView, params);
        }
    }

    public void setReturnIcon(@DrawableRes int icon) {
        titleBarReturn.setVisibility(View.VISIBLE);
        titleBarReturn.setImageResource(icon);
    }

    public void setReturnIconAndListener(@DrawableRes int icon, View.OnClickListener listener) {
        titleBarReturn.setVisibility(View.VISIBLE);
        titleBarReturn.setImageResource(icon);
        titleBarReturn.setOnClickListener(listener);
    }

    @SuppressLint("ResourceType")
    public void setMoreIcon(@DrawableRes int icon, View.OnClickListener listener) {
        // A value of zero or less keeps the current image but still sets the listener and shows
        // the button; ResourceType is suppressed because a resource id is compared with an int.
        if (icon > 0) {
            titleBarMore.setImageResource(icon);
        }
        titleBarMore.setOnClickListener(listener);
        titleBarMore.setVisibility(View.VISIBLE);
    }

    @SuppressLint("ResourceType")
    public void setMore1Icon(@DrawableRes int icon, View.OnClickListener listener) {
        if (icon > 0) {
            titleBarMore1.setImageResource(icon);
        }
        titleBarMore1.setOnClickListener(listener);
        titleBarMore1.setVisibility(View.VISIBLE);
    }

    @SuppressLint("ResourceType")
    public void setMore2Icon(@DrawableRes int icon, View.OnClickListener listener) {
        if (icon > 0) {
            titleBarMore2.setImageResource(icon);
        }
        titleBarMore2.setOnClickListener(listener);
        titleBarMore2.setVisibility(View.VISIBLE);
        // With all three right-hand buttons possible, both sides of the title get 90dp of padding,
        // so a centred title stays clear of them.
        titleBarTitleContainer.setPadding(DensityUtils.dpToPx(90), 0, DensityUtils.dpToPx(90), 0);
    }

    public void setNextButton(String text, View.OnClickListener listener) {
        // An empty text keeps the button's existing label.
        if (!TextUtils.isEmpty(text)) {
            nextButton.setText(text);
        }
        nextButton.setOnClickListener(listener);
        nextButton.setVisibility(View.VISIBLE);
    }

    public void setSelectModeTitle(String title) {
        // Does nothing unless the select-mode bar is visible; before the first showSelectMode its
        // title view has not been looked up.
        if (isSelectModeShowing()) {
            selectModeTitle.setText(TextUtils.isEmpty(title) ? "" : title);
        }
    }

    /**
     * True once the fragment is detached or its activity is gone or finishing; goBack uses it to
     * skip the back action.
     */
    public boolean isInValid() {
        return isDetached() || getActivity() == null || getActivity().isFinishing();

    }

    public void goBack() {
        if (!isInValid()) {
            getActivity().onBackPressed();
        }
    }


    public void hideCircleProgress() {
        // Clears the flag even when no dialog exists.
        loading = false;
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }

    }

    public void hideFullScreenError() {
        if (fullScreenErrorView != null)
            fullScreenErrorView.setVisibility(View.GONE);
    }

    public boolean isLoading() {
        return loading;
    }

    public ViewGroup getRootView() {
        return rootView;
    }

    /**
     * The listener is stored before the bar is shown. It receives option clicks and is cleared by
     * exitSelectMode. Actions are laid out only when at least one is given.
     */
    public void showSelectModeWithActions(String title, SelectModeCallback l, IconImageBinder bind, ActionItem... actionItems) {
        selectModeListener = l;
        setupSelectModeActions(actionItems);
        showSelectMode(title, bind);
    }

    private void showSelectMode(String title, IconImageBinder bind) {
        // INVISIBLE rather than GONE keeps the title bar's space, so the select-mode bar occupies
        // the same area.
        titleBar.setVisibility(View.INVISIBLE);
        if (null == selectModeTitleBar) {
            selectModeTitleBar = rootView.findViewById(R.id.select_mode_title_bar);
            selectModeCancel = selectModeTitleBar.findViewById(R.id.select_mode_title_bar_cancel);
            selectModeTitle = selectModeTitleBar.findViewById(R.id.select_mode_title_bar_title);
            selectModeOption = selectModeTitleBar.findViewById(R.id.select_mode_title_bar_option);
        }
        selectModeTitleBar.setVisibility(View.VISIBLE);
        selectModeTitle.setText(TextUtils.isEmpty(title) ? "" : title);
        selectModeCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitSelectMode();
            }
        });
        // With no binder, the option button keeps its current image.
        if (null != bind) {
            bind.bindImage(selectModeOption);
        }
        selectModeOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectModeListener.onOptionClick();
            }
        });
    }

    public void hideMore() {
        titleBarMore.setVisibility(View.GONE);
    }

    public void hideMore1() {
        titleBarMore1.setVisibility(View.GONE);
    }

    public void hideMore2() {
        titleBarMore2.setVisibility(View.GONE);
    }

    public void hideNextButton() {
        nextButton.setVisibility(View.GONE);
    }

    public void hideTitleBarReturn() {
        titleBarReturn.setVisibility(View.INVISIBLE);
    }

    public boolean isSelectModeShowing() {
        return null != selectModeTitleBar && selectModeTitleBar.getVisibility() == View.VISIBLE;
    }

    /**
     * Read once per view creation by initTitleBar; the default gives no title text.
     */
    public String getTitle() {
        return null;
    }

    public View getFullScreenErrorContainer() {
        return fullScreenErrorView;
    }

    public boolean isFullScreenErrorShowing() {
        return null != fullScreenErrorView && fullScreenErrorView.getVisibility() == View.VISIBLE;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dismisses any dialog tied to the old view and drops the error view reference, so the
        // next error display looks it up again from the kept root view.
        hideCircleProgress();
        if (fullScreenErrorView != null) {
            fullScreenErrorView = null;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (null != disposables) {
            // After dispose, RxJava's CompositeDisposable disposes anything added to it later
            // right away.
            disposables.dispose();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home item acts like the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressedSupport();
            return true;
        }
        return false;
    }

    /**
     * Expects showSelectMode to have run first, since it hides the select-mode bar looked up
     * there. onCancel is reported once and the listener is then dropped, so a second exit does not
     * call it again.
     */
    public void exitSelectMode() {
        titleBar.setVisibility(View.VISIBLE);
        selectModeTitleBar.setVisibility(View.INVISIBLE);
        if (null != selectModeContainer) {
            selectModeContainer.setVisibility(View.GONE);
        }
        if (null != selectModeListener) {
            selectModeListener.onCancel();
            selectModeListener = null;
        }
    }

    /**
     * These overloads all end in showCircleProgress(String, boolean); if no cancelable flag is
     * given, it defaults to true.
     */
    public void showCircleProgress() {
        showCircleProgress(null, true);
    }

    public void showCircleProgress(boolean cancelable) {
        showCircleProgress(null, cancelable);
    }

    public void showCircleProgress(String msg) {
        showCircleProgress(msg, true);
    }

    public void showCircleProgress(int msgResId) {
        showCircleProgress(msgResId, true);
    }

    public void showCircleProgress(int resId, boolean cancelable) {
        showCircleProgress(getString(resId), cancelable);
    }


    public void showCircleProgress(String msg, boolean cancelable) {
        loading = true;
        // Any earlier dialog is dismissed first, so at most one progress dialog exists at a time.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        progressDialog = new LoadingDialog2(getContext());
        progressDialog.setCancelable(cancelable);
        DialogCancelWrapper wrapper = DialogCancelWrapper.wrap(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Cancelling the progress dialog finishes the whole host activity, not just this
                // fragment.
                getActivity().finish();
            }
        });
        progressDialog.setOnCancelListener(wrapper);
        // An empty message keeps the dialog's default text.
        if (!TextUtils.isEmpty(msg)) progressDialog.setMessage(msg);
        progressDialog.show();
        wrapper.attachToDialog(progressDialog);
    }


    public void showFullScreenEmptyError(Drawable icon, @NonNull String message, String buttonText,
                                         String hintText, View.OnClickListener listener) {
        // The error view is inflated or looked up only when first needed.
        if (fullScreenErrorView == null) {
            initErrorViews();
        }
        fullScreenErrorView.showError(icon, message, buttonText, hintText, listener);
    }

    public void showFullScreenError(int type) {
        // Type 0 shows the network error; any other value shows the empty-data message. Both use
        // the same icon and no retry listener.
        if (type == 0) {
            showFullScreenNetError(getResources().getDrawable(R.mipmap.ic_base_net_error), getString(R.string.net_error), null);
        } else {
            showFullScreenEmptyError(getResources().getDrawable(R.mipmap.ic_base_net_error), getString(R.string.net_empty), null, null, null);
        }
    }


    public void showFullScreenNetError(Drawable icon, @NonNull String message, View.OnClickListener listener) {
        if (fullScreenErrorView == null) {
            initErrorViews();
        }
        fullScreenErrorView.showMessage(icon, message, listener);
    }

    public void showFullScreenError(int type, @NonNull String message) {
        if (type == 0) {
            showFullScreenNetError(getResources().getDrawable(R.mipmap.ic_base_net_error), message, null);
        } else {
            showFullScreenEmptyError(getResources().getDrawable(R.mipmap.ic_base_net_error), message, null, null, null);
        }
    }

    public void showFullScreenError(Drawable icon, @NonNull String message) {
        showFullScreenNetError(icon, message, null);
    }

    public void showSnack(String msg) {
        // Uses the application context, so the toast does not depend on this fragment's activity.
        ToastManager.getInstance().showToast(BaseApplication.getAppContext(), msg);
    }

    public void showSnack(@StringRes int resId) {
        showSnack(getString(resId));
    }

    /**
     * Subclasses inflate their content into container, which is the base content area inside the
     * shared layout.
     */
    public abstract void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    public void setTitleRes(int res) {
        titleBarTitle.setText(res);
    }

    public void setTitleText(CharSequence charSequence) {
        titleBarTitle.setText(charSequence);
    }

    public void setTitleColor(int color) {
        titleBarTitle.setTextColor(color);
    }

    public void setMore1Enabled(boolean enabled) {
        titleBarMore1.setEnabled(enabled);
    }

    public void setMore2Enabled(boolean enabled) {
        titleBarMore2.setEnabled(enabled);
    }

    public void setMoreEnabled(boolean enabled) {
        titleBarMore.setEnabled(enabled);
    }

    public void setTouchEventInterceptor(CustomRootView.TouchEventInterceptor interceptor) {
        // Only valid after onCreateView has found the content root.
        contentRoot.setTouchEventInterceptor(interceptor);
    }

    public void addDisposable(Disposable disposable) {
        // Anything added here is disposed in onDetach.
        disposables.add(disposable);
    }
}
