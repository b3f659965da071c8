/*
 * Subclass of HisiMainLoadSuperPresenter that passes its constructor arguments and onCreate
 * straight to the superclass and adds no behaviour of its own.
 */
package com.mibetro.calverel.ui.presenter.impl;

import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleOwner;

import com.mibetro.calverel.CalveRel;
import com.mibetro.calverel.ui.activity.MainActivity;
import com.mibetro.calverel.ui.view.VideoPreviewContainer;
import com.mibetro.midrive.viewer.StreamingVideoPlayer;

public class HisiMainLoadPresenterImpl extends HisiMainLoadSuperPresenter {

    private static final String TAG8 = HisiMainLoadPresenterImpl.class.getSimpleName();

    public HisiMainLoadPresenterImpl(MainActivity activity, StreamingVideoPlayer mPlayer, VideoPreviewContainer mVideoPreviewContainer, CalveRel mCam) {
        super(activity, mPlayer, mVideoPreviewContainer, mCam);
    }

    /**
     * Only delegates, so creation-time setup is whatever the superclass does.
     */
    @Override
    public void onCreate(@NonNull LifecycleOwner owner) {
        super.onCreate(owner);
    }

    /**
     * The body is empty, so reaching the ready state starts no extra work in this subclass.
     */
    @Override
    void onStateReady() {
    }
}
