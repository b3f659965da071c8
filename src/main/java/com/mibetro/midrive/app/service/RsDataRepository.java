/*
 * Loads RsData lists keyed by a pair's first element, trying memory, then disk, then a download
 * from the pair's second element. loadRs concatenates three Observables and takes the first list
 * emitted, so a later source is subscribed only after the earlier one completes without emitting.
 * A list read from disk is put into a three-entry LRU cache, and a downloaded file is renamed to
 * key + ".RSD" in the "rsd" cache directory and then read through the disk path. When no source
 * yields a list, an empty list is emitted.
 */
package com.mibetro.midrive.app.service;

import android.content.Context;
import android.util.LruCache;
import android.util.Pair;

import androidx.annotation.NonNull;

import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.utils.FileUtil;
import com.mibetro.midrive.base.utils.LogUtils;
import com.mibetro.midrive.download.DownloadListener;
import com.mibetro.midrive.download.DownloadManager;
import com.mibetro.midrive.download.file.FileNameGenerator2;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.schedulers.Schedulers;

import io.reactivex.functions.Function;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import tv.danmaku.ijk.media.viewer.RsData;

public class RsDataRepository {
    public static final String TAG = "q";
    /**
     * LruCache's default size of one per entry means at most three lists are kept, and the least
     * recently used one is evicted first.
     */
    private LruCache<String, List<RsData>> cache = new LruCache<>(3);
    private File rsDir = new File(FileUtil.getCacheSubDirPath("rsd"));
    /**
     * Downloads are written into rsDir, the same directory loadFromDisk reads, with a file count
     * limit of 50.
     */
    private DownloadManager downloader = new DownloadManager.Builder(BaseApplication.getAppContext())
            .setDirectory(rsDir).setFileCountLimit(50).setNameGenerator(new FileNameGenerator2()).build();

    private RsDataRepository() {
    }

    public static RsDataRepository getInstance() {
        return RsDataRepository.SingletonHolder.INSTANCE;
    }

    /**
     * The holder class is initialised on first access, so the instance is created once, when
     * getInstance is first called.
     */
    private static class SingletonHolder {
        private static RsDataRepository INSTANCE = new RsDataRepository();
    }

    /**
     * On a hit it emits without completing; this works inside loadRs because first() ends the
     * chain after one item. On a miss it completes so concat moves on to the disk.
     */
    private Observable<List<RsData>> loadFromCache(Pair<String, String> pair) {
        return Observable.create(new ObservableOnSubscribe<List<RsData>>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<List<RsData>> e) throws Exception {
                List<RsData> list = cache.get(pair.first);
                if (list != null) {
                    LogUtils.e(TAG, " rs from cache ");
                    e.onNext(list);
                } else {
                    e.onComplete();
                }
            }
        });
    }

    private Observable<List<RsData>> loadFromDisk(Pair<String, String> pair) {

        // The file name matches the one downloadRs renames to, so a finished download is found
        // here later.
        File file = new File(rsDir, pair.first + ".RSD");
        return Observable.create(new ObservableOnSubscribe<List<RsData>>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<List<RsData>> e) throws Exception {
                if (file.exists()) {
                    List<RsData> list = RsData.parse(FileUtil.readBytes(file));
                    // A file that parses to an empty list counts as a miss, so the next source is
                    // tried.
                    if (list.size() > 0) {
                        LogUtils.e(TAG, " rs disk file parse ok ");
                        cache.put(pair.first, list);
                        e.onNext(list);
                        return;
                    }
                }
                e.onComplete();
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * The URL in pair.second is downloaded, and the finished file is renamed to the key's ".RSD"
     * name. A failed rename completes with no item, so loadRs yields its empty default; storage or
     * download errors reach the subscriber as errors.
     */
    private Observable<List<RsData>> downloadRs(Context context, Pair<String, String> pair) {

        return Observable.create(new ObservableOnSubscribe<Pair<String, String>>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<Pair<String, String>> e) throws Exception {

                downloader.download(pair.second, "", new DownloadListener() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onProgress(long downloadSize, long totalSize) {
                    }

                    @Override
                    public void onComplete(File file) {
                        boolean renameTo = file.getParent() != null && file.renameTo(new File(file.getParent(), pair.first + ".RSD"));
                        LogUtils.e(TAG, "rs file rename : " + renameTo);

                        // The rename happens before this check, so the file stays on disk for
                        // later loads even after the subscriber is gone.
                        if (e.isDisposed()) {
                            return;
                        }
                        LogUtils.e(TAG, " rs cloud file download ");
                        if (renameTo) {
                            e.onNext(pair);
                        } else {
                            e.onComplete();
                        }
                    }

                    @Override
                    public void onPause() {

                    }

                    @Override
                    public void onStorageUnavailable() {
                        if (e.isDisposed()) {
                            return;
                        }
                        e.onError(new Exception("storage unavailable"));
                        // After onError an RxJava emitter ignores this onComplete.
                        e.onComplete();
                    }

                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onError() {
                        if (e.isDisposed()) {
                            return;
                        }
                        e.onError(new Exception("download err"));
                        e.onComplete();
                    }
                }, false);

            }
        }).flatMap(new Function<Pair<String, String>, ObservableSource<List<RsData>>>() {
            @Override
            public ObservableSource<List<RsData>> apply(@NonNull Pair<String, String> tuple) throws Exception {

                // Reading back through loadFromDisk parses the new file and fills the memory cache
                // in one step.
                return loadFromDisk(tuple);
            }
        });
    }

    public Observable<List<RsData>> loadRs(Context context, Pair<String, String> pair) {
        // For example, with key "a" not in the cache and no "a.RSD" on disk, the first two sources
        // complete empty and the download supplies the list.
        return Observable.concat(loadFromCache(pair), loadFromDisk(pair), downloadRs(context, pair))
                .first(new ArrayList<RsData>())
                .toObservable();
    }
}
