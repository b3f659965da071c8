/*
 * Routes runtime permission requests and deferred work through a main-thread handler. A request
 * flows requestPermissionsWithTip, then requestPermissionsWithRationale, then
 * ActivityCompat.requestPermissions. Along the way the granted and denied actions are parked in
 * grantedCallback and deniedCallback until onRequestPermissionsResult picks one and clears them.
 * Every callback goes through runWhenResumed, which queues it in pendingTasks unless the lifecycle
 * is STARTED or RESUMED, and onStart and onResume drain that queue. The handler is created in
 * onCreate and also shows a delayed permission-name tip while the system prompt is up.
 */
package com.mibetro.midrive.base.ui;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;

import androidx.annotation.RequiresApi;
import androidx.annotation.StringRes;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Lifecycle;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.R;
import com.mibetro.midrive.base.ui.fragmentation.SupportActivity;
import com.mibetro.midrive.base.ui.view.TextTipDialog;
import com.mibetro.midrive.base.ui.view.ActionDialog;
import com.mibetro.midrive.base.ui.view.ToastManager;
import com.mibetro.midrive.base.utils.ActivityNavigator;
import com.mibetro.midrive.base.utils.DensityUtils;
import io.reactivex.functions.Action;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 统一处理权限状态问题
 *
 */
public class CustomActivity extends SupportActivity implements ActivityCompat.OnRequestPermissionsResultCallback {
    /**
     * One request code is shared by every request; results with any other code are only passed to
     * the superclass.
     */
    private static final int PERMISSION_REQUEST_CODE = 1;
    /**
     * Set only through setCurrentDialog; onDestroy dismisses it if it is still showing.
     */
    private Dialog            currentDialog;
    /**
     * Tip naming the permission being requested; it is dismissed as soon as a permission result
     * arrives.
     */
    private TextTipDialog     tipDialog;
    /**
     * Kept so onDestroy can dismiss the go-to-settings dialog shown after a denial.
     */
    private ActionDialog      resultDialog;

    /**
     * Created in onCreate; runWhenResumed, onStart and onResume all post to it, so none of them
     * may be reached before onCreate.
     */
    public Handler handler;
    /**
     * At most one tip is pending: each direct request removes the previous runnable before posting
     * its own.
     */
    private PermissionTipRunnable permissionTipRunnable;
    /**
     * Held only while a system permission prompt is outstanding; cleared once a result picks which
     * one runs, or when the denial dialog's cancel button is pressed.
     */
    private Action      grantedCallback;
    private Action      deniedCallback;

    /**
     * Actions that came due while the lifecycle was below STARTED; runPendingTasks drains them in
     * the order they were added.
     */
    private ConcurrentLinkedQueue<Action> pendingTasks = new ConcurrentLinkedQueue<>();

    /**
     * Returns false here; the method is public and not final, so subclasses can override it.
     */
    public boolean isPermissionCheckEnabled() {
        return false;
    }

    /**
     * Empty hook that ActivityHandler calls for each message while the activity is not finishing;
     * subclasses override it to react to messages sent to handler.
     */
    public void onHandleMessage(Message msg) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The handler must exist before onStart and onResume post their drains; it holds this
        // activity only weakly.
        handler = new ActivityHandler(this);
        getLifecycle().addObserver(ActivityManager.getInstance().createLifecycleObserver());
        setStatusBarColor(R.color.transparent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The registered dialog, the permission dialogs and the pending name tip are cleared here.
        if (currentDialog != null && currentDialog.isShowing()) {
            currentDialog.dismiss();
        }
        if (permissionTipRunnable != null) {
            handler.removeCallbacks(permissionTipRunnable);
        }
        if (tipDialog != null && tipDialog.isShowing()) {
            tipDialog.dismiss();
        }
        if (resultDialog != null && resultDialog.isShowing()) {
            resultDialog.dismiss();
        }
    }

