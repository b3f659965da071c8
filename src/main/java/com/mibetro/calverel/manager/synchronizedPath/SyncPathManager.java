/*
 * Chains asynchronous steps through nested callbacks: a sync-state request, a file-list request,
 * then one GpsFileTask per listed file, whose downloads run together as one merged Completable. A
 * run ends through finishSync once every task has parsed its file, or through completeSync on the
 * first download or parse error; both check idle first, so only the first ending takes effect, and
 * both drop the tasks. pauseSync and resumeSync stop and restart the downloads while keeping the
 * tasks, and a result reached in between waits in pendingAction. Each device request picks one of
 * two command sets by whether the model type code of deviceKey is 1.
 */
package com.mibetro.calverel.manager.synchronizedPath;

import com.mibetro.calverel.constants.ApiUrls;
import com.mibetro.calverel.constants.HisiCommands;
import com.mibetro.calverel.gpsfile.GpsFileParser;
import com.mibetro.calverel.gpsfile.GpsParseListener;
import com.mibetro.calverel.interactor.cardvapi.ArgNonNullCommand;
import com.mibetro.calverel.interactor.cardvapi.CardGpsFileListRequest;
import com.mibetro.calverel.interactor.hisicardvapi.GpsFileListRequest;
import com.mibetro.calverel.interactor.hisicardvapi.GpsSyncStateRequest;
import com.mibetro.calverel.manager.DeviceDatabase;
import com.mibetro.calverel.model.DBDevice;
import com.mibetro.calverel.model.hisi.HisiGpsFileNode;
import com.mibetro.calverel.model.hisi.HisiGpsFileNodeList;
import com.mibetro.calverel.utils.CalveRelUtils;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.utils.LogUtils;
import com.mibetro.midrive.download.DownloadListener;
import com.mibetro.midrive.download.DownloadManager;
import com.mibetro.midrive.download.file.FileNameGenerator2;

import io.reactivex.Completable;
import io.reactivex.CompletableEmitter;
import io.reactivex.CompletableOnSubscribe;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import functions.Consumer;
import callback.ResultCallback;

/**
 * Runs one GPS sync with a calverel. It puts the device in sync state, lists its GPS files,
 * downloads and parses each one into segmentDir, then restores the device state. Results go to the
 * SyncCallback passed to startSync, and idle is true whenever no sync is running.
 */
public class SyncPathManager {

    private static final String TAG = "SyncPathManager";
    /**
     * Directory names under the app files dir; every sync directory sits below ALL_GPS_DIR.
     */
    private static String ALL_GPS_DIR = "allGpsDatas";
    private static String DOWNLOAD_DIR = "gpsDownloadFiles";
    private static String SEGMENT_DIR = "segmentationGpsFiles";
    private static String TEMP_DIR = "tempFiles";

    private String deviceKey;
    private String deviceSn;
    private long deviceId;
    private File tempDir;
    private File downloadDir;
    private File segmentDir;
    private DownloadManager downloader;
    /**
     * Set false by startSync and back to true by stopAllTasks or a preparation failure; each
     * asynchronous callback checks it to drop results from a run that has ended.
     */
    private boolean idle = true;
    /**
     * One task per listed file in the current run; null between runs.
     */
    private List<GpsFileTask> syncItems;
    private SyncCallback callback;
    /**
     * Subscription to the merged downloads; disposed by pauseSync and stopAllTasks.
     */
    private Disposable disposable;
    private boolean paused;
    /**
     * Result reached while paused; resumeSync delivers it, cancelSync and startSync drop it.
     */
    private Runnable pendingAction;

    private class GpsFileTask {
        /**
         * lastBytes of -1 means no speed sample has been taken yet for the current download.
         */
        long lastBytes;
        long lastTime;

        String url;
        /**
         * Both flags are set only by the parser's result; hasChange feeds the success or
         * no-new-data choice.
         */
        boolean hasChange;
        boolean done;
        GpsFileParser parser;

