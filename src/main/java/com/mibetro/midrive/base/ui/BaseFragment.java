/*
 * Base fragment that wraps each subclass layout in a shared root frame. Subclass content is built
 * by createView inside an inner RelativeLayout, and a full-screen error or loading view, found or
 * inflated on first use, can cover it. The class also holds one loading dialog at a time, whose
 * cancellation finishes the host activity. A weak-reference handler hands messages to
 * handleMessage only while the host activity is alive, and a CompositeDisposable is disposed on
 * detach. Subclasses opt into immersion-bar title and status-bar handling by overriding the two id
 * getters.
 */
package com.mibetro.midrive.base.ui;

import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.R;
import com.mibetro.midrive.base.ui.fragmentation.BaseStackFragment;
import com.mibetro.midrive.base.ui.helper.DialogCancelWrapper;
import com.mibetro.midrive.base.ui.view.FullscreenErrorView;
import com.mibetro.midrive.base.ui.view.LoadingDialog2;
import com.mibetro.midrive.base.ui.view.ToastManager;

import com.gyf.immersionbar.ImmersionBar;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.lang.ref.WeakReference;

public abstract class BaseFragment extends BaseStackFragment {
    public static final String KEY_PARAM1 = "key_param1";
    public static final String KEY_PARAM2 = "key_param2";
    public static final String KEY_PARAM3 = "key_param3";

    /**
     * Assigned in onCreate, so it is null before then; post checks for that.
     */
    public Handler mSafeHandler;

    /**
     * Disposed in onDetach; under RxJava rules, anything added to it after that is disposed at
     * once instead of being kept.
     */
    protected CompositeDisposable mCompositeDisposable = new CompositeDisposable();

    /**
     * Null until the first show call finds the view, and cleared again in onDestroyView so a
     * recreated view is looked up afresh.
     */
    private FullscreenErrorView mFullscreenErrorView;

    private FrameLayout mRoot;

    /**
     * Tracks whether showCircleProgress ran more recently than hideCircleProgress, not whether the
     * dialog is on screen; a cancel by the user does not reset it.
     */
    private boolean mLoading;

