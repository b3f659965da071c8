/*
 * Drives a SyncPathManager from an activity or fragment and turns its SyncCallback events into UI:
 * the host's own progress indicator while the device is prepared, a closable loading dialog while
 * files sync, then a success dialog, a no-new-data toast or a retry dialog. Callers construct it,
 * set the device arguments with setSyncArgs or setSyncArgsWithProgress, then call startSync. Each
 * start sends a local broadcast that makes every other live SyncHelper cancel its sync and close
 * its dialogs. It observes the host lifecycle, ignores callbacks once the host is destroyed, and
 * on destroy cancels the sync and unregisters its receiver.
 */
package com.mibetro.calverel.manager.synchronizedPath;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mibetro.calverel.R;
import com.mibetro.midrive.base.ui.BaseFragment;
import com.mibetro.midrive.base.ui.BaseProjectActivity;
import com.mibetro.midrive.base.ui.view.ActionDialog;
import com.mibetro.midrive.base.ui.view.HorizontalProgressDialog;
import com.mibetro.midrive.base.ui.view.LoadingDialog2;
import com.mibetro.midrive.base.ui.view.ToastManager;
import com.mibetro.midrive.base.utils.FileUtil;
import functions.ThrowingRunnable;

public class SyncHelper implements LifecycleObserver {

    /**
     * Action of the local broadcast exchanged between SyncHelper instances; the sender's identity
     * hash travels in the "hashcode" extra.
     */
    private static final String CANCEL_ACTION = "com.mibetro.calverel.manager.synchronizedPath.cancel";

    private final Context context;
    private final LocalBroadcastManager localBroadcast;

    /**
     * Host lifecycle, read by isDestroyed before any callback touches the UI.
     */
    private final Lifecycle lifecycle;
    /**
     * Chosen by the constructor: the activity's default progress dialog or the fragment's circle
     * progress. Used only from onPrepare until onSyncStart or onPrepareFail, and only when
     * showProgress is true.
     */
    private final Runnable showProgressAction;
    private final Runnable hideProgressAction;
    private boolean showProgress;
    /**
     * Read only when manager is first created in startSync.
     */
    private String deviceKey;
    private String deviceSn;
    private long deviceId;
    /**
     * Created lazily on the first startSync and reused afterwards, so setting new device arguments
     * later does not change the device it syncs.
     */
    private SyncPathManager manager;
    /**
     * Each dialog field keeps the latest instance of that dialog so dismissDialogs can close
     * whatever is still showing.
     */
    private LoadingDialog2 loadingDialog;
    private HorizontalProgressDialog progressDialog;
    private ActionDialog failDialog;
    private ActionDialog noNewDataDialog;
    private ActionDialog successDialog;
    private ActionDialog cancelConfirmDialog;

    /**
     * The receiver is registered at once and stays registered until onDestroy removes it.
     */
    public SyncHelper(BaseProjectActivity activity) {
        this.context = activity;
        this.localBroadcast = LocalBroadcastManager.getInstance(context);
        this.lifecycle = activity.getLifecycle();
        this.lifecycle.addObserver(this);
        this.showProgressAction = () -> activity.showDefaultProgressDialog();
        this.hideProgressAction = () -> activity.dismissProgressDialog();

        localBroadcast.registerReceiver(cancelReceiver, new IntentFilter(CANCEL_ACTION));
    }