        GpsFileTask(String url) {
            this.url = url;
        }

        private void parseGpsFile(File gpsFile) {
            // Needs a DeviceDatabase row for deviceSn to supply the device type, module and
            // channel.
            DBDevice device = DeviceDatabase.getInstance(BaseApplication.getAppContext()).getDevice(deviceSn);
            parser = new GpsFileParser(deviceId, deviceSn, device.getType(), device.getModule(), device.getChannel(), gpsFile.getAbsolutePath(), segmentDir.getAbsolutePath(), tempDir.getAbsolutePath());

            // Only devices with model type code 1 get an explicit parser timeout.
            if (CalveRelUtils.getModelTypeCode(deviceKey) == 1) {
                parser.setTimeout(28800000);
            }

            parser.setListener(new GpsParseListener() {
                @Override
                public void onResult(boolean hasNewFiles) {
                    // done is set before checkAllFilesReady so this task counts as finished.
                    done = true;
                    hasChange = hasNewFiles;
                    checkAllFilesReady();
                }

                @Override
                public void onError() {
                    // A parse error fails the whole run, not just this file.
                    completeSync();
                }
            });
        }

        /**
         * Cancels any parser still running for a task being discarded, so it cannot report into a
         * later run.
         */
        void reset() {
            done = false;
            if (parser != null) {
                parser.cancel();
                parser = null;
            }
        }

        Completable createDownloadObservable() {
            return Completable.create(new CompletableOnSubscribe() {
                @Override
                public void subscribe(final CompletableEmitter emitter) throws Exception {
                    // A file already in the download cache is not fetched again; this matters
                    // after resumeSync, which runs this observable again for the same tasks.
                    File file = downloader.getCacheFile(url);
                    if (file.exists()) {
                        if (emitter.isDisposed()) {
                            return;
                        }

                        // 文件已经存在
                        emitter.onComplete();
                        // Parses only if the task is neither done nor already parsing, so a
                        // resumed run does not parse a file twice.
                        if (!done && parser == null) {
                            parseGpsFile(file);
                        }

                    } else {
                        // 文件不存在，需要下载

                        lastBytes = -1;
                        // Restarts speed sampling for this download.
                        lastTime = System.currentTimeMillis();
                        downloader.download(url, null, new DownloadListener() {
                            @Override
                            public void onProgress(long totalBytes, long currentBytes) {
                                if (emitter.isDisposed()) {
                                    return;
                                }

                                // Percent of the file, e.g. 512 of 2048 bytes gives 25.
                                int progress = (int) (100 * currentBytes / totalBytes);
                                long speed = 0;
                                // The first callback only records a baseline, so it reports speed
                                // 0.
                                if (lastBytes < 0) {
                                    lastBytes = currentBytes;
                                    lastTime = System.currentTimeMillis();
                                } else {
                                    // Speed is sampled at most every 300 ms, in bytes per second:
                                    // 150000 new bytes over 500 ms gives 1000 * 150000 / 500 =
                                    // 300000. A negative byte delta counts as 0.
                                    if (System.currentTimeMillis() - lastTime > 300) {
                                        long timeInterval = (System.currentTimeMillis() - lastTime);
                                        long bytesInterval = currentBytes - lastBytes;
                                        bytesInterval = bytesInterval < 0 ? 0 : bytesInterval;
                                        speed = 1000 * bytesInterval / timeInterval;
                                        lastBytes = currentBytes;
                                        lastTime = System.currentTimeMillis();
                                    }
                                }

                                // Both branches report, speed 0 between samples; nothing is
                                // forwarded once the run has ended.
                                if (speed > 0) {
                                    if (callback != null && !idle) {
                                        callback.onProgress(progress, speed);
                                    }
                                } else {
                                    if (callback != null && !idle) {
                                        callback.onProgress(progress, 0);
                                    }
                                }
                            }

                            @Override
                            public void onError() {
                                if (emitter.isDisposed()) {
                                    return;
                                }

                                // completeSync then disposes the merge through stopAllTasks, so
                                // the other downloads' emitters see isDisposed and stay silent.
                                emitter.onError(new Exception("Download error"));
                                completeSync();
                            }

                            @Override
                            public void onStart() {

                            }

                            @Override
                            public void onCancel() {
                                if (emitter.isDisposed()) {
                                    return;
                                }

                                // A cancelled or paused download completes without parsing, so the
                                // task stays not done and the run cannot finish until the file is
                                // fetched again after resume.
                                emitter.onComplete();
                            }

                            @Override
                            public void onStorageUnavailable() {
                                if (emitter.isDisposed()) {
                                    return;
                                }

                                emitter.onError(new Exception("Download Storage Unavailable"));
                                completeSync();
                            }

                            @Override
                            public void onComplete(File downloadFile) {
                                if (emitter.isDisposed()) {
                                    return;
                                }

                                // The emitter completes before parsing starts; the run's end
                                // depends on the parse result, not on the merge.
                                emitter.onComplete();
                                parseGpsFile(downloadFile);
                            }

                            @Override
                            public void onPause() {
                                if (emitter.isDisposed()) {
                                    return;
                                }

                                emitter.onComplete();
                            }
                        }, true);
                    }
                }
            });
        }
    }

