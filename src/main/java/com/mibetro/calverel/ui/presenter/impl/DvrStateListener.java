/*
 * Lets an implementer receive DvrState updates and be handed a MediaControllerState.
 */
package com.mibetro.calverel.ui.presenter.impl;

import com.mibetro.calverel.model.DvrState;
import com.mibetro.calverel.ui.view.rtspMediaController.MediaControllerState;

public interface DvrStateListener {
    void onDvrStateChanged(DvrState state);

    void setMediaController(MediaControllerState mediaController);
}
