/*
 * Observable source that produces the RS data file belonging to a video file. The target path
 * comes from FileUtil.getRsdFile, and when needRs is false that path is emitted without writing
 * anything. Otherwise the version chooses between parsing the data out of the MP4 with
 * Mp4DataReader and combining it through CalveRelUtils; both paths emit the RS file. A synchronous
 * failure deletes any partial RS file and passes the error to the subscriber.
 */
package com.mibetro.calverel.utils;

import com.mibetro.calverel.model.MediaFileItem;
import com.mibetro.midrive.base.utils.FileUtil;
import com.mibetro.midrive.base.utils.LogUtils;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.io.File;

import tv.danmaku.ijk.media.viewer.Mp4DataReader;

class RsFileSaver implements ObservableOnSubscribe<Object> {


    /**
     * Source video; the RS file path is derived from its absolute path.
     */
    final File file;

    final boolean needRs;

    final Integer version;

    final MediaFileItem item;


    @Override
    public void subscribe(ObservableEmitter<Object> emitter) throws Exception {
        File rsFile = FileUtil.getRsdFile(file.getAbsolutePath());
        if (needRs) {
            try {
                // version must be non-null here, since unboxing a null throws. Below 86 the data
                // is parsed from the MP4 itself; 86 and above loads it through CalveRelUtils.
                if (version < 86) {
                    new Mp4DataReader().parseRS(file.getAbsolutePath(), rsFile);
                    emitter.onNext(rsFile);
                    emitter.onComplete();

                } else {
                    CalveRelUtils.combineRsData(item, rsFile)
                            .subscribe(emitterObj -> emitFile(emitter,
                                            rsFile, emitterObj), error -> emitError(emitter, error),
                                    emitter::onComplete);
                }
            } catch (Exception e) {
                // Only exceptions thrown synchronously reach this block; errors from combineRsData
                // go through emitError and leave the file in place.
                if (rsFile.exists()) {
                    rsFile.delete();
                }
                LogUtils.log("BatchTask", "save RS file failure!");
                emitter.onError(e);
            }
        } else {
            emitter.onNext(rsFile);
            emitter.onComplete();
        }
    }

    /**
     * emitterObj is not used, so the emission always carries rsFile.
     */
    private static void emitFile(ObservableEmitter emitter, File rsFile, Object emitterObj) throws Exception {
        emitter.onNext(rsFile);
        emitter.onComplete();
    }

    private static void emitError(ObservableEmitter emitter, Throwable err) throws Exception {
        LogUtils.logError("BatchTask", "Error in operateRsData", err);
        emitter.onError(err);
    }

    RsFileSaver(File file, boolean needRs, Integer version, MediaFileItem item) {
        this.file = file;
        this.needRs = needRs;
        this.version = version;
        this.item = item;

    }
}
