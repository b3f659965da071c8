package com.mibetro.midrive.base.ui.route;

import com.alibaba.android.arouter.facade.template.IProvider;
import com.mibetro.midrive.base.model.LocalMediaItem;

/**
 * An ARouter provider for the local gallery: adding or updating and finding media items, and
 * opening the gallery on one item (by file name) or on one media type.
 */
public interface ILocalGalleryProvide extends IProvider {

    void updateMediaItem(LocalMediaItem item, boolean isAdd);

    void showMediaByName(String s);

    LocalMediaItem findMediaItem(String s);

    void showMediaByType(Short aShort);
}
