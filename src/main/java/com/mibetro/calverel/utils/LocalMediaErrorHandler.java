/*
 * Error fallback for a local-media lookup: whatever the failure, the gallery is shown filtered by
 * the media type of the MediaFileItem. The throwable is neither logged nor rethrown.
 */
package com.mibetro.calverel.utils;

import com.mibetro.calverel.model.MediaFileItem;
import com.mibetro.midrive.base.ui.route.ILocalGalleryProvide;

import io.reactivex.functions.Consumer;

class LocalMediaErrorHandler implements Consumer<Throwable> {
    final ILocalGalleryProvide provide;
    final MediaFileItem item;

    @Override
    public void accept(Throwable throwable) throws Exception {
        provide.showMediaByType(item.getMediaType());
    }


    LocalMediaErrorHandler(ILocalGalleryProvide provide, MediaFileItem item) {
        this.provide = provide;
        this.item = item;
    }
}