    LoadingDialog2 progressDialog;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSafeHandler = new SafeHandler(this);
    }

    @Nullable
    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no parent passed, the returned view is the layout's own root, which must be a
        // FrameLayout; because this method is final, subclasses add content only through
        // createView.
        mRoot = (FrameLayout) inflater.inflate(R.layout.fragment_base, null);
        RelativeLayout contentRl = (RelativeLayout) mRoot.findViewById(R.id.fragment_content);
        // The subclass receives the content RelativeLayout as its parent and decides itself
        // whether to attach its views to it.
        createView(inflater, contentRl, savedInstanceState);
        return mRoot;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // With the default id of -1 (View.NO_ID), findViewById returns null, so immersion-bar
        // setup is skipped unless a subclass overrides the getter.
        View titleBarView = view.findViewById(getTitleBarId());
        if (titleBarView != null) {
            ImmersionBar.setTitleBar(_mActivity, titleBarView);
        }
        View statusBarView = view.findViewById(getStatusBarViewId());
        if (statusBarView != null) {
            ImmersionBar.setStatusBarView(_mActivity, statusBarView);
        }
    }

    public void showCircleProgress() {
        showCircleProgress(null, true);
    }

    public void showCircleProgress(boolean cancelable) {
        showCircleProgress(null, cancelable);
    }

    public void showCircleProgress(int msgResId) {
        showCircleProgress(msgResId, true);
    }

    public void showCircleProgress(String msg) {
        showCircleProgress(msg, true);
    }


    public void showCircleProgress(int msgResId, boolean cancelable) {
        String msg = getString(msgResId);
        showCircleProgress(msg, cancelable);
    }

    /**
     * Any earlier dialog is dismissed and replaced, so at most one dialog is referenced; every
     * call builds a fresh LoadingDialog2.
     */
    public void showCircleProgress(String msg, boolean cancelable) {
        mLoading = true;
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        progressDialog = new LoadingDialog2(getContext());
        progressDialog.setCancelable(cancelable);
        // Cancelling the dialog, which is possible only when cancelable is true, finishes the
        // whole host activity instead of just closing the dialog.
        DialogCancelWrapper dialogCancelWrapper = DialogCancelWrapper.wrap(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                getActivity().finish();
            }
        });
        progressDialog.setOnCancelListener(dialogCancelWrapper);
        if (!TextUtils.isEmpty(msg)) {
            progressDialog.setMessage(msg);
        }
        progressDialog.show();
        dialogCancelWrapper.attachToDialog(progressDialog);
    }

    public void hideCircleProgress() {
        mLoading = false;
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    public boolean isLoading() {
        return mLoading;
    }

    private void initErrorViews() {
        // On the first call the ViewStub is still in the tree and is inflated. Inflation removes
        // the stub, so a later lookup by its id returns null and falls through to the inflated
        // root id below.
        ViewStub vs = (ViewStub) mRoot.findViewById(R.id.fragment_error_container);
        if (vs != null) {
            mFullscreenErrorView = (FullscreenErrorView) vs.inflate().findViewById(R.id.fullscreen_error_root);
            return;
        }
        View v = mRoot.findViewById(R.id.fullscreen_error_root);
        if (v != null && v instanceof FullscreenErrorView) {
            mFullscreenErrorView = (FullscreenErrorView) v;
            return;
        }
        // Reached only when the layout has neither the stub nor an error view, so every show
        // method fails fast instead of hitting a null view.
        throw new RuntimeException("cant find error view container in the layout!");
    }


    public void hideFullScreenError() {
        if (mFullscreenErrorView != null) {
            mFullscreenErrorView.setVisibility(View.GONE);
        }
    }

    public boolean isFullScreenErrorShowing() {
        if (mFullscreenErrorView != null && mFullscreenErrorView.getVisibility() == View.VISIBLE) {
            return true;
        }
        return false;
    }

    public View getFullScreenErrorContainer() {
        return mFullscreenErrorView;
    }

    public void showFullScreenNetError(Drawable errorImg, @NonNull String errorPrompt, View.OnClickListener onClickListener) {
        if (mFullscreenErrorView == null) {
            initErrorViews();
        }
        mFullscreenErrorView.showMessage(errorImg, errorPrompt, onClickListener);
    }

    /**
     * Code 0 shows the network-error image with the net_error text and no click action. Any other
     * code, for example 404, shows the empty state with the same image, the net_empty text, and no
     * advice, action text or listener.
     */
    public void showFullScreenError(int code) {
        if (code == 0 /*非业务错误*/) {
            showFullScreenNetError(getResources().getDrawable(R.mipmap.ic_base_net_error),
                    getString(R.string.net_error), null);
        } else {
            showFullScreenEmptyError(getResources().getDrawable(R.mipmap.ic_base_net_error),
                    getString(R.string.net_empty), null, null,
                    null);
        }
    }

    /**
     * Same split on code 0 as the overload above, but the caller's message replaces the string
     * resource in both branches.
     */
    public void showFullScreenError(int code, @NonNull String msg) {
        if (code == 0 /*非业务错误*/) {
            showFullScreenNetError(getResources().getDrawable(R.mipmap.ic_base_net_error),
                    msg, null);
        } else {
            showFullScreenEmptyError(getResources().getDrawable(R.mipmap.ic_base_net_error),
                    msg, null, null,
                    null);
        }
    }

    public void showFullScreenError(Drawable errorImg, @NonNull String errorPrompt) {
        showFullScreenNetError(errorImg, errorPrompt, null);
    }

    /**
     * @param errorImg        错误图片
     * @param errorPrompt     错误提示, 不为空
     * @param errorAdvice     错误引导，可为空
     * @param errorActionText 操作文字
     * @param onClickListener 事件
     */
    public void showFullScreenEmptyError(Drawable errorImg, @NonNull String errorPrompt, String errorAdvice,
                                         String errorActionText, View.OnClickListener onClickListener) {
        if (mFullscreenErrorView == null) {
            initErrorViews();
        }
        mFullscreenErrorView.showError(errorImg, errorPrompt, errorAdvice, errorActionText, onClickListener);
    }


    public void showFullScreenLoading() {
        if (mFullscreenErrorView == null) {
            initErrorViews();
        }
        // Uses no image and the cube_ptr_refreshing string resource as the prompt.
        showFullScreenLoading(null, getString(R.string.cube_ptr_refreshing));
    }

    public void showFullScreenLoading(Drawable loadingImgRes, @NonNull String loadingPrompt) {
        if (mFullscreenErrorView == null) {
            initErrorViews();
        }
        mFullscreenErrorView.showLoading(loadingImgRes, loadingPrompt);
    }

    public void showSnack(@StringRes int resId) {
        showSnack(getString(resId));
    }

    public void showSnack(String msg) {
        ToastManager.getInstance().showToast(BaseApplication.getAppContext(), msg);
    }

    public void goBack() {
        // Back navigation is forwarded only while the fragment is attached and the activity is not
        // finishing.
        if (!isInValid()) {
            getActivity().onBackPressed();
        }
    }

    public boolean isInValid() {
        // Short-circuit evaluation ensures isFinishing is called only once getActivity has
        // returned non-null.
        return isDetached() || getActivity() == null || getActivity().isFinishing();
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dismisses any dialog together with the view and resets mLoading, so the dialog does not
        // outlive the views it covers.
        hideCircleProgress();

        if (mFullscreenErrorView != null) {
            // Dropping the reference makes the next show call run initErrorViews again against the
            // new mRoot.
            mFullscreenErrorView = null;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (mCompositeDisposable != null) {
            // Subscriptions are disposed at detach rather than at view destruction, so they
            // survive a view being recreated while the fragment stays attached.
            mCompositeDisposable.dispose();
        }
    }

    /**
     * 弱引用持有 Fragment 的 Handler, 宿主 Activity 未结束时才分发消息
     */
    private static class SafeHandler extends Handler {

        /**
         * The weak reference lets a fragment with queued messages be garbage-collected instead of
         * being kept alive by the message queue.
         */
        WeakReference<BaseFragment> activityRef;

        private SafeHandler(BaseFragment activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (activityRef != null) {
                BaseFragment actv = activityRef.get();
                // A message is dropped without notice if the fragment was collected, has no
                // activity, or its activity is finishing.
                if (actv != null && actv.getActivity() != null && !actv.getActivity().isFinishing()) {
                    actv.handleMessage(msg);
                }
            }
        }

    }

    /**
     * 由 mSafeHandler 回调, 默认不处理
     */
    public void handleMessage(Message msg) {

    }

    /**
     * Runs the task on the main thread through mSafeHandler; dropped before onCreate.
     */
    public void post(Runnable task) {
        // The handler is bound to the looper of the thread that ran onCreate, normally the main
        // thread, so tasks run there.
        if (mSafeHandler != null) {
            mSafeHandler.post(task);
        }
    }

    public abstract void createView(LayoutInflater inflater, ViewGroup viewGroup, Bundle bundle);

    /**
     * is lazy init
     */
    @Override
    public void lazyInit() {
        super.lazyInit();
    }

    public void addDisposable(Disposable disposable) {
        mCompositeDisposable.add(disposable);
    }

    public FrameLayout getRootView() {
        return mRoot;
    }

    public boolean isImmersionBarEnabled() {
        return true;
    }

    /**
     * 返回该标题框的id
     */
    @IdRes
    public int getTitleBarId() {
        // Return a view id to have onViewCreated pass that view to ImmersionBar.setTitleBar; -1
        // means there is no title bar.
        return -1;
    }

    /**
     * 返回该状态栏的id
     */
    @IdRes
    public int getStatusBarViewId() {
        // Return a view id to have onViewCreated pass that view to ImmersionBar.setStatusBarView;
        // -1 means there is none.
        return -1;
    }

    public void immersionBarFixKeyBoard() {
        // Sets dark status-bar icons and turns on ImmersionBar keyboard handling; none of this
        // takes effect until init is called.
        ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .keyboardEnable(true)
                .init();
    }

    /**
     * 获取标题
     */
    public String getTitle() {
        // Default is null; subclasses override it to supply a title.
        return null;
    }

}
