package com.mibetro.midrive.base.ui.route;

import com.alibaba.android.arouter.facade.template.IProvider;
import com.mibetro.midrive.base.model.LocalMediaItem;

/**
 * An ARouter provider for adding, updating, finding and removing local gallery media items, and
 * for setting a maximum count.
 */
public interface ILocalGalleryProvide extends IProvider {

    void updateMediaItem(LocalMediaItem item, boolean isAdd);

    void removeMediaItem(String s);

    LocalMediaItem findMediaItem(String s);

    void setMaxCount(Short aShort);
}
