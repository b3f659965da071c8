/*
 * Handles the cancel button of the replace dialog. It does not drop the bind: it still binds the
 * selected car to the device, but passes bind type 0 instead of the device's bind ability.
 */
package com.mibetro.midrive.app.mine.carguide;

import android.view.View;

import com.mibetro.midrive.base.service.IPlatformPlugin;

class CancelClickListener implements View.OnClickListener {
    final BindCallback bindCallback;

    CancelClickListener(BindCallback bindCallback) {
        this.bindCallback = bindCallback;
    }

    @Override
    public void onClick(View v) {
        bindCallback.fragment.showCircleProgress();
        bindCallback.fragment.bindDevice(0, (IPlatformPlugin) bindCallback.plugins.get(bindCallback.fragment.activity.getDevice().getPlugin()), bindCallback.fragment.activity.getDevice(), bindCallback.fragment.selectedId);
    }
}