    public SyncPathManager(String deviceKey, String deviceSn, long deviceId) {
        this.deviceKey = deviceKey;
        this.deviceSn = deviceSn;
        this.deviceId = deviceId;
        // tempDir and downloadDir are shared by every device, while segmentDir is kept per device
        // id and serial. createSyncDirs returns null for a path it could not create.
        tempDir = createSyncDirs(ALL_GPS_DIR, TEMP_DIR);
        downloadDir = createSyncDirs(ALL_GPS_DIR, DOWNLOAD_DIR);
        segmentDir = createSyncDirs(ALL_GPS_DIR, String.valueOf(deviceId), deviceSn, SEGMENT_DIR);
        downloader = new DownloadManager.Builder(BaseApplication.getAppContext())
                .setDirectory(downloadDir)
                .setNameGenerator(new FileNameGenerator2())
                .build();
    }

    /**
     * ANDs every done flag and ORs every hasChange flag: with three tasks done and one of them
     * changed, finishSync(true) runs; if any task is not done, nothing happens.
     */
    private void checkAllFilesReady() {
        boolean allDone = true;
        boolean hasChange = false;
        if (syncItems != null) {
            for (GpsFileTask item : syncItems) {
                allDone &= item.done;
                hasChange |= item.hasChange;
            }
        }
        if (allDone) {
            finishSync(hasChange);
        }
    }

    private void notifyCompleted() {
        // Reports failure; used as the pending action when completeSync runs while paused.
        callback.onFail();
    }

    /**
     * Reports the held result for finishSync when it ran while paused.
     */
    private void notifySyncResult(boolean hasChange) {
        if (hasChange) {
            callback.onSuccess();
        } else {
            callback.onNoNewData();
        }
    }

