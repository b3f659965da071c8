/*
 * Keeps one DownloadTask per url in a shared map, runs each task on one background thread, and
 * delivers listener callbacks on the main thread through a Handler-backed executor. download()
 * first checks whether the url's cache file exists. If it does, download() only posts onCached.
 * Otherwise it reuses the task already mapped to that url, swapping in the new listener, or it
 * creates and submits a new task. A task announces its own end with a local broadcast carrying the
 * url, and the static receiver, registered once per process, then removes that url from the map.
 * Builder picks the directory, file name generator and eviction policy that every task receives
 * through one CacheDirectory.
 */
package com.mibetro.midrive.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mibetro.midrive.base.utils.FileUtil;
import com.mibetro.midrive.base.utils.LogUtils;
import com.mibetro.midrive.download.file.EvictionPolicy;
import com.mibetro.midrive.download.file.FileCountEvictionPolicy;
import com.mibetro.midrive.download.file.FileNameGenerator;
import com.mibetro.midrive.download.file.FileSizeEvictionPolicy;
import com.mibetro.midrive.download.file.Md5NameGenerator;
import com.mibetro.midrive.download.file.UnlimitedEvictionPolicy;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownloadManager {

    private static final String TAG = "f";
    private final Executor mainExecutor;
    private final Object lock = new Object();
    /**
     * Static and single-threaded, so tasks from every manager run one after another in submit
     * order, and a queued task waits behind a long download.
     */
    private static final ExecutorService taskExecutor = Executors.newSingleThreadExecutor();
    /**
     * Static and keyed by url, so all manager instances share these tasks; entries are added in
     * getOrCreateTask and removed by cancel, cancelAll or the remove broadcast.
     */
    private static final Map<String, DownloadTask> tasks = new ConcurrentHashMap<>();
    /**
     * Static, so the receiver is registered only once per process however many managers are built.
     */
    private static boolean receiverRegistered = false;
    private Context context;
    private final CacheDirectory cacheInfo;

    /**
     * 创建 DownloadManager
     */
    public DownloadManager(Context context) {
        // Uses the Builder defaults: the download directory from FileUtil, Md5NameGenerator names
        // and UnlimitedEvictionPolicy.
        this(context, new Builder(context).createCacheInfo());
    }

    /**
     * 创建 DownloadManager
     */
    public DownloadManager(Context context, CacheDirectory cacheInfo) {
        // Tasks built by this manager receive this application context rather than the caller's
        // context.
        this.context = context.getApplicationContext();
        this.cacheInfo = Preconditions.checkNotNull(cacheInfo);
        registerReceiver(this.context);

        Handler handler = new Handler(Looper.getMainLooper());
        // Runnables passed here run on the main thread in the order they were posted; all task
        // callbacks go through it.
        mainExecutor = new Executor() {
            @Override
            public void execute(Runnable runnable) {
                handler.post(runnable);
            }
        };
    }

    private DownloadTask getOrCreateTask(String url, String md5, DownloadListener listener) {
        // Holding lock makes the lookup and insert one step, so two calls for the same url give
        // one task; a repeat call only replaces the listener, and the task keeps the md5 it was
        // created with.
        synchronized (lock) {
            DownloadTask task = tasks.get(url);
            if (task == null) {
                task = new DownloadTask(context, mainExecutor, url, md5, cacheInfo, listener);
                tasks.put(url, task);
                // Submitted only when created, so one url is never queued twice while its entry is
                // in the map.
                taskExecutor.submit(task);
            } else {
                //设置 listener
                task.setListener(listener);
            }
            return task;
        }
    }

    private int taskCount() {
        synchronized (lock) {
            return tasks.size();
        }
    }

    public static void removeTask(String url) {
        // Null or empty urls are ignored, which also covers a broadcast sent without the url
        // extra; the concurrent map makes the remove safe without lock.
        if (TextUtils.isEmpty(url)) return;
        tasks.remove(url);
    }

    private void cancelAll() {
        synchronized (lock) {
            // Each task is flagged before the map is cleared: a running task stops at its next
            // chunk check, and a still-queued task sees the flag as soon as it starts and returns
            // without downloading.
            for (DownloadTask task : tasks.values()) {
                task.cancel();
            }
            tasks.clear();
        }
    }

    /**
     * 看一下文件使用限制。
     */
    private void touch(File file) {
        try {
            // An IOException from the eviction policy is only logged and never reaches the caller.
            cacheInfo.evictionPolicy.touch(cacheInfo.directory, file);
        } catch (IOException e) {
            LogUtils.error(TAG, "Error touching file " + file, e);
        }
    }

    public File getCacheFile(String url) {
        // Same path rule as CacheDirectory.getCacheFile: the name generator turns the url into a
        // file name inside the cache directory.
        return new File(cacheInfo.directory, cacheInfo.nameGenerator.generate(url));
    }

    /**
     * 是否缓存
     */
    public boolean isCached(String url) {
        Preconditions.checkNotNull(url, "Url can't be null!");
        // Existence alone counts as cached; file size and md5 are not checked here.
        return getCacheFile(url).exists();
    }

    /**
     * 是否正在下载
     */
    public boolean isDownloading(String url) {
        synchronized (lock) {
            DownloadTask task = tasks.get(url);
            if (task != null) {
                return task.isRunning();
            }
            // A url with no mapped task reports false.
            return false;
        }
    }

    /**
     * 注册 receiver
     */
    public void registerReceiver(Context context) {
        if (!receiverRegistered) {
            // Listens only for ACTION_REMOVE_TASK on the local broadcast manager of the given
            // context.
            LocalBroadcastManager.getInstance(context).registerReceiver(removeReceiver, new IntentFilter(DownloadUtils.ACTION_REMOVE_TASK));
            receiverRegistered = true;
        }
    }

    /**
     * 移除已结束任务的 receiver
     */
    private static final BroadcastReceiver removeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (DownloadUtils.ACTION_REMOVE_TASK.equals(intent.getAction())) {
                removeTask(intent.getStringExtra(DownloadUtils.URL_KEY));
            }
        }
    };

    /**
     * 设置监听器
     */
    public void setListener(String url, DownloadListener l) {
        synchronized (lock) {
            DownloadTask task = tasks.get(url);
            // Does nothing when no task is mapped, for example after the task finished and its
            // remove broadcast was handled.
            if (null != task) {
                task.setListener(l);
            }
        }
    }

    public void shutdown() {
        LogUtils.info(TAG, "Shutdown download server");
        cancelAll();
    }

    /**
     * 下载
     *
     * @param forceDownload 为 true 时即使已缓存也重新下载
     */
    public void download(final String url, String md5, final DownloadListener listener, boolean forceDownload) {
        // With forceDownload the cache check is skipped; the new task deletes a completed cache
        // file before fetching again.
        if ((forceDownload || !isCached(url))) {
            getOrCreateTask(url, md5, listener);
        } else {
            // The cached case still answers on the main thread; listener must be non-null here,
            // unlike the task path.
            mainExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    listener.onCached();
                }
            });
        }
    }

    /**
     * 取消下载。
     * @param url 远程文件的url。
     * @return 返回给定 url 的存在下载的状态，如果任务已取消，true为 cancel动作成功，反之为false
     */
    public boolean cancel(String url) {
        synchronized (lock) {
            DownloadTask task = tasks.get(url);
            if (null != task) {
                // A cancelled task is dropped from the map at once, so a later download of the url
                // creates a new task. A running task stops at its next cancel check.
                boolean cancelled = task.cancel();
                if (cancelled) {
                    tasks.remove(url);
                }
                // DownloadTask.cancel always returns true, so the result is false only when no
                // task is mapped to the url.
                return cancelled;
            }
            return false;
        }
    }

    public File getCacheDirectory() {
        return cacheInfo.directory;
    }

    public static final class Builder {

        /**
         * 512 * 1024 * 1024 = 536870912 bytes, which still fits in int arithmetic before widening.
         */
        private static final long DEFAULT_CACHE_SIZE = 512 * 1024 * 1024;
        private File directory;
        private FileNameGenerator nameGenerator;
        private EvictionPolicy evictionPolicy;
        private Context context;

        public Builder(Context context) {
            // Defaults: directory from FileUtil, Md5NameGenerator, and no eviction limit until a
            // count or size limit is set.
            this.directory = new File(FileUtil.getDownloadDirPath());
            this.nameGenerator = new Md5NameGenerator();
            this.evictionPolicy = new UnlimitedEvictionPolicy();
            this.context = context;
        }

        public DownloadManager build() {
            CacheDirectory cacheInfo = createCacheInfo();
            return new DownloadManager(context, cacheInfo);
        }

        private CacheDirectory createCacheInfo() {
            return new CacheDirectory(directory, nameGenerator, evictionPolicy);
        }

        public Builder setDirectory(File directory) {
            this.directory = Preconditions.checkNotNull(directory);
            return this;
        }

        public Builder setNameGenerator(FileNameGenerator nameGenerator) {
            this.nameGenerator = Preconditions.checkNotNull(nameGenerator);
            return this;
        }

        public Builder setFileCountLimit(int fileCountLimit) {
            // Count and size limits both overwrite evictionPolicy, so only the last one set takes
            // effect.
            evictionPolicy = new FileCountEvictionPolicy(fileCountLimit);
            return this;
        }

        public Builder setSizeLimit(long sizeLimit) {
            evictionPolicy = new FileSizeEvictionPolicy(sizeLimit);
            return this;
        }
    }
}