    /**
     * Also receives this helper's own start broadcasts. A hashcode different from this instance's
     * means another helper started, so this one cancels its sync and closes its dialogs; a missing
     * extra reads as 0.
     */
    private final BroadcastReceiver cancelReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (CANCEL_ACTION.equals(intent.getAction())) {
                int hashcode = intent.getIntExtra("hashcode",0);
                if (hashcode != SyncHelper.this.hashCode()){
                    dismissDialogs();
                }
            }
        }
    };

    /**
     * Cancels the manager first, then dismisses each dialog that exists and is showing; the null
     * checks cover dialogs never created on the path taken.
     */
    private void dismissDialogs() {
        if (manager != null) {
            manager.cancelSync();
        }

        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }

        if (noNewDataDialog != null && noNewDataDialog.isShowing()) {
            noNewDataDialog.dismiss();
        }

        if (failDialog != null && failDialog.isShowing()) {
            failDialog.dismiss();
        }

        if (successDialog != null && successDialog.isShowing()) {
            successDialog.dismiss();
        }

        if (cancelConfirmDialog != null && cancelConfirmDialog.isShowing()) {
            cancelConfirmDialog.dismiss();
        }
    }

    /**
     * sendBroadcastSync delivers before returning, so every other helper has already cancelled
     * when this sync begins; this helper's own receiver ignores it because the hashcode matches.
     */
    public void startSync() {
        Intent intent = new Intent(CANCEL_ACTION);
        intent.putExtra("hashcode",hashCode());
        localBroadcast.sendBroadcastSync(intent);

        // 初始化并开始同步
        if (manager == null) {
            manager = new SyncPathManager(deviceKey, deviceSn, deviceId);
        }

        // SyncPathManager calls onPrepare first, then either onPrepareFail or onSyncStart; after
        // onSyncStart come onProgress updates and one of onSuccess, onNoNewData or onFail. A
        // cancelled sync reports nothing, and a result reached while paused arrives only on
        // resume.
        manager.startSync(new SyncCallback() {
            @Override
            public void onPrepare() {
                // Network results can arrive after the host is gone; the DESTROYED check keeps
                // dialogs off a dead context.
                if (isDestroyed()) return;
                if (showProgress) showProgressAction.run();
            }

            @Override
            public void onSuccess() {
                if (isDestroyed()) return;
                // Both sync dialogs are closed before the result dialog; either may be null
                // depending on which one the run created.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }

                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }

                showSuccessDialog(context);
            }

            @Override
            public void onNoNewData() {
                if (isDestroyed()) return;
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }

                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }

                // The no-new-data result is shown as a short toast rather than a dialog.
                if (context != null) ToastManager.makePlainToast(context, context.getString(R.string.wheel_path_no_new_data)).show();
            }

            @Override
            public void onFail() {
                if (isDestroyed()) return;
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }

                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                // Retry restarts through startSync, which re-broadcasts and reuses the same
                // manager.
                showFailDialog(context, this::retrySync);
            }

            @Override
            public void onPrepareFail() {
                if (isDestroyed()) return;
                // Preparation failed before any loading dialog existed, so only the host indicator
                // needs hiding.
                if (showProgress) hideProgressAction.run();
                showFailDialog(context,this::retryFail);
            }

            @Override
            public void onSyncStart() {
                if (isDestroyed()) return;
                if (showProgress) hideProgressAction.run();
                // cancelTask becomes the loading dialog's cancel action, pauseTask runs when its
                // close button is pressed, and resumeTask runs if the user backs out of the
                // confirm dialog that follows.
                showLoadingDialog(context,this::cancelTask, this::pauseTask, this::resumeTask);
            }

            @Override
            public void onProgress(int progress, long speed) {
                if (isDestroyed()) return;
                // With speed 0 only the bar moves; a positive speed is shown as formatSize(speed,
                // "B", 1) followed by "/s", e.g. speed 300000 is passed as 300000 bytes.
                if (progressDialog != null) {
                    if (speed > 0) {
                        progressDialog.setPercentAndProgress(FileUtil.formatSize(speed, "B", 1) + "/s", progress);
                    } else {
                        progressDialog.setProgress(progress);
                    }
                }
            }

            private void retrySync() throws Exception {
                startSync();
            }

            private void retryFail() throws Exception {
                startSync();
            }

            // manager is non-null here because these methods run only after startSync assigned it.
            private void cancelTask() throws Exception {
                manager.cancelSync();
            }

            private void pauseTask() throws Exception {
                manager.pauseSync();
            }

            private void resumeTask() throws Exception {
                manager.resumeSync();
            }
        });
    }

    /**
     * Same wiring as the activity constructor, using the fragment's circle progress. Expects the
     * fragment to be attached, since getContext supplies the context for LocalBroadcastManager and
     * every dialog.
     */
    public SyncHelper(BaseFragment fragment) {
        this.context = fragment.getContext();
        this.localBroadcast = LocalBroadcastManager.getInstance(context);
        this.lifecycle = fragment.getLifecycle();
        this.lifecycle.addObserver(this);
        this.showProgressAction = () -> fragment.showCircleProgress();
        this.hideProgressAction = () -> fragment.hideCircleProgress();

        localBroadcast.registerReceiver(cancelReceiver, new IntentFilter(CANCEL_ACTION));
    }

    /**
     * Always turns showProgress on; returns this so the call can be chained before startSync.
     */
    public SyncHelper setSyncArgs(String deviceKey, String deviceSn, long deviceId) {
        this.deviceKey = deviceKey;
        this.deviceSn = deviceSn;
        this.deviceId = deviceId;
        this.showProgress = true;
        return this;
    }

    /**
     * showProgress false skips the host indicator during preparation; the sync dialogs are shown
     * either way.
     */
    public SyncHelper setSyncArgsWithProgress(String deviceKey, String deviceSn, long deviceId, boolean showProgress) {
        this.deviceKey = deviceKey;
        this.deviceSn = deviceSn;
        this.deviceId = deviceId;
        this.showProgress = showProgress;
        return this;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy() {
        // This cancels the sync and closes every open dialog.
        dismissDialogs();
        // Unregistering after the cancel means no later start broadcast reaches a destroyed
        // helper.
        localBroadcast.unregisterReceiver(cancelReceiver);
    }

    private boolean isDestroyed() {
        // DESTROYED is the final lifecycle state, so once true it stays true for this helper.
        return lifecycle.getCurrentState() == Lifecycle.State.DESTROYED;
    }

    /**
     * Click handler of the confirm button. Cancelling loadingDialog hands off to the cancel
     * listener set in showLoadingDialog, whose action is cancelTask, so the sync is cancelled.
     */
    private void cancelProgress(View v) {
        if (progressDialog != null) {
            progressDialog.cancel();
        }

        if (loadingDialog != null) {
            loadingDialog.cancel();
        }
    }

    /**
     * 对可能抛出异常的 Runnable 执行并静默处理异常
     */
    private static void runQuietly(ThrowingRunnable r, View clickedView) {
        // The view argument is unused; it only lets a click lambda pass its parameter through.
        try {
            r.run();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 与 runQuietly 类似，但用于 DialogInterface 状态回调
     */
    private static void runQuietlyOnDismiss(ThrowingRunnable r, DialogInterface dialog) {
        // An Exception thrown by the action is printed and not passed on to the dialog's listener;
        // the dialog argument is unused.
        try {
            r.run();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 与 runQuietly 类似，但用于 DialogInterface 取消回调
     */
    private static void runQuietlyOnCancel(ThrowingRunnable r, DialogInterface dialog) {
        try {
            r.run();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 与 runQuietly 类似，但用于 View 点击回调
     */
    private static void runQuietlyOnRetry(ThrowingRunnable r, View clickedView) {
        try {
            r.run();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 与 runQuietly 类似，但用于 LoadingDialog 取消回调
     */
    private static void runQuietlyOnLoadingCancel(ThrowingRunnable r, DialogInterface dialog) {
        try {
            r.run();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 执行 Runnable 并静默处理异常，然后弹出取消确认框
     */
    private void runThenShowCancel(ThrowingRunnable runnable, Context ctx, ThrowingRunnable cancelAction) {
        // The confirm dialog is shown even when the action threw.
        try {
            runnable.run();
        } catch (Exception e) {
            e.printStackTrace();
        }
        showCancelConfirm(ctx, cancelAction);
    }

    /**
     * 与 runThenShowCancel 相同，但用于 View 点击回调
     */
    private void runThenShowCancelFromView(ThrowingRunnable runnable, Context ctx, ThrowingRunnable cancelAction, View clickedView) {
        try {
            runnable.run();
        } catch (Exception e) {
            e.printStackTrace();
        }
        showCancelConfirm(ctx, cancelAction);
    }

    /**
     * The cancel action, resumeTask when reached from the loading dialog, runs on the left button
     * and also when the dialog is backed out of, so the paused sync resumes either way; the right
     * button cancels through cancelProgress.
     */
    private void showCancelConfirm(Context ctx, ThrowingRunnable cancel) {
        cancelConfirmDialog = new ActionDialog(ctx);
        cancelConfirmDialog.setMessage(ctx.getString(R.string.wheel_path_sure_cancel_synchronize));
        // 点 cancel：执行 cancel 逻辑
        cancelConfirmDialog.setLeftButton(ctx.getString(R.string.cancel), v -> runQuietly(cancel, v));
        cancelConfirmDialog.setRightButton(ctx.getString(R.string.confirm), this::cancelProgress);
        // 对话框取消监听
        cancelConfirmDialog.setOnCancelListener(d -> runQuietlyOnCancel(cancel, d));
        cancelConfirmDialog.show();
    }

    private void showProgressDialog(Context ctx,
                                    ThrowingRunnable dismiss,
                                    ThrowingRunnable run,
                                    ThrowingRunnable cancel) {
        // Starts at "0 MB/s" and 0 percent; cancelling runs dismiss, and closing runs run and then
        // asks for confirmation.
        progressDialog = new HorizontalProgressDialog(ctx);
        progressDialog.setMessage(ctx.getString(R.string.wheel_path_synchronizing));
        progressDialog.setPercentAndProgress("0 MB/s", 0);
        progressDialog.setOnCancelListener(d -> runQuietlyOnDismiss(dismiss, d));
        progressDialog.setOnCloseListener(() -> runThenShowCancel(run, ctx, cancel));
        progressDialog.show();
    }

    private void showLoadingDialog(Context ctx,
                                   ThrowingRunnable onCancel,
                                   ThrowingRunnable run,
                                   ThrowingRunnable cancel) {
        // Indeterminate with a close button; the close listener pauses and then asks for
        // confirmation.
        loadingDialog = new LoadingDialog2.Builder()
                .setIndeterminate(true)
                .setShowClose(true)
                .setCloseListener(v -> runThenShowCancelFromView(run, ctx, cancel, v))
                .create(ctx);
        loadingDialog.setMessage(ctx.getString(R.string.dc_setting_synchronizing_wheelpath));
        // With setCancelable(false), back presses and outside touches do not cancel;
        // cancelProgress cancels it explicitly.
        loadingDialog.setCancelable(false);
        loadingDialog.setOnCancelListener(d -> runQuietlyOnLoadingCancel(onCancel, d));
        loadingDialog.show();
    }

    private void showFailDialog(Context ctx, ThrowingRunnable retry) {
        failDialog = new ActionDialog(ctx);
        failDialog.setMessage(ctx.getString(R.string.wheel_path_synchronize_fail_tips));
        // Cancel gets no listener; only Retry runs an action.
        failDialog.setLeftButton(ctx.getString(R.string.cancel), null);
        failDialog.setRightButton(ctx.getString(R.string.retry), v -> runQuietlyOnRetry(retry, v));
        failDialog.show();
    }

    private void showNoNewDataDialog(Context ctx) {
        noNewDataDialog = new ActionDialog(ctx);
        noNewDataDialog.setMessage(ctx.getString(R.string.wheel_path_no_new_data));
        // Single acknowledgement button with no action.
        noNewDataDialog.setSingleButton(ctx.getString(R.string.know), null);
        noNewDataDialog.show();
    }

    private void showSuccessDialog(Context ctx) {
        successDialog = new ActionDialog(ctx);
        successDialog.setMessage(ctx.getString(R.string.wheel_path_synchronize_success_message));
        successDialog.setSingleButton(ctx.getString(R.string.dc_know), null);
        successDialog.show();
    }
}
