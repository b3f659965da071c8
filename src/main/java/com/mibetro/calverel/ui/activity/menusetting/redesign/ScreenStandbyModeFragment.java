/*
 * Lists the screen standby modes from string-array resources, highlights the one the device
 * currently uses, and asks the presenter of the hosting ScreenStandbyModeActivity to change it
 * when another row is tapped. modeNames and modeValues are read as parallel arrays: the same index
 * selects a row's label and the value sent to the device. onAttach captures the activity and the
 * presenter, onCreate reads the resources and the current HisiMenu, and onModifyResult updates the
 * selection and closes the activity.
 */
package com.mibetro.calverel.ui.activity.menusetting.redesign;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.mibetro.calverel.R;
import com.mibetro.calverel.model.hisi.HisiMenu;
import com.mibetro.calverel.ui.activity.menusetting.base.ItemListAdapter;
import com.mibetro.calverel.ui.activity.menusetting.base.SettingFragment;
import com.mibetro.calverel.utils.CalveRelUtils;

import java.util.Arrays;

import contract.ScreenStandbySetter;

public class ScreenStandbyModeFragment extends SettingFragment {

    private String[] modeNames;
    private String[] modeValues;
    /**
     * An index into both arrays; it stays 0, highlighting the first row, when the activity has no
     * HisiMenu.
     */
    private int selectedIndex;

    private ScreenStandbySetter commonHelper;
    private HisiMenu hisiMenu;

    private ScreenStandbyModeAdapter modeAdapter = null;

    private ScreenStandbyModeActivity standbyActivity;

    /**
     * On success it stores the new value in the shared HisiMenu, works out the highlighted row
     * again from that value and hands the updated menu back through setResultMenu; on failure only
     * a snack is shown. The activity is finished in both cases.
     */
    public void onModifyResult(Boolean result, String modifiedValue) {
        hideCircleProgress();
        if (result) {
            showSnack(getString(R.string.modify_success));
            hisiMenu.setScreenoff_type(modifiedValue);
            selectedIndex = CalveRelUtils.indexOfString(modeValues, modifiedValue);
            modeAdapter.notifyDataSetChanged();
            standbyActivity.setResultMenu();
        } else {
            showSnack(getString(R.string.modify_fail));
        }

        CalveRelUtils.finishActivity(getActivity());
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        standbyActivity = (ScreenStandbyModeActivity)context;
        // Taken here so that onCreate, which runs after onAttach, can read the activity's
        // hisiMenu, and so the presenter is ready before any row is clicked.
        commonHelper = standbyActivity.presenter;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadModeState();
    }

    @Override
    protected ItemListAdapter createAdapter() {
        modeAdapter = new ScreenStandbyModeAdapter();
        return modeAdapter;
    }

    @Override
    public void onVisible() {
        super.onVisible();
        _mActivity.setTitle(getString(R.string.dc_screen_standby_mode_title));
        topImage.setImageResource(R.mipmap.dc_ic_screen_power);
        topTitle.setText(R.string.dc_screen_standby_mode_desc);
        descText.setText(R.string.dc_screen_standby_mode_explain);
    }

    @Override
    protected void bindTopInfo() {
        descriptions.clear();
        // Replaces descriptions with the mode labels, one row for each entry of modeNames.
        descriptions = Arrays.asList(modeNames);
    }

    private void loadModeState() {
        modeNames = getResources().getStringArray(R.array.screen_standby_mode_names);
        modeValues = getResources().getStringArray(R.array.screen_standby_mode_values);

        hisiMenu = standbyActivity.hisiMenu;
        if (hisiMenu != null) {
            selectedIndex = CalveRelUtils.indexOfString(modeValues,hisiMenu.getScreenoff_type());
        }
    }

    private class ScreenStandbyModeAdapter extends ItemListAdapter<String> {

        public ScreenStandbyModeAdapter() {
            super(descriptions);
        }

        @Override
        protected int getLayoutId() {
            return R.layout.dc_item_setting2;
        }

        @Override
        protected void bindItem(ItemViewHolder holder, String data, int position) {
            // Every row first gets the unselected look and the selected one is then restyled, so a
            // row that lost the selection does not keep the highlight when it is bound again.
            holder.setVisibilityState(R.id.selected_iv, View.GONE).setText(R.id.name, descriptions.get(position)).setTextColor(R.id.name, getResources().getColor(R.color.textColorTertiary))
                    .setBackground(R.id.setting_item_rl, ContextCompat.getDrawable(standbyActivity, R.drawable.bg_setting_item_unselected))
                    .setOnClickListener(R.id.setting_item_rl, view -> onItemClick(position, view));
            if (selectedIndex == position) {
                holder.setVisibilityState(R.id.selected_iv, View.VISIBLE).setTextColor(R.id.name, getResources().getColor(R.color.colorAccent))
                        .setBackground(R.id.setting_item_rl, ContextCompat.getDrawable(standbyActivity, R.drawable.bg_setting_item_selected));
            }
        }

        private void onItemClick(int position, View view) {
            // Tapping the row that is already selected sends nothing to the device; it just closes
            // the screen with a success message.
            if (position == selectedIndex) {
                CalveRelUtils.finishActivity(getActivity());
                showSnack(getString(R.string.modify_success));
            } else {
                // Sends the value string, not the label; for example, tapping row 2 sends
                // modeValues[2].
                commonHelper.modifySetting(modeValues[position]);
            }
        }
    }

    /**
     * Unlike onModifyResult, this failure path leaves the activity open.
     */
    public void onModifyFailed() {
        hideCircleProgress();
        showSnack(getString(R.string.modify_fail));
    }

    public static ScreenStandbyModeFragment newInstance() {

        ScreenStandbyModeFragment fragment = new ScreenStandbyModeFragment();

        // The arguments bundle is empty; all state comes from the hosting activity in onAttach.
        Bundle args = new Bundle();

        fragment.setArguments(args);
        return fragment;
    }
}
