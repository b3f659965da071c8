/*
 * Records the screen to an MP4 as a foreground service by mirroring a MediaProjection onto a
 * virtual display that draws into a MediaRecorder surface. Above Android P, onStartCommand takes
 * the permission result from the "code" and "data" extras, obtains the projection, registers with
 * ScreenRecordManager and starts recording; bound clients can pass the permission through
 * setProjectionPermission instead. A one-second main-thread tick counts elapsed seconds and stops
 * at the MapSetting record duration or when free storage drops below 10 MiB. stopRecording
 * releases everything, saves the file to the album only after a full-length recording, and stops a
 * started service.
 */
package com.mibetro.midrive.app.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.mibetro.midrive.app.MiDrive;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.mine.travel.helper.ScreenRecordManager;
import com.mibetro.midrive.base.map.model.MapSetting;
import com.mibetro.midrive.base.utils.FileUtil;
import com.mibetro.midrive.base.utils.MapSettingStore;

import java.io.File;
import java.io.IOException;

public class ScreenRecordService extends Service implements Handler.Callback {
    private static final String TAG = ScreenRecordService.class.getSimpleName();

    public static final String SCREEN_DP_TAG = "ScreenRecordService_screen_dp";
    public static final String CANCEL_REASON = "录制取消";
    public static final String FINISHED_REASON = "录制完成";

    public static final String STORAGE_LOW_REASON = "存储空间不足";

    // 传入录屏密度
    private int densityDpi = 480;
    // 传入屏幕宽度
    private int screenWidth = 1080;
    // 传入屏幕高度
    private int screenHeight = 2260;
    /**
     * Display refresh rate cut to whole frames per second, e.g. 59.94 becomes 59; used as the
     * recording frame rate.
     */
    private int refreshRate;
    // 结果编码
    private int resultCode;
    // 结果数据
    private Intent resultData;

    // 录屏器
    private MediaRecorder mediaRecorder;
    // 媒体投影管理器
    private MediaProjectionManager projectionManager;
    // 媒体投影
    private MediaProjection mediaProjection;
    // 虚拟显示
    private VirtualDisplay virtualDisplay;

    // 是否正在录制
    private boolean recording;
    /**
     * Absolute path of the current MP4, set anew by each prepareRecorder; stopRecording either
     * deletes or saves it.
     */
    private String outputPath;

    /**
     * Read once in onCreate; its record duration caps the tick count and decides whether the file
     * is kept.
     */
    private MapSetting setting;
    /**
     * Main-looper handler that delivers MSG_TICK to handleMessage and also receives the projection
     * callbacks.
     */
    private Handler handler;
    /**
     * Whole seconds recorded so far, advanced only by the tick and reset to 0 by stopRecording and
     * releaseResources.
     */
    private int elapsedSeconds = 0;

    // 消息Tick
    private static final int MSG_TICK = 0x6e;

    @Override
    public void onCreate(){
        super.onCreate();
        recording = false;
        // 创建录屏
        mediaRecorder = new MediaRecorder();
        handler = new Handler(Looper.getMainLooper(), this);
        // 读取屏幕尺寸和刷新率
        readScreenMetrics();
        setting = MapSettingStore.getInstance().getMapSetting();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Skips unregistering when stopRecording has already stopped the projection and
        // unregistered the callback.
        if(mediaProjection != null && !projectionStopped){
            mediaProjection.unregisterCallback(projectionCallback);
        }
        if(virtualDisplay != null){
            virtualDisplay.release();
            virtualDisplay = null;
        }
        // releaseResources then stops any remaining projection, releases the recorder and drops
        // pending ticks.
        releaseResources();
    }

