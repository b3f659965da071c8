/*
 * Keeps process-wide static state for screen recording: a registered ScreenRecordService, a
 * listener list and a recording flag. Activities call requestScreenCapture, which either opens the
 * system MediaProjection consent screen or starts recording at once when the service already has a
 * projection. The consent result must then go to handleCaptureResult, which passes it to the
 * service and starts recording. Commands that need the service do nothing until
 * setScreenRecordService has supplied one. The notify methods send events to the registered
 * listeners.
 */
package com.mibetro.midrive.app.mine.travel.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.widget.Toast;

import androidx.annotation.RequiresApi;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.service.ScreenRecordService;

import java.util.ArrayList;
import java.util.List;

public class ScreenRecordManager {

    /**
     * Changed only through setRecording or by direct assignment, and never synced with the
     * service, so isRecording and isServiceRecording can disagree.
     */
    public static boolean recording = false;

    /**
     * Shared listener list; addListener keeps out null and duplicate entries, and stop empties it.
     */
    private static List<RecordListener> listeners = new ArrayList<>();

    /**
     * Set by setScreenRecordService; while null, every service command does nothing and the query
     * methods return null or false.
     */
    private static ScreenRecordService screenRecordService;

    public static void addListener(RecordListener l) {
        if (l != null) {
            if (!listeners.contains(l))
                listeners.add(l);
        }
    }

    /**
     * Releases the projection, forgets the service and drops every listener, so screens must call
     * addListener again after a stop to receive events.
     */
    public static void stop() {
        if (isRecordSupported()) {
            if (screenRecordService != null) {
                screenRecordService.stopProjection();
                screenRecordService = null;
            }
        }
        if (listeners != null && listeners.size() > 0)
            listeners.clear();
    }

    /**
     * Delegates to the service's releaseResources without notifying listeners; does nothing when
     * no service is set.
     */
    public static void pauseRecording() {
        if (isRecordSupported()) {
            if (screenRecordService != null) {
                screenRecordService.releaseResources();
            }
        }
    }

    public static String getRecordFilePath() {
        if (isRecordSupported()) {
            if (screenRecordService != null) {
                return screenRecordService.getOutputPath();
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    public static boolean isServiceRecording() {
        if (isRecordSupported()) {
            if (screenRecordService != null) {
                return screenRecordService.isRecording();
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Each notify method calls every listener in insertion order on the caller's thread; with no
     * listeners it does nothing.
     */
    public static void notifyPaused() {
        if (listeners.size() > 0) {
            for (RecordListener l : listeners) {
                l.onPaused();
            }
        }
    }

    public static void notifyError(String message) {
        if (listeners.size() > 0) {
            for (RecordListener l : listeners) {
                l.onError(message);
            }
        }
    }

    public static void notifyStopped() {
        if (listeners.size() > 0) {
            for (RecordListener l : listeners) {
                l.onStopped();
            }
        }
    }

    public static void removeListener(RecordListener l) {
        if (l != null) {
            if (listeners.contains(l))
                listeners.remove(l);
        }
    }

    public static void notifyStarted() {
        if (listeners.size() > 0) {
            for (RecordListener l : listeners) {
                l.onStarted();
            }
        }
    }

    /**
     * Takes the consent result from the activity started by requestScreenCapture or
     * requestCapturePermission. If no service is set, or it is already recording, the result is
     * dropped. Exceptions from the service reach the caller.
     */
    public static void handleCaptureResult(int resultCode, Intent data) throws Exception {
        if (isRecordSupported()) {
            if (screenRecordService != null && !screenRecordService.isRecording()) {
                screenRecordService.setProjectionPermission(resultCode, data);
                screenRecordService.startRecording();
            }
        }
    }

    public static void notifyResumed() {
        if (listeners.size() > 0) {
            for (RecordListener l : listeners) {
                l.onResumed();
            }
        }
    }

    /**
     * Starts the service directly, skipping the consent step, and only when a service is set and
     * not already recording.
     */
    public static void startRecording() {
        if (isRecordSupported()) {
            if (screenRecordService != null && !screenRecordService.isRecording()) {
                screenRecordService.startRecording();
            }
        }
    }

    public interface RecordListener {
        void onStarted();

        void onPaused();

        void onResumed();

        void onError(String msg);

        void onSaved(String path);

        void onStopped();
    }

    /**
     * The request code goes unchanged to startActivityForResult; the caller must match it in
     * onActivityResult and forward the result to handleCaptureResult. When the service reports a
     * ready projection, recording starts without showing the consent screen.
     */
    public static void requestScreenCapture(Activity activity, int REQUEST_RECORD_VIDEO_PERMISSION) {
        if (isRecordSupported()) {
            if (screenRecordService != null && !screenRecordService.isRecording()) {
                if (!screenRecordService.isProjectionReady()) {
                    MediaProjectionManager mediaProjectionManager = (MediaProjectionManager) activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
                    if (mediaProjectionManager != null) {
                        Intent intent = mediaProjectionManager.createScreenCaptureIntent();
                        PackageManager packageManager = activity.getPackageManager();
                        // A null from resolveActivity means no activity can show the consent
                        // screen, so a short toast is shown instead.
                        if (packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                            activity.startActivityForResult(intent, REQUEST_RECORD_VIDEO_PERMISSION);
                        } else {
                            Toast.makeText(activity, R.string.wheel_path_can_not_record, Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    screenRecordService.startRecording();
                }
            }
        } else {
            Toast.makeText(activity, R.string.phone_can_not_support_record, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Launches the same consent screen as requestScreenCapture but without the service or
     * recording checks; MediaProjectionManager exists only from API 21.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public static void requestCapturePermission(Activity activity, int REQUEST_RECORD_VIDEO_PERMISSION) {
        MediaProjectionManager mediaProjectionManager = (MediaProjectionManager) activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        if (mediaProjectionManager != null) {
            Intent intent = mediaProjectionManager.createScreenCaptureIntent();
            PackageManager packageManager = activity.getPackageManager();
            if (packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                activity.startActivityForResult(intent, REQUEST_RECORD_VIDEO_PERMISSION);
            } else {
                Toast.makeText(activity, R.string.wheel_path_can_not_record, Toast.LENGTH_SHORT).show();
            }
        }
    }

    public static void notifySaved(String videoPath) {
        if (listeners.size() > 0) {
            for (RecordListener l : listeners) {
                l.onSaved(videoPath);
            }
        }
    }

    /**
     * Stops only an active recording, passing a fixed message string to the service's
     * stopRecording.
     */
    public static void cancelRecording() {
        if (isRecordSupported()) {
            if (screenRecordService != null && screenRecordService.isRecording()) {
                screenRecordService.stopRecording("录制取消");
            }
        }
    }

    public static boolean isRecording() {
        return recording;
    }

    /**
     * Returns true unconditionally, so every isRecordSupported guard in this class passes.
     */
    public static boolean isRecordSupported() {
        return true;
    }


    public static void setRecording(boolean recording) {
        ScreenRecordManager.recording = recording;
    }

    public static ScreenRecordService getScreenRecordService() {
        return screenRecordService;
    }

    public static void setScreenRecordService(ScreenRecordService screenRecordService) {
        ScreenRecordManager.screenRecordService = screenRecordService;
    }
}
