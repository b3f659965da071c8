/*
 * Handles a found local media item by pointing the gallery at it and then returning to the main
 * activity. Items of type 1 that carry logo data are shown by name; all others, including a blank
 * item, are shown by type.
 */
package com.mibetro.calverel.utils;

import com.mibetro.calverel.ui.activity.BaseDeviceActivity;
import com.mibetro.midrive.base.model.LocalMediaItem;
import com.mibetro.midrive.base.ui.route.ILocalGalleryProvide;

import io.reactivex.functions.Consumer;

class LocalMediaConsumer implements Consumer<LocalMediaItem> {
    final ILocalGalleryProvide provide;
    final BaseDeviceActivity activity;

    @Override
    public void accept(LocalMediaItem localMediaItem) throws Exception {
        // Refresh the gallery entry by name when it carries logo data, otherwise by type
        if (localMediaItem.getLogoData() != null && localMediaItem.getType().shortValue() == 1) {
            provide.showMediaByName(localMediaItem.getName());
        } else {
            provide.showMediaByType(localMediaItem.getType());
        }
        // Runs after either branch, so every item leads back to the main activity.
        CalveRelUtils.returnToMainActivity(activity);
    }

    LocalMediaConsumer(ILocalGalleryProvide provide, BaseDeviceActivity activity) {
        this.provide = provide;
        this.activity = activity;
    }
}
