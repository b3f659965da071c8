/*
 * Handles the replace button of BindCallback's dialog. It shows progress, then binds the selected
 * car using the device's own bind ability, the same call BindCallback makes when it finds no
 * existing devices.
 */
package com.mibetro.midrive.app.mine.carguide;

import android.view.View;

import com.mibetro.midrive.base.service.IPlatformPlugin;

class ReplaceClickListener implements View.OnClickListener {
    final BindCallback bindCallback;

    ReplaceClickListener(BindCallback bindCallback) {
        this.bindCallback = bindCallback;
    }

    @Override
    public void onClick(View v) {
        bindCallback.fragment.showCircleProgress();
        bindCallback.fragment.bindDevice(bindCallback.fragment.activity.getDevice().getBindAblity(), (IPlatformPlugin) bindCallback.plugins.get(bindCallback.fragment.activity.getDevice().getPlugin()), bindCallback.fragment.activity.getDevice(), bindCallback.fragment.selectedId);
    }
}
