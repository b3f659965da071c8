/*
 * Syncs GPS track files from a device and splits them into saved ride segments. start reports sync
 * state 1 and fetches the file list. It then empties the download and segment folders and
 * downloads the nodes one by one, from the last index down to 0, while a progress dialog shows
 * speed and percent. After index 0, processGpsFiles reads the files in ascending order and feeds
 * each line to the current line handler, which is chosen by "$V" lines. The handlers write segment
 * files and pass a JSON summary of each qualifying segment to the application. Every terminal path
 * reports state 0 and then runs cleanup.
 */
package com.mibetro.calverel.manager;

import android.content.DialogInterface;
import android.location.Location;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.Toast;

import com.mibetro.calverel.R;
import com.mibetro.calverel.constants.HisiCommands;
import com.mibetro.calverel.interactor.hisicardvapi.GpsFileListRequest;
import com.mibetro.calverel.interactor.hisicardvapi.GpsSyncStateRequest;
import com.mibetro.calverel.model.DBDevice;
import com.mibetro.calverel.model.hisi.HisiGpsFileNode;
import com.mibetro.calverel.model.hisi.HisiGpsFileNodeList;
import com.mibetro.calverel.ui.activity.BaseDeviceActivity;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.map.model.WheelPathPoint;
import com.mibetro.midrive.base.ui.view.ActionDialog;
import com.mibetro.midrive.base.ui.view.HorizontalProgressDialog;
import com.mibetro.midrive.base.utils.DateUtils;
import com.mibetro.midrive.base.utils.FileUtil;
import com.mibetro.midrive.base.utils.LogUtils;
import com.mibetro.midrive.download.DownloadListener;
import com.mibetro.midrive.download.DownloadManager;
import com.mibetro.midrive.download.file.FileNameGenerator2;
import com.google.gson.Gson;
import callback.ResultCallback;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class GpsSyncManager {

    /**
     * Field delimiter for both line formats; String.split takes it as a regex, and a comma matches
     * literally.
     */
    private final String separator = ",";

    /**
     * File list from the device. Downloads walk it from the last index to 0, processing walks it
     * from 0 upward, and both find each file in downloadDir by node name.
     */
    private List<HisiGpsFileNode> nodes = new ArrayList<>();

    private static final String TAG = "t";
    private static final String KEY_START_TIME = "startTime";
    private static final String KEY_END_TIME = "endTime";
    private static final String KEY_AVG_SPEED = "avgSpeed";
    private static final String KEY_MAX_SPEED = "maxSpeed";
    private static final String KEY_USER_ID = "userId";
    private static final String KEY_DURATION = "duration";
    private static final String KEY_DISTANCE = "distance";
    private static final String KEY_PATH = "path";
    private static final String KEY_DEVICE_ID = "deviceId";
    private static final String KEY_CHANNEL = "channel";
    private static final String KEY_MODULE = "module";
    private static final String KEY_DEVICE_TYPE = "deviceType";
    private static final String KEY_UPLOAD = "upload";
    private static final String KEY_PATH_LEVEL = "pathLevel";
    private String deviceId = null;

    private BaseDeviceActivity activity;

    private File downloadDir;
    private File segmentDir;
    private Integer deviceModule;
    private Long deviceChannel;
    private Integer deviceType;
    private long userId;
    /**
     * Created in start only after the device accepts state 1, and shut down by cleanup at the end
     * of each sync.
     */
    private DownloadManager downloader;

    /**
     * volatile so that the double-checked locking in getInstance publishes a fully built instance.
     */
    private volatile static GpsSyncManager instance;

    /**
     * URL of the node being downloaded; showCancelDialog and cleanup use it to address that
     * download.
     */
    private String currentUrl;
    private SyncListener listener;

    /**
     * The legacy parser is the default until a "$V" line selects another; start resets it the same
     * way.
     */
    private GpsSyncManager() {
        lineHandler = new LegacyLineHandler();
    }

    /**
     * Takes longitude before latitude and reorders them for Location.distanceBetween, which writes
     * the distance in metres into result[0].
     */
    private double distanceMeters(double lon1, double lat1, double lon2, double lat2) {
        float[] result = new float[1];
        Location.distanceBetween(lat1, lon1, lat2, lon2, result);
        return Math.abs(result[0]);
    }

    /**
     * Lazily creates the single shared manager; the second null check inside the lock keeps two
     * racing threads from each creating one.
     */
    public static GpsSyncManager getInstance() {
        if (instance == null) {
            synchronized (GpsSyncManager.class) {
                if (instance == null) {
                    instance = new GpsSyncManager();
                }
            }
        }
        return instance;
    }

    /**
     * Saves into downloadDir, so it must run after start has set activity and downloadDir.
     */
    private void createDownloader() {
        downloader = new DownloadManager.Builder(activity)
                .setDirectory(downloadDir)
                .setNameGenerator(new FileNameGenerator2())
                .build();
    }

    /**
     * Receives the outcome of a sync begun with start; each call site checks that a listener is
     * still attached.
     */
    public interface SyncListener {

        void onNoData();

        /* 下载完成并处理完成*/
        void onFinished();

        void onError();
    }

    /**
     * Outcome of a sync-state report; requestSyncState maps any response to onSuccess and any
     * error to onFailure.
     */
    interface SyncCallback {
        void onFailure();

        void onSuccess();
    }

    /**
     * True when the path leaves its start: either nothing was sampled, or at least 20% of the
     * samples lie 500 m or more from the origin. Example: 10 samples with 2 far away gives 2/10 =
     * 0.2, so true; with 1 far it gives 0.1, so false. Both handlers save a segment only when this
     * is true.
     */
    private boolean isPathOutlier(List<WheelPathPoint> pathPoints, Double originalLatitude, Double originalLongitude) {
        if (pathPoints.size() <= 0) return true;
        // A double, so the final ratio is not cut down by integer division.
        double distanceCount = 0;
        for (int i = 0; i < pathPoints.size(); i++) {
            WheelPathPoint pathPoint = pathPoints.get(i);
            double latitude = pathPoint.getWgLat();
            double longitude = pathPoint.getWgLon();
            double distance = distanceMeters(originalLongitude, originalLatitude, longitude, latitude);
            if (distance >= 500d) {
                ++distanceCount;
            }
        }
        return distanceCount / pathPoints.size() >= 0.2;
    }


    /**
     * Created once per sync by showProgressAndDownload; onCancel only dismisses it and keeps the
     * reference, so a retry can show it again.
     */
    HorizontalProgressDialog progressDialog;

    /**
     * Confirm button of the cancel dialog; onProgressCancel is registered as this dialog's cancel
     * listener.
     */
    private void dismissProgress(View v) {
        if (progressDialog != null) {
            progressDialog.cancel();
        }
    }

    ActionDialog cancelDialog;

    /**
     * Stops the current download at once, before the user answers. Cancel restarts the download at
     * index, Confirm ends the sync, and dismissing the dialog also restarts it.
     */
    private void showCancelDialog(final int index) {
        downloader.cancel(currentUrl);
        cancelDialog = new ActionDialog(activity);
        cancelDialog.setMessage(activity.getString(R.string.wheel_path_sure_cancel_synchronize));
        cancelDialog.setLeftButton(activity.getString(R.string.cancel), v -> onRetryClick(index, v));
        cancelDialog.setRightButton(activity.getString(R.string.confirm), v -> dismissProgress(v));
        cancelDialog.setOnCancelListener(dialog -> onRetryCancel(index, dialog));
        cancelDialog.show();
    }

    /**
     * Sends the state as text: 1 when a sync begins and 0 on every way it ends. The Boolean in the
     * response is not examined, so any response counts as success.
     */
    private void requestSyncState(int state, final SyncCallback callback) {
        new GpsSyncStateRequest(activity, new ResultCallback<Boolean>() {
            @Override
            public void onFailure(int code, String message) {
                callback.onFailure();
            }

            @Override
            public void onResponse(Boolean result) {
                callback.onSuccess();
            }
        }).request(String.valueOf(state));
    }

    /**
     * Deletes regular files at every depth below dir but keeps the directories themselves. A null
     * or missing dir, or one that cannot be listed, is left alone.
     */
    private void deleteFilesRecursively(File dir) {
        if (dir != null && dir.exists()) {
            File[] files = dir.listFiles();
            if (files != null && files.length > 0) {
                for (File child : files) {
                    String name = dir.getName();
                    System.out.println(name);
                    if (child.isDirectory()) {
                        deleteFilesRecursively(child);
                    } else {
                        child.delete();
                    }
                }
            }
        }
    }


    /**
     * Last step of every sync path, run after state 0 is reported. It leaves the singleton without
     * dialogs and with a shut-down downloader, so the next start must build a new downloader.
     */
    public void cleanup() {
        if (downloader.isDownloading(currentUrl)) {
            downloader.cancel(currentUrl);
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
        if (cancelDialog != null && cancelDialog.isShowing()) {
            cancelDialog.dismiss();
        }
        cancelDialog = null;
        if (downloader != null) {
            downloader.shutdown();
        }
    }

    /**
     * Drops the activity and listener; later listener calls are guarded by null checks.
     */
    public void detach() {
        this.activity = null;
        this.listener = null;
    }

    /**
     * Needs an activity that can report its device id, and that device must be present in
     * DeviceDatabase. The two folders are allGpsDatas/userId/deviceId/gpsDownloadFiles and
     * allGpsDatas/userId/deviceId/segmentationGpsFiles under the app files directory.
     */
    public void start(BaseDeviceActivity context, SyncListener listener) {
        this.listener = listener;
        activity = context;
        lineHandler = new LegacyLineHandler();
        userId = BaseApplication.fromContext(activity).getUserToken().userID;
        String userIDStr = String.valueOf(BaseApplication.fromContext(activity).getUserToken().userID);
        deviceId = String.valueOf(activity.getDeviceIdOfDevice());
        DBDevice dbDevice = DeviceDatabase.getInstance(activity).getDevice(deviceId);
        deviceModule = dbDevice.getModule();
        deviceChannel = dbDevice.getChannel();
        deviceType = dbDevice.getType();
        downloadDir = buildDir("allGpsDatas", userIDStr, deviceId, "gpsDownloadFiles");
        segmentDir = buildDir("allGpsDatas", userIDStr, deviceId, "segmentationGpsFiles");
        // Without both folders nothing is requested and the listener gets no call.
        if (downloadDir == null || segmentDir == null) {
            Toast.makeText(context, "create file failed", Toast.LENGTH_SHORT).show();
            return;
        }
        // The device must accept state 1 before the file list is requested. If it refuses, only
        // onError is reported, with no state 0 report and no cleanup.
        requestSyncState(1, new SyncCallback() {
            @Override
            public void onSuccess() {
                GpsSyncManager.this.createDownloader();
                new GpsFileListRequest(activity, new ResultCallback<HisiGpsFileNodeList>() {


                    @Override
                    public void onFailure(int code, String message) {
                        if (GpsSyncManager.this.listener != null) {
                            GpsSyncManager.this.listener.onError();
                        }
                        // Ends the sync on the device; cleanup runs whether that report succeeds
                        // or fails.
                        GpsSyncManager.this.requestSyncState(0, new SyncCallback() {
                            @Override
                            public void onSuccess() {
                                GpsSyncManager.this.cleanup();
                            }

                            @Override
                            public void onFailure() {
                                GpsSyncManager.this.cleanup();
                            }
                        });
                    }

                    @Override
                    public void onResponse(HisiGpsFileNodeList fileNodeArrayList) {
                        nodes = fileNodeArrayList.getList();
                        // An empty or missing list is reported as no data, not as an error.
                        if (nodes == null || nodes.size() <= 0) {
                            if (GpsSyncManager.this.listener != null) {
                                GpsSyncManager.this.listener.onNoData();
                            }
                            GpsSyncManager.this.requestSyncState(0, new CleanupCallback(GpsSyncManager.this));
                            return;
                        }
                        // Clears files left by an earlier sync, so only this sync's downloads are
                        // processed and segment files start fresh.
                        deleteFilesRecursively(segmentDir);
                        deleteFilesRecursively(downloadDir);
                        // Starts with the last node; each completed download moves one index down.
                        showProgressAndDownload(nodes.size() - 1);
                    }

                }).request();
            }

            @Override
            public void onFailure() {
                if (GpsSyncManager.this.listener != null) {
                    GpsSyncManager.this.listener.onError();
                }
            }
        });
    }

    /**
     * Starts at the app files directory and creates one level per name with mkdir. Returns null as
     * soon as a level is missing and cannot be made.
     */
    private File buildDir(String... names) {
        File dir = activity.getFilesDir();
        for (String name : names) {
            dir = new File(dir, name);
            if (!dir.exists()) {
                if (!dir.mkdir()) {
                    return null;
                }
            }
        }
        return dir;
    }

    private String buildDownloadUrl(HisiGpsFileNode node) {
        // Host, node path and node name are joined as they are, with no separator added.
        return "http://" + HisiCommands.getDeviceHost() + node.getPath() + node.getName();
    }

    /**
     * Cancelling the progress dialog ends the sync on the device without any listener call.
     */
    private void onProgressCancel(final DialogInterface dialog) {
        requestSyncState(0, new CleanupCallback(this));
    }

    /**
     * Baseline for the speed readout; a lastBytes of -1 means no progress has been seen yet for
     * the current node.
     */
    private long lastBytes;
    private long lastProgressTime;

    /**
     * Cancel button of the cancel dialog: shows the kept progress dialog again and restarts the
     * same node from the start.
     */
    private void onRetryClick(final int index, View view) {
        if (progressDialog != null) {
            progressDialog.show();
        }
        downloadNode(index);
    }

    /**
     * Downloads the node at index. Once index drops below 0, it processes all downloaded files
     * synchronously within this call and then ends the sync.
     */
    private void downloadNode(final int index) {
        lastBytes = -1;
        lastProgressTime = System.currentTimeMillis();
        if (index < 0) {
            // Reached only after every node down to index 0 has completed.
            processGpsFiles(0);
            requestSyncState(0, new SyncCallback() {
                @Override
                public void onSuccess() {
                    GpsSyncManager.this.cleanup();
                }

                @Override
                public void onFailure() {
                    GpsSyncManager.this.cleanup();
                }
            });
            return;
        }
        HisiGpsFileNode node = nodes.get(index);
        String url = buildDownloadUrl(node);
        currentUrl = url;
        downloader.download(url, null, new DownloadListener() {
            @Override
            public void onProgress(long total, long sofar) {
                // Long arithmetic: 50 of 200 bytes gives 100*50/200 = 25.
                int percent = (int) (100 * sofar / total);
                long speed = 0;
                // The first callback only records a baseline. Later callbacks compute a speed only
                // when more than 300 ms have passed; otherwise speed stays 0 and only the percent
                // is shown. Example: 150000 new bytes over 500 ms gives 1000*150000/500 = 300000
                // B/s.
                if (lastBytes < 0) {
                    lastBytes = sofar;
                    lastProgressTime = System.currentTimeMillis();
                } else if (System.currentTimeMillis() - lastProgressTime > 300) {
                    long timeSpent = System.currentTimeMillis() - lastProgressTime;
                    long progressGap = sofar - lastBytes;
                    // A byte count lower than before is treated as no progress, so the speed is
                    // never negative.
                    if (progressGap < 0) {
                        progressGap = 0;
                    }
                    speed = 1000 * progressGap / timeSpent;
                    lastBytes = sofar;
                    lastProgressTime = System.currentTimeMillis();
                }
                if (speed > 0 && progressDialog != null) {
                    progressDialog.setPercentAndProgress(FileUtil.formatSize(speed, "B", 1) + "/s", percent);
                } else if (progressDialog != null) {
                    progressDialog.setProgress(percent);
                }
            }

            @Override
            public void onComplete(File outFile) {
                // The next node goes through showProgressAndDownload, which reuses the existing
                // dialog.
                showProgressAndDownload(index - 1);
            }

            @Override
            public void onError() {
                // A failure on one node ends the whole sync; the remaining nodes are neither
                // downloaded nor processed.
                progressDialog.dismiss();
                progressDialog = null;
                if (GpsSyncManager.this.listener != null) {
                    listener.onError();
                }
                GpsSyncManager.this.requestSyncState(0, new CleanupCallback(GpsSyncManager.this));
            }

            @Override
            public void onStart() {

            }

            @Override
            public void onCancel() {
                // Fires when showCancelDialog cancels the download; the dialog is hidden but kept,
                // so a retry can reopen it.
                progressDialog.dismiss();
            }

            @Override
            public void onPause() {

            }

            @Override
            public void onResume() {

            }
        }, true);
    }

    /**
     * Current parser. It is chosen by "$V" lines and kept across files, so a file without a
     * version line is parsed by whatever the previous file left here.
     */
    private MessageCallback lineHandler;

    /**
     * Dismissing the cancel dialog without pressing a button acts like its Cancel button and
     * resumes the same node.
     */
    private void onRetryCancel(final int index, DialogInterface dialog) {
        if (progressDialog != null) {
            progressDialog.show();
        }
        downloadNode(index);
    }

    /**
     * Builds the progress dialog only on the first call of a sync; later calls just start the next
     * download.
     */
    private void showProgressAndDownload(final int index) {
        if (index >= 0) {
            if (progressDialog == null) {
                progressDialog = new HorizontalProgressDialog(activity);
                progressDialog.setMessage(activity.getString(R.string.wheel_path_synchronizing));
                progressDialog.setPercentAndProgress("0 MB/s", 0);
                progressDialog.setOnCancelListener(this::onProgressCancel);
                progressDialog.setOnCloseListener(() -> showCancelDialog(index));
                progressDialog.show();
            }
        }
        downloadNode(index);
    }

    /**
     * Log tag used by the version 02 handler.
     */
    static String getTag() {
        return TAG;
    }

    /**
     * Adds the default time zone's raw offset only, so daylight saving is not applied.
     */
    private long toLocalTime(long origin) {
        long t = origin;
        t += TimeZone.getDefault().getRawOffset();
        return t;
    }

    /**
     * Handles nodes from index upward with one recursive call per file, so the call depth grows
     * with the node count. Past the last node it reports onFinished. If the dialog still exists,
     * it first dismisses the dialog and deletes the download folder.
     */
    private void processGpsFiles(final int index) {
        if (index >= nodes.size()) {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
                FileUtil.deleteFileByPath(downloadDir.getPath());
            }
            if (listener != null) {
                listener.onFinished();
            }
            return;
        }

        HisiGpsFileNode node = nodes.get(index);
        File path = new File(downloadDir, node.getName());
        BufferedReader reader = null;
        try {
            // If the file cannot be opened, reader stays null, the loop is skipped, and the
            // handler is still closed for this file.
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(path)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        while (reader != null) {
            String line = null;
            try {
                line = reader.readLine();
                if (line == null) {
                    break;
                }
            } catch (Exception e) {
                e.printStackTrace();
                break;
            }
            // Version lines pick the parser; "$V02".substring(2) gives "02", which switches to
            // VersionTwoLineHandler and closes any other handler first. Any other version closes
            // the handler and sets it to null, so lines are ignored until a later "$V02".
            if (line.startsWith("$V")) {
                String version = line.substring(2);
                switch (version) {
                    case "02":
                        if (lineHandler == null) {
                            lineHandler = new VersionTwoLineHandler();
                        } else if (!(lineHandler instanceof VersionTwoLineHandler)) {
                            lineHandler.onClosed();
                            lineHandler = new VersionTwoLineHandler();
                        }
                        break;
                    default:
                        if (lineHandler != null) {
                            lineHandler.onClosed();
                            lineHandler = null;
                        }
                        break;
                }
            }
            // A "$V02" line also reaches the new handler, which stores it as the header.
            if (lineHandler != null) {
                lineHandler.onMessage(line);
            }
        }
        // Closing after each file saves that file's last segment.
        if (lineHandler != null) {
            lineHandler.onClosed();
        }

        try {
            if (reader != null) {
                reader.close();
            }
            // With writer reset to null, lines of the next file are written only after that file
            // opens a segment of its own.
            if (writer != null) {
                writer.close();
                writer = null;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        processGpsFiles(index + 1);
    }


    /**
     * Segment output shared by both handlers; opening a new segment closes the old writer and
     * replaces it.
     */
    BufferedWriter writer = null;


    /**
     * 最初的版本
     */
    class LegacyLineHandler implements MessageCallback {
        /**
         * Parses field 0 for start and lastTimeString for end; Locale.ENGLISH keeps parsing
         * independent of the device locale.
         */
        DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);


        /**
         * Handles only 8-field lines. A line whose field 6 is "1" closes the current segment and
         * opens a new file named after that line's time.
         */
        @Override
        public void onMessage(String line) {
            String[] ss = line.split(separator);
            if (ss.length != 8) {
                return;
            }
            // Counts each well-formed line; each 100th line with status A is sampled into
            // pathPoints for the outlier test.
            ++pointCount;
            //ss[0] 时间 yyyy-MM-dd HH:mm:ss
            //ss[2] A：定位成功  V：定位失败
            //ss[3] 时速 km/h
            //ss[4] 纬度
            //ss[5] 经度
            //ss[6] 是否要分段 1 分段
            String save = ss[6];
            String timeString = ss[0];
            // The date before index 10 and the time from index 11 lose their dashes and colons,
            // which joins them into a 14-digit yyyyMMddHHmmss stamp for the file name.
            String yearMonthDay = timeString.substring(0, 10);
            String hourMinSecond = timeString.substring(11).replace(":", "");
            String yyMMddHHmmss = yearMonthDay.replace("-", "") + hourMinSecond;
            // Keeps the text before the first "k", so a value such as "35km/h" parses as 35.0.
            double speed = Double.parseDouble(ss[3].split("k")[0]);
            lat = Double.parseDouble(ss[4]);
            lon = Double.parseDouble(ss[5]);
            status = ss[2];
            if (pointCount % 100 == 0 && "A".equals(status)) {
                pathPoints.add(new WheelPathPoint.Builder(lat, lon).setSpeed((float) speed).build());
            }
            if ("1".equals(save)) {
                // Closing first saves the previous segment with its old counters, before they are
                // reset below.
                onClosed();
                //这一秒才开始记录
                if (start == 0) {
                    try {
                        Date date = sdf.parse(timeString);
                        if (date != null) {
                            start = date.getTime();
                        }

                    } catch (ParseException e) {
                        e.printStackTrace();
                        try {
                            Date date = sdf.parse(timeString.substring(timeString.length() - 19));
                            if (date != null) {
                                start = date.getTime();
                            }
                        } catch (ParseException pe) {
                            pe.printStackTrace();
                        }
                    }
                }

                fileName = "/GpsInfo" + yyMMddHHmmss + ".txt";
                distance = 0;
                lastLon = 0;
                lastLat = 0;
                lastTimeString = "";
                pointCount = 0;
                maxSpeed = 0;
                pathPoints.clear();
                prevStatus = null;
                // fileName starts with "/", which File resolves as a child of segmentDir.
                File outFile = new File(segmentDir, fileName);
                try {
                    if (writer != null) {
                        writer.close();
                    }
                    writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(outFile)));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // Lines that arrive before a segment start has opened a writer are neither written nor
            // counted in the statistics.
            if (writer != null) {
                try {
                    writer.write(line);
                    writer.newLine();
                    writer.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                //V 定位失败无需计算
                if ("V".equals(status)) {
                    return;
                }

                // The segment's first point becomes the outlier-test origin, but only when its
                // status is A.
                if ("1".equals(save)) {
                    pointCount = 0;
                    originalLatitude = lat;
                    originalLongitude = lon;
                }

                if (speed > 0) {
                    maxSpeed = Math.max(maxSpeed, speed);
                }

                // Distance grows only between two consecutive A points, in metres.
                if ("A".equals(prevStatus)) {
                    distance += distanceMeters(lastLon, lastLat, lon, lat);
                }
                lastLat = lat;
                lastLon = lon;
                prevStatus = status;
                lastTimeString = timeString;
            }

        }

        @Override
        public void onClosed() {
            // A segment is saved only if it moved away from its origin, has a last time, covers at
            // least 1000 m and reached a maxSpeed of at least 10.
            boolean outlier = isPathOutlier(pathPoints, originalLatitude, originalLongitude);
            if (outlier && !TextUtils.isEmpty(lastTimeString) && start != end && distance >= 1000 && maxSpeed >= 10) {//大于等于1公里
                // checkDeviceStatus returns whether this start was uploaded and its stored end
                // time. The segment is saved unless it was uploaded and the stored end equals the
                // end field, which at this point still holds the previously saved segment's end.
                Pair<Boolean, Long> pair = BaseApplication.fromContext(activity).checkDeviceStatus(userId, deviceId, start);
                Boolean isUpload = pair.first;
                Long endTime = pair.second;
                if (isUpload == null || endTime == null || !isUpload || endTime != end) {
                    try {
                        Date date = sdf.parse(lastTimeString);
                        end = date.getTime();
                        duration = DateUtils.formatDuration(start, end);

                        avg = distance / DateUtils.hoursBetween(start, end);


                        saveSegment(start, avg, distance, maxSpeed, fileName, end, duration, deviceModule, deviceChannel, deviceType, Boolean.FALSE, header);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            }

            // Distance, speed and samples are not reset here; onMessage resets them when the next
            // segment opens.
            originalLatitude = 0;
            originalLongitude = 0;
            start = 0;
            lastTimeString = "";
        }
    }

    /**
     * $V02 版本的处理器
     */
    class VersionTwoLineHandler implements MessageCallback {
        //这里是时区时间+8
        int timeOffsetMs = 28800000;

        /**
         * Reads field 0 as seconds, field 1 as status, fields 2 and 3 as latitude and longitude,
         * and field 5 as speed. A header line closes the current segment and marks that the next A
         * line opens a new file. Non-A lines are copied to the open file without affecting the
         * statistics.
         */
        @Override
        public void onMessage(String line) {
            // Uses contains rather than startsWith, so any line holding "$V" counts as a header.
            if (line.contains("$V")) {
                headerPending = true;
                header = line;
                onClosed();
                return;
            }
            String[] ss = line.split(separator);
            if (ss.length < 2) {
                return;
            }
            // Non-A lines need only two fields; they are written raw and then skipped.
            status = ss[1];
            if (!"A".equals(status)) {
                if (writer != null) {
                    try {
                        writer.write(line);
                        writer.newLine();
                        writer.flush();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                return;
            }
            if (ss.length < 6) {
                return;
            }
            lat = Double.parseDouble(ss[2]);
            lon = Double.parseDouble(ss[3]);
            // Field 5 is divided by 100 and multiplied by 3.6, so "1000" gives 10 * 3.6 = 36.0.
            double speed = (Double.parseDouble(ss[5]) / 100) * 3.6;
            if ("A".equals(status)) {
                // start holds the latest A point's time in ms plus timeOffsetMs; onClosed takes
                // the first and last entries of timestamps as the segment's bounds.
                start = Long.parseLong(ss[0]) * 1000 + timeOffsetMs;
                timestamps.add(start);
                ++pointCount;
            }
            if (pointCount % 100 == 0 && "A".equals(status)) {
                pathPoints.add(new WheelPathPoint.Builder(lat, lon).setSpeed((float) speed).build());
            }
            // The first A line after a header opens the file, named by its seconds value, and
            // writes the header first. This point becomes the origin, and pointCount restarts at
            // 0.
            if (headerPending) {
                headerPending = false;
                pointCount = 0;
                if (status.equals("A")) {
                    originalLatitude = lat;
                    originalLongitude = lon;
                }
                fileName = "/GpsInfo" + start / 1000 + ".txt";
                File outFile = new File(segmentDir, fileName);
                try {
                    if (writer != null) {
                        writer.close();
                    }
                    writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(outFile)));
                    writer.write(header);
                    writer.newLine();
                    writer.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (writer != null) {
                try {
                    writer.write(line);
                    writer.newLine();
                    writer.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (!"A".equals(status)) {
                return;
            }

            if (speed > 0) {
                maxSpeed = Math.max(maxSpeed, speed);
            }

            // Distance grows only between two consecutive A points, in metres.
            if ("A".equals(prevStatus)) {
                distance += distanceMeters(lastLon, lastLat, lon, lat);
            }

            lastLat = lat;
            lastLon = lon;
            prevStatus = status;
        }

        /**
         * Runs for each header line, when the handler is switched and at the end of each file. It
         * saves only when an origin was set, the path left it, the distance is at least 1000 m and
         * maxSpeed is at least 10. If this start was already uploaded, it deletes the segment file
         * instead of saving.
         */
        @Override
        public void onClosed() {
            //TODO: decide a single point means what?
            if (originalLatitude != 0 && originalLongitude != 0) {
                boolean outlier = isPathOutlier(pathPoints, originalLatitude, originalLongitude);
                if (outlier && distance >= 1000 && maxSpeed >= 10) {
                    // With a single timestamp, start and end are the same instant.
                    if (timestamps.size() == 1) {
                        start = lastTimestamp = timestamps.get(0);
                        LogUtils.e(getTag(), "wirteToGpsRecordFile1: " + start + "    " + lastTimestamp);
                    } else if (timestamps.size() > 1) {
                        start = timestamps.get(0);
                        lastTimestamp = timestamps.get(timestamps.size() - 1);
                        LogUtils.e(getTag(), "wirteToGpsRecordFile2: " + start + "    " + lastTimestamp);
                    } else {
                        //如果时间置空了,那么就可以提前return了,这不应该发生啊!
                        LogUtils.e(getTag(), "wirteToGpsRecordFile:   continue");
                        return;
                    }
                    LogUtils.e(getTag(), "wirteToGpsRecordFile: " + start + "    " + lastTimestamp);
                    duration = DateUtils.formatDuration(start, lastTimestamp);

                    // The average is the distance in metres divided by DateUtils.hoursBetween of
                    // the two bounds.
                    avg = distance / DateUtils.hoursBetween(start, lastTimestamp);

                    Pair<Boolean, Long> pair = BaseApplication.fromContext(activity).checkDeviceStatus(userId, deviceId, start);
                    Boolean isUpload = pair.first;
                    if (isUpload != null && isUpload) {
                        LogUtils.e("sss", "===> : 本地数据库有 " + new File(segmentDir, fileName).getPath() + "  记录,故删除");
                        FileUtil.deleteFileByPath(new File(segmentDir, fileName).getPath());
                    } else {
                        saveSegment(start, avg, distance, maxSpeed, fileName, lastTimestamp, duration, deviceModule, deviceChannel, deviceType, Boolean.FALSE, header);
                    }
                }
            }
            // Resets the per-segment counters so the next header begins from zero.
            pathPoints.clear();
            timestamps.clear();
            distance = 0;
            maxSpeed = 0;
            lastLon = 0;
            lastLat = 0;
            pointCount = 0;
            lastTimeString = "";
            originalLatitude = 0;
            originalLongitude = 0;
            prevStatus = null;
        }
    }

    /**
     * Packs a segment summary into a JSON object with Gson and hands it to the application. userId
     * and deviceId come from the manager's fields, not from parameters, and the path is segmentDir
     * joined with fileName. Both callers pass upload as false.
     */
    private void saveSegment(long start, double avg, double distance, double maxSpeed, String fileName, Long endTime, String duration, Integer deviceModule, Long deviceChannel, Integer deviceType, Boolean upload, String header) {
        Map<String, Object> map = new HashMap<>();
        map.put(KEY_START_TIME, start);
        map.put(KEY_AVG_SPEED, avg);
        map.put(KEY_MAX_SPEED, maxSpeed);
        map.put(KEY_END_TIME, endTime);
        map.put(KEY_USER_ID, userId);
        map.put(KEY_DURATION, duration);
        map.put(KEY_DISTANCE, distance);
        File segmentFile = new File(segmentDir, fileName);
        map.put(KEY_PATH, segmentFile.getPath());
        map.put(KEY_DEVICE_ID, deviceId);
        map.put(KEY_CHANNEL, deviceChannel);
        map.put(KEY_MODULE, deviceModule);
        map.put(KEY_DEVICE_TYPE, deviceType);
        map.put(KEY_UPLOAD, upload);
        map.put(KEY_PATH_LEVEL, header);//原始文件相关信息头
        BaseApplication.fromContext(activity).onTokenRefreshed(new Gson().toJson(map));
    }

    /**
     * Parse state shared by both handlers and kept across files; each handler resets parts of it
     * when a segment closes or opens.
     */
    private long start = 0;
    private long end = 0;
    private String lastTimeString = null;
    private double avg = 0;
    private double maxSpeed = 0;
    private double distance = 0;
    private String status = null;
    /**
     * Status of the previous counted point; distance is added only when it and the current status
     * are both A.
     */
    private String prevStatus = null;
    private double lastLat = 0;
    private double lastLon = 0;
    private double lat = 0;
    private double lon = 0;
    //起点经纬度
    private double originalLatitude = 0;
    private double originalLongitude = 0;
    //判断点数
    private int pointCount = 0;
    /**
     * Each 100th A point, used as input to isPathOutlier.
     */
    private List<WheelPathPoint> pathPoints = new ArrayList<>();
    /**
     * Times of all A points in the current version 02 segment.
     */
    private List<Long> timestamps = new ArrayList<>();
    private String fileName = null;
    /**
     * Set by a version 02 header line and cleared by the next A line, which opens the segment
     * file.
     */
    private boolean headerPending = false;
    /**
     * End time of the version 02 segment being saved.
     */
    private Long lastTimestamp = null;
    /**
     * Last version 02 header line. It is written at the top of each segment file and saved under
     * pathLevel; legacy segments pass whatever it holds at that moment.
     */
    private String header = "";
    private String duration = null;
}
