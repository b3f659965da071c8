/*
 * Supplies the per-item work and mode for BatchFileTask's delete loop.
 */
package com.mibetro.calverel.ui.helper;

import com.mibetro.calverel.model.MediaFileItem;

public interface FileTaskSource {
    boolean isReady();

    boolean isDeleteMode();

    void processItem(MediaFileItem file);
}
