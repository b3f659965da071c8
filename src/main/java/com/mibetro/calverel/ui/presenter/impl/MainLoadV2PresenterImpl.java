package com.mibetro.calverel.ui.presenter.impl;

import com.mibetro.calverel.CalveRel;
import com.mibetro.calverel.ui.activity.MainActivity;
import com.mibetro.calverel.ui.view.VideoPreviewContainer;
import com.mibetro.midrive.viewer.StreamingVideoPlayer;

/**
 * Main-load presenter of the newer Mstar models: the same load chain as MainLoadPresenterImpl,
 * with the model's CalveRel. commonOperate is true when MainActivity shows the common operate
 * layout instead of the Mstar V2 one.
 */
public class MainLoadV2PresenterImpl extends MainLoadPresenterImpl {
    protected final CalveRel calveRel;
    protected final boolean commonOperate;

    public MainLoadV2PresenterImpl(MainActivity activity, StreamingVideoPlayer player, VideoPreviewContainer previewContainer, CalveRel calveRel) {
        this(activity, player, previewContainer, calveRel, false);
    }

    public MainLoadV2PresenterImpl(MainActivity activity, StreamingVideoPlayer player, VideoPreviewContainer previewContainer, CalveRel calveRel, boolean commonOperate) {
        super(activity, player, previewContainer);
        this.calveRel = calveRel;
        this.commonOperate = commonOperate;
    }
}
