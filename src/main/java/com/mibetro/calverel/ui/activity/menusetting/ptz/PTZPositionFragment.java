/*
 * Settings list with two entries, the boot position and the stop-and-guard position, each of which
 * leads to a position adjustment screen. Tapping an entry first reads the ADAS flag from the host
 * activity's menu: when it is "1" a dialog offers to open the ADAS settings, and for any other
 * non-empty value the matching AdjustPositionFragment is pushed straight away. The fragment
 * depends on its host being PTZSettingActivity, from which it reads the menu and the device id.
 */
package com.mibetro.calverel.ui.activity.menusetting.ptz;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.util.Consumer;

import com.alibaba.fastjson.JSON;
import com.mibetro.calverel.R;
import com.mibetro.calverel.model.AdjustPositionModel;
import com.mibetro.calverel.ui.activity.menusetting.base.ItemListAdapter;
import com.mibetro.calverel.ui.activity.menusetting.base.SettingFragment;
import com.mibetro.calverel.ui.activity.menusetting.redesign.SettingAdasActivity;
import com.mibetro.midrive.base.ui.view.ActionDialog;

public class PTZPositionFragment extends SettingFragment {

    /**
     * Set in onAttach by a cast, which throws ClassCastException if the host is any other
     * activity.
     */
    private PTZSettingActivity activity;

    /**
     * These keys serve both as the list items and as the case labels in bindItem, so the two uses
     * must stay identical.
     */
    private static final String DEFAULT_LOCATION_KEY = "default_location";

    private static final String STOP_GUARD_KEY = "Stop_and_guard_position";

    public static PTZPositionFragment newInstance() {
        PTZPositionFragment fragment = new PTZPositionFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        activity = (PTZSettingActivity) context;
    }

    @Override
    public void onVisible() {
        super.onVisible();
        activity.setTitle(getString(R.string.dc_ptz_position_setting));
    }

    @Override
    protected void bindTopInfo() {
        topImage.setImageResource(R.drawable.dc_ic_ptz_setting_working_position);
        topTitle.setText(R.string.dc_ptz_custom_camera_default_position_desc);
        // Clearing first keeps repeated binding from adding the two entries again.
        descriptions.clear();
        descriptions.add(DEFAULT_LOCATION_KEY);
        descriptions.add(STOP_GUARD_KEY);
    }

    @Override
    protected ItemListAdapter createAdapter() {
        return new PTZPositionAdapter();
    }

    private class PTZPositionAdapter extends ItemListAdapter<String> {

        public PTZPositionAdapter() {
            // The adapter uses the same descriptions list that bindTopInfo fills.
            super(descriptions);
        }

        @Override
        protected int getLayoutId() {
            return R.layout.dc_item_setting;
        }

        @Override
        protected void bindItem(ItemViewHolder holder, String item, int position) {
            // A key matching neither case leaves the row unbound.
            switch (item) {
                case DEFAULT_LOCATION_KEY:
                    holder.setText(R.id.name, getString(R.string.dc_default_boot_position))
                            .setVisibilityState(R.id.setting_explain, View.VISIBLE)
                            .setText(R.id.setting_explain, getString(R.string.dc_ptz_default_boot_ppsition_desc))
                            .setOnClickListener(R.id.root, this::onDefaultBootClicked);
                    break;
                case STOP_GUARD_KEY:
                    // This is the last row, so its divider is hidden.
                    holder.setText(R.id.name, getString(R.string.dc_ptz_stop_guard_position))
                            .setVisibilityState(R.id.setting_explain, View.VISIBLE)
                            .setText(R.id.setting_explain, getString(R.string.dc_ptz_stop_guard_position_desc))
                            .setOnClickListener(R.id.root, this::onStopGuardClicked)
                            .setVisibilityState(R.id.divide, View.GONE);
                    break;
            }
        }

        private void onDefaultBootClicked(View view) {
            showAdasWarning(this::onDefaultBootConfirmed, getString(R.string.dc_default_boot_position));
        }

        /**
         * confirm is true only when the dialog's right button is pressed; false means ADAS is not
         * on, so the adjustment screen opens directly with type 0.
         */
        private void onDefaultBootConfirmed(Boolean confirm) {
            if(confirm){
                SettingAdasActivity.start(activity, activity.getDeviceIdOfDevice(), JSON.toJSONString(activity.menu));
            } else {
                // This screen maps the boot position to model type 0 and stop-guard to type 1.
                start(AdjustPositionFragment.newInstance(new AdjustPositionModel(0, "", ""), null));
            }
        }

        private void onStopGuardClicked(View view) {
            showAdasWarning(this::onStopGuardConfirmed, getString(R.string.dc_ptz_stop_guard_position));
        }

        private void onStopGuardConfirmed(Boolean confirm){
            if(confirm){
                SettingAdasActivity.start(activity, activity.getDeviceIdOfDevice(), JSON.toJSONString(activity.menu));
            } else {
                start(AdjustPositionFragment.newInstance(new AdjustPositionModel(1, "", ""), null));
            }
        }

        /**
         * With no menu or an empty ADAS value nothing happens, with neither a dialog nor an
         * action. For "1" a dialog is shown whose cancel button has no listener, so confirmAction
         * runs only from the right button, with true. Any other value, e.g. "0", calls
         * confirmAction(false) at once.
         */
        public void showAdasWarning(Consumer<Boolean> confirmAction, String itemTitle) {
            if (activity.menu == null || TextUtils.isEmpty(activity.menu.getAdas_on())) {
                return;
            }
            if ("1".equals(activity.menu.getAdas_on())) {
                ActionDialog dialog = new ActionDialog(activity);
                dialog.setTitle(getString(R.string.dc_please_note));
                // The item title fills the placeholder in the warning text.
                dialog.setMessage(String.format(getString(R.string.dc_ptz_note_adas_open), itemTitle));
                dialog.setLeftButton(activity.getString(R.string.cancel), null);
                dialog.setRightButton(activity.getString(R.string.setting),
                        v -> {
                            confirmAction.accept(true);
                        });
                dialog.show();
            } else {
                confirmAction.accept(false);
            }
        }
    }
}