    /**
     * 权限结果回调。全部授予时执行授予回调，否则提示用户前往设置
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_REQUEST_CODE) {

            //权限名称的提示，都取消掉
            if (tipDialog != null && tipDialog.isShowing()) {
                tipDialog.dismiss();
            }
            if (permissionTipRunnable != null) {
                handler.removeCallbacks(permissionTipRunnable);
            }
            // An empty result array is treated as a denial: the denied callback runs and both
            // stored callbacks are cleared.
            if (grantResults.length == 0) {
                runWhenResumed(deniedCallback);
                grantedCallback = null;
                deniedCallback = null;
                return;
            }
            // grantResults lines up index for index with permissions, so each entry that is not
            // PERMISSION_GRANTED names a denied permission.
            List<String> deniedList = new ArrayList<>();
            if (permissions.length > 0) {
                for (int i = 0; i < permissions.length; i++) {
                    if (grantResults[i] != PERMISSION_GRANTED) {
                        deniedList.add(permissions[i]);
                    }
                }
            }

            // No denied permission means all were granted, so the granted callback runs.
            if (deniedList.size() == 0) {
                runWhenResumed(grantedCallback);
                grantedCallback = null;
                deniedCallback = null;
            } else {
                //解除延迟提示任务回调
                if (permissionTipRunnable != null) {
                    handler.removeCallbacks(permissionTipRunnable);
                }
                //提示用户前往系统权限管理设置
                String appName = ActivityNavigator.getAppName(this);
                // Title and message name every denied permission, but the description comes from
                // the first denied one only. Example: CAMERA and ACCESS_FINE_LOCATION denied give
                // the camera and location names joined by a comma, plus the camera description.
                String permissions_tip = getString(R.string.permission_rationale, joinPermissionNames(deniedList));
                String appTip = getString(R.string.permission_rationale_tip, appName, joinPermissionNames(deniedList), getPermissionDescription(deniedList.get(0)));
                ActionDialog dlg = new ActionDialog(this);
                resultDialog = dlg;
                dlg.setTitle(permissions_tip);
                dlg.setMessage(appTip, Gravity.START | Gravity.TOP);
                dlg.setCancelable(false);
                // Cancel runs the denied callback and then clears both stored callbacks.
                dlg.setLeftButton(getString(R.string.cancel), v -> {
                    if (deniedCallback != null) {
                        runWhenResumed(deniedCallback);
                    }
                    grantedCallback = null;
                    deniedCallback = null;
                });
                // Settings only opens the app's system settings page; the stored callbacks are
                // left in place.
                dlg.setRightButton(getString(R.string.setting), v -> {
                    ActivityNavigator.openAppSettings(this);
                });
                dlg.show();
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Posted so the drain runs after this callback returns; both onStart and onResume drain,
        // so queued actions run at whichever comes first.
        handler.post(() -> runPendingTasks());
    }
    @Override
    protected void onStart() {
        super.onStart();
        handler.post(() -> runPendingTasks());
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The broadcast carries the current time in milliseconds and is sent only when
        // ActivityManager reports isForeground() as true at this point.
        if (ActivityManager.getInstance().isForeground()) {
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.mibetro.midrive.activity.allbackground").putExtra("back_ground_time", System.currentTimeMillis()));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    public void showSnack(String text) {
        // Shown as a toast through ToastManager with the application context.
        ToastManager.getInstance().showToast(BaseApplication.getAppContext(), text);
    }

    public void showSnackById(@StringRes int strId) {
        showSnack(getString(strId));
    }

    /**
     * Counts consecutive requestLocationPermissions calls that found a permission or location
     * services missing; reset to 0 on success and after every third such call.
     */
    public int deniedCount = 0; //拒绝的次数

    /**
     * 定位服务已开启时执行任务，否则提示用户前往设置
     */
    public void requestPermissionOrSettings(Action main,
                                             String title) {
        // No runtime permission is checked here, only the location-services switch. When it is
        // off, a two-button dialog offers the location settings, and main is not run or kept.
        if (ActivityNavigator.isLocationEnabled(this)) {
            runWhenResumed(main);
        } else {
            ActionDialog dialog = new ActionDialog(this);
            dialog.setMessage(title);
            dialog.setLeftButton(getString(R.string.cancel), null);
            dialog.setRightButton(getString(R.string.goto_set), v -> ActivityNavigator.openLocationSettings(this));
            dialog.show();
        }
    }