    /**
     * A failed request reaches cb as (false, null); exceptions thrown by cb are printed and go no
     * further.
     */
    private void fetchGpsFileList(functions.ResultCallback<Boolean, List<HisiGpsFileNode>> cb) {
        ResultCallback<HisiGpsFileNodeList> listener = new ResultCallback<HisiGpsFileNodeList>() {
            @Override
            public void onResponse(HisiGpsFileNodeList response) {
                try {
                    cb.accept(true, response.getList());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(int errorCode, String msg) {
                try {
                    cb.accept(false, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        if (CalveRelUtils.getModelTypeCode(deviceKey) == 1) {
            new GpsFileListRequest(BaseApplication.getAppContext(), listener).request();
        } else {
            new CardGpsFileListRequest(BaseApplication.getAppContext(), listener).loadFileList();
        }
    }

    /**
     * Sends "1" or "Stop" depending on the model type; a request error is passed on as false,
     * which startSync treats as a refusal.
     */
    private void queryDeviceSyncState(Consumer<Boolean> cb) {
        ResultCallback<Boolean> listener = new ResultCallback<Boolean>() {
            @Override
            public void onResponse(Boolean response) {
                try {
                    cb.accept(response);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(int code, String message) {
                try {
                    cb.accept(false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        if (CalveRelUtils.getModelTypeCode(deviceKey) == 1) {
            new GpsSyncStateRequest(BaseApplication.getAppContext(), listener).request("1");
        } else {
            new ArgNonNullCommand(BaseApplication.getAppContext(), listener).send("Stop");
        }
    }

    private void stopAllTasks() {
        // idle goes true first so callbacks racing with the teardown drop their results; then the
        // merge is disposed, the downloader shut down, parsers cancelled and the tasks dropped.
        idle = true;

        if (disposable != null) {
            disposable.dispose();
            disposable = null;
        }

        downloader.shutdown();

        if (syncItems != null) {
            for (GpsFileTask item : syncItems) {
                item.reset();
            }
            syncItems = null;
        }
    }

    private void completeSync() {
        // Failure ending; returns at once if the run already ended, so a second error is not
        // reported.
        if (idle) {
            return;
        }
        stopAllTasks();

        // 告诉记录仪同步已经停止
        sendSyncCommand();

        // While paused, the failure is held until resumeSync.
        if (paused) {
            pendingAction = this::notifyCompleted;
        } else {
            callback.onFail();
        }
    }

    private void finishSync(boolean hasChange) {
        // Success ending, with the same idle guard and pause handling as completeSync.
        if (idle) {
            return;
        }

        stopAllTasks();

        // 告诉记录仪同步已经停止
        sendSyncCommand();

        if (paused) {
            pendingAction = () -> notifySyncResult(hasChange);
        } else {
            if (hasChange) {
                callback.onSuccess();
            } else {
                callback.onNoNewData();
            }
        }
    }

    /**
     * Sends "0" or "Start", the counterpart of the request sent by queryDeviceSyncState; its
     * responses are ignored.
     */
    private void sendSyncCommand() {
        ResultCallback<Boolean> listener = new ResultCallback<Boolean>() {
            @Override
            public void onResponse(Boolean response) {
            }

            @Override
            public void onError(int code, String message) {
            }
        };

        if (CalveRelUtils.getModelTypeCode(deviceKey) == 1) {
            new GpsSyncStateRequest(BaseApplication.getAppContext(), listener)
                    .request("0");
        } else {
            new ArgNonNullCommand(BaseApplication.getAppContext(), listener)
                    .send("Start");
        }
    }

    /**
     * Builds one observable per task; an empty file list ends the run at once with
     * finishSync(false), which reports no new data.
     */
    private void downloadFiles() {
        List<Completable> list = new ArrayList<>();
        if (syncItems != null && syncItems.size() > 0) {
            for (GpsFileTask item : syncItems) {
                list.add(item.createDownloadObservable());
            }
        }
        if (list.size() > 0) {
            // The merge completes when every download has completed and fails on the first error;
            // its outcome is only logged.
            disposable = Completable.merge(list).subscribe(
                    () -> LogUtils.info(TAG, "download success"),
                    throwable -> LogUtils.error(TAG, "download fail", throwable)
            );
        } else {
            finishSync(false);
        }
    }

    /**
     * Builds each level in turn, e.g. deviceId 42 gives
     * filesDir/allGpsDatas/42/<deviceSn>/segmentationGpsFiles, and returns null as soon as a level
     * cannot be created.
     */
    private File createSyncDirs(String... args) {
        File dir = BaseApplication.getAppContext().getFilesDir();
        for (String arg : args) {
            dir = new File(dir, arg);
            if (!dir.exists() && !dir.mkdir()) {
                return null;
            }
        }
        return dir;
    }

    private String buildFileUrl(HisiGpsFileNode file) {
        StringBuilder sb = new StringBuilder();
        sb.append("http://");
        if (CalveRelUtils.getModelTypeCode(deviceKey) == 1) {
            sb.append(HisiCommands.getIpAddress());
        } else {
            sb.append(ApiUrls.getHost(BaseApplication.getAppContext()));
        }
        sb.append(file.getPath()).append(file.getName());
        return sb.toString();
    }

    /**
     * Deletes files at every depth but keeps the directories, including the one passed in, so
     * tempDir and downloadDir stay usable.
     */
    private void deleteRecursively(File file) {
        if (file != null && file.exists()) {
            File[] subs = file.listFiles();
            if (subs != null && subs.length > 0) {
                for (File f : subs) {
                    if (f.isDirectory()) {
                        deleteRecursively(f);
                    } else {
                        f.delete();
                    }
                }
            }
        }
    }

    public void startSync(SyncCallback cb) {
        // Reset before any work so nothing pending from an earlier run reaches the new callback.
        idle = false;
        paused = false;
        pendingAction = null;
        callback = cb;

        // 清理旧数据
        Completable.create(new CompletableOnSubscribe() {
            @Override
            public void subscribe(CompletableEmitter emitter) throws Exception {
                deleteRecursively(tempDir);
                deleteRecursively(downloadDir);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io()).subscribe();

        // onPrepare is called synchronously, before any device request is sent.
        callback.onPrepare();
        queryDeviceSyncState(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean enable) throws Exception {
                // The run may have been cancelled while the state request was in flight.
                if (idle) {
                    return;
                }

                if (enable) {
                    fetchGpsFileList(new functions.ResultCallback<Boolean, List<HisiGpsFileNode>>() {
                        @Override
                        public void onResult(Boolean result, List<HisiGpsFileNode> files) throws Exception {
                            if (idle) {
                                return;
                            }

                            if (result) {
                                // onSyncStart is reported before the tasks exist, so the loading
                                // dialog appears even for an empty list.
                                callback.onSyncStart();

                                syncItems = new ArrayList<>();
                                if (files != null && files.size() > 0) {
                                    for (HisiGpsFileNode file : files) {
                                        String fileUrl = buildFileUrl(file);
                                        syncItems.add(new GpsFileTask(fileUrl));
                                    }
                                }

                                downloadFiles();
                            } else {
                                // The list request failed after the device entered sync state, so
                                // the device is told to stop.
                                idle = true;
                                callback.onPrepareFail();

                                // 告诉记录仪同步已经停止
                                sendSyncCommand();
                            }
                        }
                    });
                } else {
                    // A refused or failed state request ends the run here; no stop command is sent
                    // on this path.
                    idle = true;
                    callback.onPrepareFail();
                }
            }
        });
    }

    /**
     * Stops downloads but keeps the tasks and their parsers, so a parse already running can still
     * finish and have its result held.
     */
    public void pauseSync() {
        if (idle) return;

        // 停止当前下载
        if (disposable != null) {
            disposable.dispose();
            disposable = null;
        }
        downloader.shutdown();

        paused = true;
    }

    public void resumeSync() {
        // The held result runs first; since finishSync and completeSync already set idle, the
        // method then returns without restarting downloads.
        Runnable action = pendingAction;
        if (null != action) {
            action.run();
            pendingAction = null;
        }

        if (idle) return;

        paused = false;
        // 重新开始下载
        downloadFiles();
    }

    /**
     * Ends the run without calling the callback; a result held during a pause is dropped and never
     * reported.
     */
    public void cancelSync() {
        if (null != pendingAction) {
            pendingAction = null;
        }

        if (idle) return;

        stopAllTasks();

        // 告诉记录仪同步已经停止
        sendSyncCommand();
    }
}