    /**
     * Set only by onStartCommand; stopRecording calls stopForeground and stopSelf only when it is
     * true, so a service that is only bound is not stopped there.
     */
    private boolean serviceStarted = false;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        serviceStarted = true;
        // At API 28 and below, a start command only marks the service as started; no projection is
        // obtained and nothing is recorded on this path.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            // The notification goes up before getMediaProjection because, from Android 10, a
            // projection can only be obtained while a foreground service is running.
            showForegroundNotification();
            // 从意图中提取媒体投影
            resultCode = intent.getIntExtra("code", -1);
            resultData = intent.getParcelableExtra("data");
            if (projectionManager == null) {
                projectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
            }
            if (projectionManager != null && mediaProjection == null) {
                mediaProjection = projectionManager.getMediaProjection(resultCode, resultData);
            }
            // Registered before startRecording creates the virtual display; Android 14 and later
            // refuse to create one from a projection without a registered callback.
            mediaProjection.registerCallback(projectionCallback, handler);
            // Only the first service is registered with ScreenRecordManager; an existing
            // registration is left in place.
            if(ScreenRecordManager.getScreenRecordService() == null){
                ScreenRecordManager.setScreenRecordService(this);
            }
            if(!isRecording()) {
                startRecording();
            }
        }
        // If the service is killed, the system restarts it with the same intent, and so with the
        // same code and data extras.
        return START_REDELIVER_INTENT;
    }

    private void showForegroundNotification(){
        final Notification.Builder builder = new Notification.Builder(getApplicationContext());
        builder.setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher))
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentText(getString(R.string.screen_is_recording))
                .setWhen(System.currentTimeMillis());
        // Notification channels exist from API 26; creating a channel whose id already exists does
        // not add a second one.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            String channelId = "notification_id";
            String channelName = "notification_name";
            builder.setChannelId(channelId);
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_LOW);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        Notification notification = builder.build(); // 获取构建好的Notification
        startForeground(111, notification);
    }

    private void createVirtualDisplay() {
        // Must follow prepareRecorder, because getSurface is valid only after prepare. The display
        // uses the real screen size and density, so its frames match the video size set on the
        // recorder.
        virtualDisplay = mediaProjection.createVirtualDisplay(
                "MainScreen", screenWidth, screenHeight, densityDpi,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, mediaRecorder.getSurface(), null, null);
    }

    private void readScreenMetrics(){
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager manager = (WindowManager) getSystemService(Service.WINDOW_SERVICE);
        // getRealMetrics covers the whole panel, system bars included, not just the app window.
        manager.getDefaultDisplay().getRealMetrics(metrics);
        densityDpi = metrics.densityDpi;
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        refreshRate = (int) manager.getDefaultDisplay().getRefreshRate();
    }

    private void prepareRecorder() throws IOException, IllegalStateException{
        // 输出录屏文件保存路径

        outputPath = new File(FileUtil.getAppRootPath(), System.currentTimeMillis() + ".mp4").getAbsolutePath();
        // stopRecording releases and nulls the recorder, so a second recording builds a new one
        // here.
        if(mediaRecorder == null) {
            mediaRecorder = new MediaRecorder();
        }
        // reset returns a reused recorder to its initial state so the setters below are accepted.
        mediaRecorder.reset();
        // 视频源
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
        // MediaRecorder needs this order: video source, then output format, then file, size and
        // encoder settings, and prepare last.
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mediaRecorder.setOutputFile(outputPath);
        mediaRecorder.setVideoSize(screenWidth, screenHeight);

        // 视频编码格式
        mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        // 比特率
        mediaRecorder.setVideoEncodingBitRate(calculateBitrate(screenWidth, screenHeight));
        // 录屏帧率
        mediaRecorder.setVideoFrameRate(refreshRate);
        // 准备
        mediaRecorder.prepare();
    }

    /**
     * Fixed rates apply only when the height is exactly 240, 360, 480, 720 or 1080; any other
     * height uses width × 4.8 × height, e.g. 1080 by 2400 gives 5,184 × 2,400 = 12,441,600.
     */
    private int calculateBitrate(int width, int height) {
        switch (height) {
            case 240:
                return 384000;
            case 360:
                return 1000000;
            case 480:
                return 2000000;
            case 720:
                return 4000000;
            case 1080:
                return 10000000;
            default:
                double bitrate = width * 4.8d;
                return (int) (bitrate * height);

        }
    }
    /**
     * Gives a bound client in the same process direct access to the service's methods.
     */
    public class ScreenRecordBinder extends Binder {
        public ScreenRecordService getService() {
            return ScreenRecordService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new ScreenRecordBinder();
    }

    /**
     * 设置录屏权限
     *
     * @param resultCode 结果编码
     * @param data       结果数据
     */
    public void setProjectionPermission(int resultCode, Intent data) {
        this.resultCode = resultCode;
        this.resultData = data;

        MediaProjectionManager mProjectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        this.projectionManager = mProjectionManager;
        if (projectionManager != null) {
            // startRecording uses this projection; the stored code and data let it request a fresh
            // one after the projection has been nulled.
            mediaProjection = projectionManager.getMediaProjection(resultCode, data);
        }
    }

    /**
     * 开始录屏
     */
    public boolean startRecording() {
        // Returns false when already recording or when preparation or start fails. On a failed preparation,
        // ScreenRecordManager.notifyPaused is called.
        if (recording) {
            return false;
        }
        // After stopRecording or stopProjection nulls the projection, a new one is requested from
        // the stored result; projectionManager must already have been set by onStartCommand or
        // setProjectionPermission.
        if (mediaProjection == null) {
            mediaProjection = projectionManager.getMediaProjection(resultCode, resultData);
        }
        // 准备
        boolean prepared = false;
        // The flag is set when preparation throws, and in that case no virtual display is created.
        try {
            prepareRecorder();
        }catch (Exception e){
            prepared = true;
        }

        if (prepared) {
            ScreenRecordManager.notifyPaused();
            return false;
        }

        createVirtualDisplay();
        // If start throws, the virtual display is released, false is returned, recording stays
        // false and no tick is posted.
        try {
            mediaRecorder.start();
            ScreenRecordManager.notifyResumed();
            // The first tick fires one second after start, and recording turns true only once
            // start has succeeded.
            handler.sendEmptyMessageDelayed(MSG_TICK, 1000);
            recording = true;
        }catch (Exception e){
            e.printStackTrace();
            virtualDisplay.release();
            virtualDisplay = null;
            return false;
        }
        return true;
    }

    public boolean stopRecording(String reason) {
        if (!recording) {
            return false;
        }
        // 停止
        recording = false;
        // stop throws when no valid frames were recorded; the catch still releases the recorder,
        // so a failed recorder is never reused.
        try{
            mediaRecorder.stop();
            mediaRecorder.reset();
            mediaRecorder.release();
            mediaRecorder = null;
        }catch (Exception e){
            e.printStackTrace();
            mediaRecorder.release();
            mediaRecorder = null;
        }
        // projectionStopped tells onDestroy that the callback has already been unregistered here.
        virtualDisplay.release();
        mediaProjection.stop();
        projectionStopped = true;
        mediaProjection.unregisterCallback(projectionCallback);
        mediaProjection = null;
        handler.removeMessages(MSG_TICK);
        ScreenRecordManager.notifySaved(reason);
        // With a 30-second duration, the 30th tick reaches 30 and stops with FINISHED_REASON, and
        // since 30 is not below 30 the file is saved; a low-storage stop at 12 seconds deletes it
        // because 12 < 30.
        if(elapsedSeconds < setting.getRecordDuration()){
            FileUtil.deleteRecursively(new File(outputPath));
        }else {
            File file = new File(outputPath);
            // subscribe starts the album save without waiting for its result.
            MiDrive.getFromContext(this).saveToAlbumNotifying(file.getAbsolutePath(), true).subscribe();
        }
        elapsedSeconds = 0;
        if(serviceStarted){
            stopForeground(true);
            stopSelf();
        }
        return true;
    }

    public boolean isRecording() {
        return recording;
    }

    @Override
    public boolean handleMessage(Message msg) {
        if(msg.what == MSG_TICK){
            // Free storage in whole MiB, bytes divided by 1,048,576 and rounded down, so 9.9 MiB
            // counts as 9 and stops the recording.
            long rest = FileUtil.getAvailableStorageSize() / (1024 * 1024);
            if(rest < 10){
                stopRecording(STORAGE_LOW_REASON);
                elapsedSeconds = 0;
                return true;
            }
            // notifyError carries the new elapsed-second count as text, e.g. "1" on the first
            // tick.
            ScreenRecordManager.notifyError(String.valueOf(++elapsedSeconds));
            // Reschedules only while below the duration, so at most one tick is pending at a time.
            if( elapsedSeconds < setting.getRecordDuration()){
                handler.sendEmptyMessageDelayed(MSG_TICK, 1000);
            } else {
                stopRecording(FINISHED_REASON);
                elapsedSeconds = 0;
            }
        }
        return true;
    }

    public void pauseRecording() {
        // MediaRecorder pause and resume exist from API 24; below that these calls do nothing. The
        // tick keeps running while paused, so paused time counts toward the duration.
        if(mediaRecorder != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            mediaRecorder.pause();
        }
    }

    public void resumeRecording() {
        if(mediaRecorder != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            mediaRecorder.resume();
        }
    }

    public void stopProjection() {
        // startRecording later requests a new projection from the stored result when this has
        // nulled it.
        if (mediaProjection != null) {
            mediaProjection.stop();
            mediaProjection = null;
        }
    }

    public void releaseResources() {
        stopProjection();
        if (mediaRecorder != null) {
            mediaRecorder.reset();
            mediaRecorder.release();
            mediaRecorder = null;
        }
        // Clearing resultData makes isProjectionReady false until a new permission is set.
        resultData = null;
        recording = false;
        elapsedSeconds = 0;
        // Removes every pending message, a scheduled tick included.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * The overrides only defer to the superclass, so projection events change no state in this
     * service.
     */
    private MediaProjection.Callback projectionCallback = new MediaProjection.Callback() {
        @Override
        public void onCapturedContentResize(int width, int height) {
            super.onCapturedContentResize(width, height);
        }

        @Override
        public void onCapturedContentVisibilityChanged(boolean isVisible) {
            super.onCapturedContentVisibilityChanged(isVisible);
        }

        @Override
        public void onStop() {
            super.onStop();
        }
    };
    /**
     * Set by stopRecording after it stops the projection; nothing in this class clears it again.
     */
    private boolean projectionStopped;

    /**
     * stopProjection clears the projection and releaseResources clears both, so either one makes
     * this false.
     */
    public boolean isProjectionReady() {
        return mediaProjection != null && resultData != null;
    }

    public String getOutputPath() {
        return outputPath;
    }
}
