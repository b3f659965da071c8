/*
 * Replays a stored trip on a map and can record the replay as a screen video. The arguments carry
 * the trip and a justPlay flag. When the map style loads, the track is loaded and a
 * TravelAnimationCallback is attached. The load callback then either draws the path (justPlay) or,
 * 300 ms later, starts recording. Recording binds ScreenRecordService through an RxJava
 * Observable, registers recordCallback with ScreenRecordManager and asks for capture permission;
 * onActivityResult passes the grant on, and recordCallback.onResumed draws the path. stopRecording
 * undoes the manager state, the binding and the listener on back press and on view teardown.
 */
package com.mibetro.midrive.app.mine.travel;

import android.Manifest.permission;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.model.WheelPathReDesignBean;
import com.mibetro.midrive.app.mine.travel.helper.ScreenRecordManager;
import com.mibetro.midrive.app.service.DataRepository;
import com.mibetro.midrive.app.service.ScreenRecordService;
import com.mibetro.midrive.app.utils.AppUtils;
import com.mibetro.midrive.app.view.TripView;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.ui.ActivityManager;
import com.mibetro.midrive.base.ui.ClickThrottle;
import com.mibetro.midrive.base.ui.view.ActionDialog;
import com.mibetro.midrive.base.utils.DateUtils;
import com.mibetro.midrive.base.utils.DensityUtils;
import com.mibetro.midrive.base.utils.ImageLoader2;
import com.mibetro.midrive.base.utils.LogUtils;
import com.mibetro.midrive.base.utils.StatusBarUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;

import java.io.File;
import java.util.Locale;
import listener.MapListener;

public class TravelAnimationFragment extends AbstractTravelFragment implements View.OnClickListener {

    /**
     * Bundle keys for the trip bean and the justPlay flag; newInstance writes them and onCreate
     * reads them back.
     */
    private static final String ARG_PATH_BEAN = "param1";
    private static final String ARG_JUST_PLAY = "param2";
    private static final String TAG = TravelAnimationFragment.class.getSimpleName();
    /**
     * The same code is passed to both capture-permission requests and checked in onActivityResult,
     * so those places have to agree.
     */
    private final int recordRequestCode = 1;
    /**
     * These package-private views and justPlay are read and changed directly by
     * TravelAnimationCallback.
     */
    ConstraintLayout detailsLayout;
    ImageView replayButton;
    /**
     * True when the trip is only replayed, false when the replay is recorded. The share and replay
     * clicks change it at runtime, and both onLoadFinish and the exit text's visibility depend on
     * it.
     */
    boolean justPlay;
    Group animationGroup;
    TextView changeKmText;
    TextView exitText;
    private ConstraintLayout rootLayout, animationLayout, detailsTopLayout, shareLayout, addressLayout;
    private ImageView avatarView, animAvatar, bottomAvatar;
    private TextView userNameText, mileageText, dateTimeText, durationText, avgSpeedText;
    private TextView startAddressText, endAddressText;
    private Group gradientGroup;
    private WheelPathReDesignBean.ListBean pathBean;
    /**
     * Current binding to ScreenRecordService. It is replaced on each subscription in
     * createServiceObservable and set to null in stopRecording after unbinding.
     */
    private ServiceConnection recordConnection;
    /**
     * One final listener instance, so the remove-then-add in prepareRecording can never register
     * it twice; stopRecording removes it.
     */
    private final ScreenRecordManager.RecordListener recordCallback = new ScreenRecordManager.RecordListener() {
        @Override
        public void onStarted() {

        }

        @Override
        public void onResumed() {
            // In the recording flow the path is drawn here; onLoadFinish draws directly only when
            // justPlay is set.
            drawWheelPath();
        }

        @Override
        public void onPaused() {

            // A pause means recording cannot go on: the user is told, the foreground service used
            // on Q and above is stopped, and the screen closes.
            Toast.makeText(activity, R.string.wheel_path_can_not_record, Toast.LENGTH_SHORT).show();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                stopRecordService();
            }
            pop();
        }

