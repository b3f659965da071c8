package com.mibetro.calverel.utils;

import com.mibetro.calverel.model.MediaFileItem;
import com.mibetro.midrive.base.utils.FileUtil;

import java.io.File;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

/**
 * Processing step of CalveRelUtils.processDownloadedFile: for a file with RS (driving data) the
 * camera's RS bytes are fetched and written to the video's RS file, which is emitted; without RS
 * the RS file path is emitted unwritten, so no ext file is recorded for the item.
 */
class MediaProcessSubscriber implements ObservableOnSubscribe<File> {

    private final File file;
    private final boolean process;
    private final Integer mode;
    private final MediaFileItem item;

    MediaProcessSubscriber(File file, boolean process, Integer mode, MediaFileItem item) {
        this.file = file;
        this.process = process;
        this.mode = mode;
        this.item = item;
    }

    @Override
    public void subscribe(ObservableEmitter<File> emitter) throws Exception {
        File rsFile = FileUtil.getRsdFile(file.getAbsolutePath());
        if (process && item != null) {
            try {
                CalveRelUtils.combineRsData(item, rsFile).blockingLast(rsFile);
            } catch (Exception e) {
                // Without RS data the video is still kept.
                e.printStackTrace();
            }
        }
        emitter.onNext(rsFile);
        emitter.onComplete();
    }
}
