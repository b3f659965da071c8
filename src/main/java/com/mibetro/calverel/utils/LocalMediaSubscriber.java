/*
 * Source for a one-item Observable: it looks up the gallery's LocalMediaItem by the
 * MediaFileItem's file name, emits it and completes. When the lookup finds nothing, an empty
 * LocalMediaItem is emitted instead, so subscribers never receive null.
 */
package com.mibetro.calverel.utils;

import com.mibetro.calverel.model.MediaFileItem;
import com.mibetro.midrive.base.model.LocalMediaItem;
import com.mibetro.midrive.base.ui.route.ILocalGalleryProvide;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

class LocalMediaSubscriber implements ObservableOnSubscribe<LocalMediaItem> {
    final ILocalGalleryProvide provide;
    final MediaFileItem item;

    @Override
    public void subscribe(ObservableEmitter<LocalMediaItem> emitter) throws Exception {
        LocalMediaItem localMediaItem = provide.findMediaItem(item.getFileName());
        if (localMediaItem == null) {
            // The substitute is needed because RxJava does not allow null to be emitted.
            localMediaItem = new LocalMediaItem();
        }
        emitter.onNext(localMediaItem);
        emitter.onComplete();
    }


    LocalMediaSubscriber(ILocalGalleryProvide provide, MediaFileItem item) {
        this.provide = provide;
        this.item = item;
    }
}
