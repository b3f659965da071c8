/*
 * Handles the reply to a query for devices already bound to the chosen account car under the
 * device's bind type. If any such device exists, a dialog asks whether to replace it, and
 * ReplaceClickListener or CancelClickListener performs the bind. If none exists, it binds straight
 * away. Both listeners reach the fragment and plugin map through this object's fields.
 */
package com.mibetro.midrive.app.mine.carguide;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.model.AccountDeviceDataPage;
import com.mibetro.midrive.base.service.IPlatformPlugin;
import com.mibetro.midrive.base.ui.view.ActionDialog;

import callback.ResultCallback;

import java.util.Map;

class BindCallback implements ResultCallback<AccountDeviceDataPage> {
    /**
     * Gives access to selectedId, the activity's device and bindDevice; the two dialog listeners
     * use it too.
     */
    final FragmentVehicleSelector fragment;
    /**
     * A raw map keyed by the device's plugin name, so every lookup must be cast to
     * IPlatformPlugin.
     */
    final Map plugins;

    BindCallback(FragmentVehicleSelector fragment, Map plugins) {
        this.fragment = fragment;
        this.plugins = plugins;
    }

    @Override
    public void onResponse(AccountDeviceDataPage accountDeviceDataPage) {
        // True only when the page is non-null and at least one of its two device lists has an
        // entry; a null list counts as empty.
        boolean hasDevices = accountDeviceDataPage != null && (accountDeviceDataPage.getCardeviceserviceCardeviceList() != null && accountDeviceDataPage.getCardeviceserviceCardeviceList().size() > 0
                || accountDeviceDataPage.getOfflinedeviceserviceDeviceList() != null && accountDeviceDataPage.getOfflinedeviceserviceDeviceList().size() > 0);
        if (hasDevices) {
            // The progress indicator is hidden while the dialog waits; each dialog button shows it
            // again before binding.
            fragment.hideCircleProgress();
            ActionDialog dialog = new ActionDialog(fragment.getContext());
            dialog.setMessage(fragment.getString(R.string.vehicle_selector_bind_replace));
            dialog.setRightButton(fragment.getString(R.string.replace), new ReplaceClickListener(this));
            dialog.setLeftButton(fragment.getString(R.string.cancel), new CancelClickListener(this));
            dialog.show();
        } else {
            // With no existing devices, the bind uses the device's own bind ability, as the
            // replace button does.
            fragment.bindDevice(fragment.activity.getDevice().getBindAblity(), (IPlatformPlugin) plugins.get(fragment.activity.getDevice().getPlugin()), fragment.activity.getDevice(), fragment.selectedId);
        }
    }

    @Override
    public void onError(int errorCode, String errorMessage) {
        fragment.hideCircleProgress();
        fragment.activity.showSnack(errorMessage);
    }
}