    /**
     * Runs uploadTask when both location permissions are granted and location services are on.
     * Otherwise deniedCount rises: calls 1 and 2 request the permissions, call 3 shows a
     * one-button notice with notOpenLocationTip and resets the count, so call 4 requests again.
     */
    public void requestLocationPermissions(String addPermissionTip, String notOpenLocationTip, String gotoSetTip,
                                           Action uploadTask, Action deniedCallback) {
        if (ContextCompat.checkSelfPermission(this, ACCESS_COARSE_LOCATION) == PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, ACCESS_FINE_LOCATION) == PERMISSION_GRANTED
                && ActivityNavigator.isLocationEnabled(this)) {
            runWhenResumed(uploadTask);
            deniedCount = 0;
        } else {
            deniedCount++;
            if (deniedCount >= 3) {
                deniedCount = 0;
                ActionDialog dialog = new ActionDialog(this);
                dialog.setMessage(notOpenLocationTip);
                dialog.setSingleButton(getString(R.string.know), null);
                dialog.show();
            } else {
                // The granted action rechecks location services, because granted permissions do
                // not switch them on; when they are off, gotoSetTip is shown with a settings
                // button instead of running the task.
                requestPermissionsWithTip(addPermissionTip, new Action() {
                    @Override
                    public void run() throws Exception {
                        //申请到定位权限
                        // 检查手机定位是否开启
                        if (!ActivityNavigator.isLocationEnabled(CustomActivity.this)) {
                            ActionDialog dialog = new ActionDialog(CustomActivity.this);
                            dialog.setMessage(gotoSetTip);
                            dialog.setLeftButton(getString(R.string.cancel), null);
                            dialog.setRightButton(getString(R.string.goto_set), v -> ActivityNavigator.openLocationSettings(CustomActivity.this));
                            dialog.show();
                        } else {
                            runWhenResumed(uploadTask);
                        }
                    }
                }, deniedCallback, ACCESS_COARSE_LOCATION, ACCESS_FINE_LOCATION);
            }
        }
    }

    /**
     * 执行未执行的异步任务
     */
    public void runPendingTasks() {
        Action task;
        // Each task is removed before it runs and any exception it throws is printed, so one
        // failing task neither stops the rest nor runs twice.
        while ((task = pendingTasks.poll()) != null) {
            try {
                task.run();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 当Activity Resume之后执行异步任务 <br/>
     * 如果当前Activity还在运行状态，则直接执行任务，否则缓存任务，等触发Activity的onResume后继续执行
     */
    public void runWhenResumed(Action task) {
        // Null is ignored, which lets callers pass optional callbacks straight through.
        if (task == null)
            return;
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The state is read when the posted runnable runs, not when runWhenResumed is
                // called. STARTED also covers a paused activity, so tasks run then too. Below
                // STARTED, the task waits in pendingTasks for the next onStart or onResume.
                if((getLifecycle().getCurrentState()==Lifecycle.State.STARTED)||
                        (getLifecycle().getCurrentState()==Lifecycle.State.RESUMED)){
                    try {
                        task.run();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }else{
                    pendingTasks.add(task);
                }
            }
        });
    }


    /**
     * 多权限申请
     */
    public void requestPermissions(Action granted, Action denied, String... permissions) {
        // Same flow as requestPermissionsWithTip, with no tip text.
        requestPermissionsWithTip(null, granted, denied, permissions);
    }

    public void setCurrentDialog(Dialog dialog) {
        // Replaces any earlier reference without dismissing the earlier dialog.
        currentDialog = dialog;
    }

    /**
     * Posted 150 ms after a direct system request; shows the name tip for the first permission of
     * that request.
     */
    private class PermissionTipRunnable implements Runnable {

        private String[] permissions;

        public PermissionTipRunnable(String[] permissions) {
            this.permissions = permissions;
        }

        @Override
        public void run() {
            showPermissionNameTip(permissions);
        }
    }

    private void showPermissionNameTip(String[] permissions) {
        BaseApplication app = BaseApplication.fromContext(BaseApplication.getAppContext());
        long channelCode = app.getChannelCode();
        // 仅这两个渠道显示权限名称提示
        if (channelCode != 2001001L && channelCode != 2001002L) {
            return;
        }

        // Only the first permission's name and description are shown; 44 dp is converted to pixels
        // by DensityUtils and passed along with Gravity.TOP.
        tipDialog = new TextTipDialog(this, Gravity.TOP, DensityUtils.dp2px(44));
        String title = getString(R.string.permission_name_tip_title, getPermissionName(permissions[0]));
        String permission_des = getPermissionDescription(permissions[0]);
        tipDialog.setContent(title, permission_des);
        tipDialog.show();
    }

    public String getPermissionDescription(String permission) {
        // Maps storage, camera, location, Bluetooth and media permissions to description strings;
        // any other permission, such as RECORD_AUDIO, is returned unchanged as its raw name.
        if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)
                || Manifest.permission.READ_EXTERNAL_STORAGE.equals(permission)) {
            return getString(R.string.permission_name_storage_tip_des);
        } else if (Manifest.permission.CAMERA.equals(permission)) {
            return getString(R.string.permission_name_camera_tip_des);
        } else if (Manifest.permission.ACCESS_COARSE_LOCATION.equals(permission)
                || Manifest.permission.ACCESS_FINE_LOCATION.equals(permission)) {
            return getString(R.string.permission_name_location_tip_des);
        } else if (Manifest.permission.BLUETOOTH_SCAN.equals(permission) || Manifest.permission.BLUETOOTH_ADVERTISE.equals(permission) || Manifest.permission.BLUETOOTH_CONNECT.equals(permission)) {
            return getString(R.string.permission_name_bluetooth_tip_des);
        } else if (Manifest.permission.READ_MEDIA_IMAGES.equals(permission) || Manifest.permission.READ_MEDIA_VIDEO.equals(permission)) {
            return getString(R.string.permission_name_read_dcim_tip_des);
        }
        return permission;
    }

    /**
     * 多权限申请，未授予的权限会先说明理由或直接申请
     */
    public void requestPermissionsWithTip(String tip, Action granted, Action denied, String... permissions) {
        // Null or empty input counts as already granted.
        if (permissions == null || permissions.length <= 0) {
            runWhenResumed(granted);
            return;
        }
        List<String> PermissionList = new ArrayList<>();
        for (String permission : permissions) {
            // Only when both the target SDK and the running device are at API 33 or higher:
            // WRITE_EXTERNAL_STORAGE is dropped, and READ_EXTERNAL_STORAGE is replaced by
            // whichever of READ_MEDIA_IMAGES and READ_MEDIA_VIDEO are not yet granted. Example:
            // READ_EXTERNAL_STORAGE plus CAMERA, with images already granted, yields
            // READ_MEDIA_VIDEO plus CAMERA if it is not granted.
            if (ActivityNavigator.getTargetSdkVersion() >= Build.VERSION_CODES.TIRAMISU) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        continue;
                    } else if (permission.equals(Manifest.permission.READ_EXTERNAL_STORAGE)){
                        addMediaPermissions(PermissionList);
                        continue;
                    }
                }
            }
            // Granted permissions are filtered out; if none remain, the granted action runs
            // without any prompt.
            if (ContextCompat.checkSelfPermission(this, permission) != PERMISSION_GRANTED) {
                PermissionList.add(permission);
            }
        }
        if (PermissionList.size() > 0) {
            requestPermissionsWithRationale(tip, granted, denied, PermissionList);
        } else {
            runWhenResumed(granted);
        }
    }

    /**
     * The annotation matches the device check in requestPermissionsWithTip, its only caller in
     * this class.
     */
    @RequiresApi(api = Build.VERSION_CODES.TIRAMISU)
    private void addMediaPermissions(List<String> permissionList) {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_IMAGES) != PERMISSION_GRANTED) {
            permissionList.add(Manifest.permission.READ_MEDIA_IMAGES);
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_VIDEO) != PERMISSION_GRANTED) {
            permissionList.add(Manifest.permission.READ_MEDIA_VIDEO);
        }
    }

    private void requestPermissionsWithRationale(String tip, Action granted, Action denied, List<String> denies) {

        List<String> rationalePermissions = new ArrayList<>();
        for (String permission : denies) {
            // shouldShowRequestPermissionRationale is true for permissions the user denied before
            // without blocking further prompts; any such permission brings up an explanation
            // dialog first.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                rationalePermissions.add(permission);
            }
        }

        if (rationalePermissions.size() > 0) {
            String appName = ActivityNavigator.getAppName(this);
            String permissions_tip = getString(R.string.permission_rationale, joinPermissionNames(rationalePermissions));
            // The text names only the permissions needing rationale, but the request made from
            // this dialog covers all of denies.
            String appTip = getString(R.string.permission_rationale_tip, appName, joinPermissionNames(rationalePermissions), getPermissionDescription(rationalePermissions.get(0)));

            ActionDialog actionDialog = new ActionDialog(this);
            actionDialog.setTitle(permissions_tip);
            actionDialog.setMessage(appTip);
            actionDialog.setCancelable(false);
            // Without a denied action, the cancel button gets a null listener.
            actionDialog.setLeftButton(getString(R.string.cancel), denied != null ? new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    runWhenResumed(denied);
                }
            } : null);
            actionDialog.setRightButton(getString(R.string.setting), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Callbacks are stored only when the user goes ahead with the request, so
                    // cancelling leaves earlier stored values untouched.
                    grantedCallback = granted;
                    deniedCallback = denied;
                    ActivityCompat.requestPermissions(CustomActivity.this, denies.toArray(new String[denies.size()]), PERMISSION_REQUEST_CODE);
                }
            });
            actionDialog.show();
        } else {
            grantedCallback = granted;
            deniedCallback = denied;
            String[] deniesArray = denies.toArray(new String[denies.size()]);
            // A new runnable is created for each request, replacing any pending one.
            if (permissionTipRunnable != null) {
                handler.removeCallbacks(permissionTipRunnable);
            }
            permissionTipRunnable = new PermissionTipRunnable(deniesArray);
            // The tip waits 150 ms; a result arriving sooner removes it before it shows.
            handler.postDelayed(permissionTipRunnable, 150);
            ActivityCompat.requestPermissions(this, denies.toArray(new String[denies.size()]), PERMISSION_REQUEST_CODE);
        }
    }

    public String getPermissionName(String permission) {
        // Groups permissions under display names; unmapped permissions return their raw string.
        if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)
                || Manifest.permission.READ_EXTERNAL_STORAGE.equals(permission)) {
            return getString(R.string.permission_name_storage);
        } else if (Manifest.permission.CAMERA.equals(permission)) {
            return getString(R.string.permission_name_camera);
        } else if (Manifest.permission.ACCESS_COARSE_LOCATION.equals(permission)
                || Manifest.permission.ACCESS_FINE_LOCATION.equals(permission)) {
            return getString(R.string.permission_name_location);
        } else if (Manifest.permission.READ_PHONE_STATE.equals(permission)
                || Manifest.permission.CALL_PHONE.equals(permission)
                || Manifest.permission.READ_CALL_LOG.equals(permission)
                || Manifest.permission.WRITE_CALL_LOG.equals(permission)) {
            return getString(R.string.permission_name_phone);
        } else if (Manifest.permission.READ_CONTACTS.equals(permission)
                || Manifest.permission.WRITE_CONTACTS.equals(permission)
                || Manifest.permission.GET_ACCOUNTS.equals(permission)) {
            return getString(R.string.permission_name_contacts);
        } else if (Manifest.permission.BLUETOOTH_SCAN.equals(permission) || Manifest.permission.BLUETOOTH_ADVERTISE.equals(permission) || Manifest.permission.BLUETOOTH_CONNECT.equals(permission)) {
            return getString(R.string.permission_name_bluetooth);
        } else if (Manifest.permission.RECORD_AUDIO.equals(permission)) {
            return getString(R.string.permission_name_record_audio);
        } else if (Manifest.permission.READ_MEDIA_VIDEO.equals(permission) || Manifest.permission.READ_MEDIA_IMAGES.equals(permission)) {
            return getString(R.string.permission_name_read_dcim);
        }
        return permission;
    }

    public String joinPermissionNames(List<String> deny) {
        // Keyed by display name, so permissions sharing a name appear once: COARSE and FINE
        // location join to a single location entry. HashMap iteration sets the order, which need
        // not follow the input, and null or empty input returns null rather than an empty string.
        Map<String, String> rationalePermissionMap = new HashMap<>();
        if (deny != null && deny.size() > 0) {
            for (String permission : deny) {
                rationalePermissionMap.put(getPermissionName(permission), permission);
            }
            StringBuilder stringBuilder = new StringBuilder();
            for (String s : rationalePermissionMap.keySet()) {
                if (stringBuilder.length() <= 0) {
                    stringBuilder.append(s);
                } else {
                    stringBuilder.append(", ").append(s);
                }
            }
            return stringBuilder.toString();
        }

        return null;
    }

    /**
     * Holds the activity weakly so a queued message does not keep it alive; messages that arrive
     * after it is collected or while it is finishing are dropped.
     */
    private static class ActivityHandler extends Handler {
        WeakReference<CustomActivity> activityRef;

        private ActivityHandler(CustomActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (activityRef != null) {
                CustomActivity activity = activityRef.get();
                if (activity != null && !activity.isFinishing()) {
                    activity.onHandleMessage(msg);
                }
            }
        }
    }

}
