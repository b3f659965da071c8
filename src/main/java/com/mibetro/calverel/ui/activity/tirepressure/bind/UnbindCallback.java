/*
 * Handles the result of deleting a sub-device for SubDeviceDetailsFragment and always hides its
 * spinner first. On success it posts false on the list key so the list reloads without a spinner.
 * It then shows a one-button tip if the offline device has no sub-devices left in the database, or
 * leaves the screen at once. Errors show a network error snackbar, and the user stays on the
 * details screen.
 */
package com.mibetro.calverel.ui.activity.tirepressure.bind;

import android.view.View;

import com.mibetro.calverel.R;
import com.mibetro.calverel.manager.DeviceDatabase;
import com.mibetro.midrive.base.bus.LiveDataBus;
import com.mibetro.midrive.base.ui.view.ActionDialog;

import callback.ResultCallback;

class UnbindCallback implements ResultCallback<Boolean> {
    public UnbindCallback(SubDeviceDetailsFragment subDeviceDetailsFragment) {
        this.detailsFragment = subDeviceDetailsFragment;
    }

    /**
     * The fragment whose hostActivity, subDevice, spinner and popOrFinish this callback uses.
     */
    final SubDeviceDetailsFragment detailsFragment;

    @Override
    public void onResponse(Boolean success) {
        detailsFragment.hideCircleProgress();
        // The Boolean is unboxed, so a null result throws NullPointerException; false does nothing
        // past hiding the spinner.
        if (success) {
            // 刷新列表
            LiveDataBus.getInstance().with(SubDeviceListFragment.CALL_SUB_DEVICE_LIST_KEY, Boolean.class).postValue(false);
            DeviceDatabase deviceDatabase = DeviceDatabase.getInstance(detailsFragment.hostActivity);
            // If no sub-devices remain in the database for this offline id, the tip dialog shows,
            // and the screen is left only after the user taps its button.
            if (!deviceDatabase.hasSubDevices(detailsFragment.subDevice.getOfflineDeviceId())) {
                // 显示解绑成功弹窗
                ActionDialog dialog = new ActionDialog(detailsFragment.hostActivity);
                dialog.setMessage(detailsFragment.getString(R.string.dc_tire_calverel_unbind_tips));
                dialog.setSingleButton(detailsFragment.getString(R.string.know), this::onKnowClick);
                dialog.show();
            } else {
                detailsFragment.popOrFinish();
            }

            // A second bus key is posted with its own name as the value.
            LiveDataBus.getInstance().with("auto_refresh", String.class).postValue("auto_refresh");
        }
    }

    @Override
    public void onError(int i, String s) {
        detailsFragment.hideCircleProgress();
        detailsFragment.hostActivity.showSnack(detailsFragment.getString(R.string.dc_net_error));
    }

    private void onKnowClick(View view) {
        detailsFragment.popOrFinish();
    }
}