        @Override
        public void onError(String e) {
            LogUtils.logInfo(getLogTag(), "===> onRecording  " + e);
        }

        @Override
        public void onSaved(String type) {
            // Only this one type string opens the save dialog; any other type is ignored.
            if (type.equals("录制完成")) {
                ActionDialog dialog = new ActionDialog(_mActivity);
                dialog.setMessage(getString(R.string.wheel_path_video_have_save), Gravity.CENTER);
                dialog.setSingleButton(getString(R.string.wheel_path_go_share), view -> shareVideo(view));
                dialog.show();
                // On Q and above the capture runs in the service started from onActivityResult, so
                // that service is stopped once the video is saved.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    stopRecordService();
                }

            }
        }

        @Override
        public void onStopped() {

        }

        private void shareVideo(View view) {
            // An empty or null path is logged and sharing is skipped; otherwise the file is shared
            // with a generic video MIME type.
            String path = ScreenRecordManager.getRecordFilePath();
            if (TextUtils.isEmpty(path)) {
                LogUtils.logInfo(getLogTag(), "===> get video file path failure");
                return;
            }
            AppUtils.shareFile(_mActivity, new File(path), "video/*");
        }
    };

    /**
     * Load result callback registered in initListeners. Map settings are applied only on success.
     * Recording starts only on success with justPlay false. In justPlay mode drawWheelPath is
     * called even when aBoolean is false, and its own checks decide whether anything is drawn.
     */
    private void onLoadFinish(Boolean aBoolean) {
        LogUtils.logInfo(TAG, "===> load finish " + aBoolean);
        if (aBoolean) {
            applyMapSetting();
        }

        if (aBoolean && !justPlay) {
            // The delay is 300 ms, posted on the activity's content view.
            activity.contentView.postDelayed(() -> checkAndStartRecord(), 300);
        }

        if (justPlay)
            drawWheelPath();
    }

    /**
     * Runs from onStyleLoaded. It starts loading the trip's track from pathBean and attaches the
     * camera listener that drives the overlay.
     */
    private void loadTrackData() {
        loadTrackFromFile(pathBean);
        mapFragment.setCameraListener(new TravelAnimationCallback(this));
    }

    /**
     * flatMap step that receives the service bind result. On true it re-registers recordCallback
     * and asks for capture permission with recordRequestCode: requestScreenCapture below Q,
     * requestCapturePermission on Q and above. On false it does nothing. It always returns an
     * empty Observable, so nothing is emitted downstream.
     */
    private ObservableSource prepareRecording(Boolean aBoolean) throws Exception {

        if (aBoolean) {
            ScreenRecordManager.removeListener(recordCallback);
            ScreenRecordManager.addListener(recordCallback);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                ScreenRecordManager.requestScreenCapture(activity, recordRequestCode);
            }else {
                ScreenRecordManager.requestCapturePermission(activity,recordRequestCode);
            }
        }
        return Observable.empty();
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 the trip to animate.
     * @param param2 whether to only replay the trip without recording it.
     * @return A new instance of fragment TravelAnimationFragment.
     */
    public static TravelAnimationFragment newInstance(WheelPathReDesignBean.ListBean param1, boolean param2) {
        TravelAnimationFragment fragment = new TravelAnimationFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_PATH_BEAN, param1);
        args.putBoolean(ARG_JUST_PLAY, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Shrinks the bitmap by the scales factor, blurs it with RenderScript's intrinsic Gaussian
     * blur and returns the small blurred bitmap. For example, 1080x1920 with scales 4 gives
     * 270x480. Each dimension is truncated to int.
     */
    private Bitmap blurBitmap(Context context, Bitmap bitmap, float scales, int radius) {
        //缩放图片
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Bitmap inputBitmap = Bitmap.createScaledBitmap(bitmap, (int) (width / scales), (int) (height / scales), true);
        RenderScript rs = RenderScript.create(context);
        LogUtils.logDebug("renderScriptBlurBitmap ", "scale size:" + inputBitmap.getWidth() + "*" + inputBitmap.getHeight());

        final Allocation input = Allocation.createFromBitmap(rs, inputBitmap); //Allocation 对于renderScript的输入与输出
        final Allocation output = Allocation.createTyped(rs, input.getType());

        // U8_4 matches the four 8-bit channels of an ARGB_8888 allocation.
        final ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        script.setInput(input);
        //高斯模糊 0.0-25.0
        script.setRadius(radius);
        script.forEach(output);
        // The result is copied back into the scaled bitmap before rs.destroy(), because the
        // allocations belong to that RenderScript context.
        output.copyTo(inputBitmap);
        rs.destroy();
        return inputBitmap;
    }

    /**
     * Chain: bind the record service, then pass the bind result to prepareRecording.
     */
    private void startRecording() {
        createServiceObservable()
                .flatMap(this::prepareRecording)
                .subscribe();

    }

    private void drawWheelPath() {
        // Nothing is drawn until the points, the segments and the trip bean are all present and
        // non-empty, so a replay tap before the track has loaded does nothing.
        if (points == null || points.isEmpty() || pathBean == null || segments == null || segments.isEmpty())
            return;

        // The camera is zoomed to fit every point first, then the path is drawn with the trip's
        // distance.
        mapFragment.zoomToSpan(points);
        mapFragment.drawWheelPath(points, segments, true, pathBean.getDistance());
    }

    private void checkAndStartRecord() {
        // Returns early when ClickThrottle reports a fast click; this also covers the share button
        // and the delayed start from onLoadFinish.
        if (ClickThrottle.isFastClick())
            return;
        // On UPSIDE_DOWN_CAKE and above, recording starts without asking for the storage
        // permissions. Below it, startRecording is passed as the callback of the request for read
        // and write external storage.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            startRecording();
        } else {
            activity.requestPermissions(this::startRecording, null, permission.READ_EXTERNAL_STORAGE, permission.WRITE_EXTERNAL_STORAGE);
        }
    }

    /**
     * Order: cancel, pause and stop the manager, unbind the current connection, then remove the
     * listener. The connection is set to null after unbinding, so the second call (back press,
     * then onDestroyView) does not unbind it again.
     */
    private void stopRecording() {
        ScreenRecordManager.cancelRecording();
        ScreenRecordManager.pauseRecording();
        ScreenRecordManager.stop();
        if (recordConnection != null) {
            activity.unbindService(recordConnection);
            recordConnection = null;
        }
        ScreenRecordManager.removeListener(recordCallback);
    }

    /**
     * Stops the service started with startForegroundService on Q and above; the binding is
     * released separately in stopRecording.
     */
    private void stopRecordService() {
        Intent intent = new Intent(activity, ScreenRecordService.class);
        activity.stopService(intent);
    }

    @Override
    public void initData() {
        DataRepository repository = DataRepository.getInstance(activity);
        // A missing account info or account user gives null values. The avatars then show the
        // default placeholder, and the name falls back from nickname to user name to an empty
        // string.
        String url = repository.getAccountUserInfo() != null ? repository.getAccountUserInfo().getFaceImageUrl() : null;
        String nickName = repository.getAccountUser() != null ? repository.getAccountUser().getNickName() : null;
        String userName = repository.getAccountUser() != null ? repository.getAccountUser().getUserName() : null;
        ImageLoader2.loadUrlWithPlaceholder(animAvatar, url, R.mipmap.ic_avatar_default);
        ImageLoader2.loadUrlWithPlaceholder(bottomAvatar, url, R.mipmap.ic_avatar_default);
        if (!TextUtils.isEmpty(nickName)) {
            userNameText.setText(nickName);
        } else if (!TextUtils.isEmpty(userName)) {
            userNameText.setText(userName);
        } else {
            userNameText.setText("");
        }

        // getDistance is divided by 1000 for the kilometre figure; for example, 12345 gives
        // 12.345, shown as 12.3.
        double mileage = pathBean.getDistance() / 1000.0;
        mileageText.setText(String.format(Locale.ENGLISH, "%.1f", mileage));

        long startTs = pathBean.getStartTs();
        long endTs = pathBean.getEndTs();
        dateTimeText.setText(TripView.formatTimeRange(startTs, endTs));
        // hoursBetween gets the timestamps divided by 1000, while formatTimeRange and
        // formatDuration get the raw values.
        double durationHours = DateUtils.hoursBetween(startTs / 1000, endTs / 1000);
        // Truncated, not rounded: 12.345 over 0.5 hours shows 24. A zero duration gives an
        // average speed of 0.
        int avg = durationHours > 0 ? (int) (mileage / durationHours) : 0;
        avgSpeedText.setText(String.valueOf(avg));
        durationText.setText(DateUtils.formatDuration(startTs, endTs));

        // The address row is shown only when both the start and end POI are non-empty; otherwise
        // it keeps its visibility from the layout.
        if (TextUtils.isEmpty(pathBean.getStartPoi()) || TextUtils.isEmpty(pathBean.getEndPoi()))
            return;
        addressLayout.setVisibility(View.VISIBLE);
        startAddressText.setText(pathBean.getStartPoi());
        endAddressText.setText(pathBean.getEndPoi());
    }

    @Override
    public void initListeners() {
        // The load result arrives in onLoadFinish, and track loading waits for the map style
        // through onStyleLoaded.
        setLoadCallback(this::onLoadFinish);
        mapFragment.setClickListener(new MapListener() {
            @Override
            public void onStyleLoaded() {
                loadTrackData();
            }
        });
        shareLayout.setOnClickListener(this);
        exitText.setOnClickListener(this);
        replayButton.setOnClickListener(this);
        // Both listeners return true and so consume every touch on these layouts, keeping it from
        // reaching views behind them.
        detailsLayout.setOnTouchListener(TravelAnimationFragment::onDetailsTouch);
        animationLayout.setOnTouchListener(TravelAnimationFragment::onAnimationTouch);
    }

    private static boolean onDetailsTouch(View v, MotionEvent event) {
        return true;
    }

    private static boolean onAnimationTouch(View v, MotionEvent event) {
        return true;
    }

    @Override
    protected void bindViews(View rootView) {
        // The map view from the application's map manager is put into R.id.container as a child
        // fragment; later callbacks use it through mapFragment.
        mapFragment = BaseApplication.fromContext(requireContext()).getMapManager().getMapView(requireContext(), 4);
        getChildFragmentManager().beginTransaction().replace(R.id.container, mapFragment)
                .commit();
        rootLayout = rootView.findViewById(R.id.root);
        detailsLayout = rootView.findViewById(R.id.clDetails);
        detailsTopLayout = rootView.findViewById(R.id.clDetailsTop);
        animationLayout = rootView.findViewById(R.id.clAnimation);
        animationGroup = rootView.findViewById(R.id.groupAnimation);
        animAvatar = rootView.findViewById(R.id.ivAvatarAnimate);
        userNameText = rootView.findViewById(R.id.tvUserNameAnimate);
        dateTimeText = rootView.findViewById(R.id.tvDateTimeAnimation);
        mileageText = rootView.findViewById(R.id.tvMileageAnimation);
        durationText = rootView.findViewById(R.id.tvDurationAnimation);
        avgSpeedText = rootView.findViewById(R.id.tvAvgSpeedAnimation);
        addressLayout = rootView.findViewById(R.id.clAddressAnimation);
        startAddressText = rootView.findViewById(R.id.tvStartAddressAnimation);
        endAddressText = rootView.findViewById(R.id.tvEndAddressAnimation);
        changeKmText = rootView.findViewById(R.id.tvChangeKm);
        shareLayout = rootView.findViewById(R.id.clShare);
        exitText = rootView.findViewById(R.id.tvExit);
        replayButton = rootView.findViewById(R.id.ivReplay);
        gradientGroup = rootView.findViewById(R.id.groupGradient);
        bottomAvatar = rootView.findViewById(R.id.civBottomAvatar);
        ((ConstraintLayout.LayoutParams) exitText.getLayoutParams()).topMargin = StatusBarUtils.getStatusBarHeight(activity) + DensityUtils.dp2px(14);

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_trip_animation;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a granted result for recordRequestCode is handled; a denied or cancelled capture
        // leaves recording unstarted.
        if (requestCode == recordRequestCode && resultCode == Activity.RESULT_OK) {
            try {
                // Below Q the grant goes straight to ScreenRecordManager. On Q and above it is
                // passed as the "code" and "data" extras to ScreenRecordService, started in the
                // foreground. Any exception is only logged.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    ScreenRecordManager.handleCaptureResult(resultCode, data);
                } else {
                    Intent intent = new Intent(activity, ScreenRecordService.class);
                    intent.putExtra("code", resultCode);
                    intent.putExtra("data", data);
                    activity.startForegroundService(intent);
                }

            } catch (Exception e) {
                LogUtils.logError("sss", "===> : " + e.getMessage());
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onBackPressedSupport() {
        // Recording is torn down before the default back handling runs.
        stopRecording();
        return super.onBackPressedSupport();
    }

    @Override
    public void onClick(View v) {
        // Share switches to record mode and starts recording, replay switches to replay-only and
        // redraws, and exit closes the screen.
        switch (v.getId()) {
            case R.id.clShare:
                justPlay = false;
                checkAndStartRecord();
                break;
            case R.id.ivReplay:
                justPlay = true;
                drawWheelPath();
                break;
            case R.id.tvExit:
                pop();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments, pathBean stays null and justPlay stays false.
        if (getArguments() != null) {
            pathBean = (WheelPathReDesignBean.ListBean) getArguments().getSerializable(ARG_PATH_BEAN);
            justPlay = getArguments().getBoolean(ARG_JUST_PLAY, false);
        }
        LogUtils.logInfo(TAG, "===> justPlay " + justPlay);

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        stopRecording();
    }

    @Override
    public void onStop() {
        super.onStop();
        // The screen closes on stop only when ActivityManager.isForeground returns true at that
        // moment.
        if (ActivityManager.getInstance().isForeground()) {
            LogUtils.logDebug("===> isAppBackGround");
            pop();
        }
    }

    static String getLogTag() {
        return TAG;
    }

    private Observable<Boolean> createServiceObservable() {
        // Every subscription creates a new connection and overwrites recordConnection; the earlier
        // one is unbound once the new bind is requested, and the latest is unbound in stopRecording.
        return Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(final ObservableEmitter<Boolean> emitter) throws Exception {
                final ServiceConnection previousConnection = recordConnection;
                recordConnection = new ServiceConnection() {
                    @Override
                    public void onServiceConnected(ComponentName name, IBinder binder) {
                        // The binder is cast to ScreenRecordBinder so the manager has the service
                        // instance before true is emitted.
                        ScreenRecordManager.setScreenRecordService(((ScreenRecordService.ScreenRecordBinder) binder).getService());
                        LogUtils.logInfo(getLogTag(), "===> service bind success");
                        // The first event completes the emitter, so any later connect or
                        // disconnect callback emits nothing more downstream.
                        emitter.onNext(true);
                        emitter.onComplete();
                    }

                    @Override
                    public void onServiceDisconnected(ComponentName name) {
                        LogUtils.logInfo(getLogTag(), "===> service bind false");
                        emitter.onNext(false);
                        emitter.onComplete();
                    }
                };
                Intent intent = new Intent(activity, ScreenRecordService.class);
                activity.bindService(intent, recordConnection, Context.BIND_AUTO_CREATE);
                if (previousConnection != null) {
                    activity.unbindService(previousConnection);
                }
            }
        });

    }
}
