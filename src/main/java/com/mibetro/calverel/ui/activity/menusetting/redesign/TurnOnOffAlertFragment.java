/*
 * Shows one on/off row for the device's sound enable value, read from the HisiMenu held by the
 * hosting TurnOnOffAlertActivity. A tap asks the activity's presenter to flip the value. The row
 * changes only when onSoundSettingResult reports success: it stores the new value in the menu,
 * redraws the list and tells the activity to return its result. The fragment must be attached to a
 * TurnOnOffAlertActivity, because onAttach casts the context and init reads its menu during
 * onCreate.
 */
package com.mibetro.calverel.ui.activity.menusetting.redesign;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibetro.calverel.R;
import com.mibetro.calverel.model.hisi.HisiMenu;
import com.mibetro.calverel.ui.activity.menusetting.base.ItemListAdapter;
import com.mibetro.calverel.ui.activity.menusetting.base.SettingFragment;

public class TurnOnOffAlertFragment extends SettingFragment {

    /**
     * Key of the only row put in descriptions; bindItem picks what to draw by matching this
     * string.
     */
    private static final String tipSwitchKey = "turn_on_off_tip_switch";

    private TurnOnOffAlertActivity activity;
    private SwitchAdapter adapter;

    private HisiMenu menu;

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment TurnOnOffAlertFragment.
     */
    public static TurnOnOffAlertFragment newInstance() {
        TurnOnOffAlertFragment fragment = new TurnOnOffAlertFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onSetupExtras() {
        super.onSetupExtras();
        _mActivity.setTitle(getString(R.string.dc_turn_on_off_alert_title));
        topImage.setImageResource(R.mipmap.dc_ic_turnonoff_tip);
        topTitle.setText(R.string.dc_turn_on_off_alert_desc);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException under any other host activity; init and the click
        // handler both rely on this reference.
        activity = (TurnOnOffAlertActivity) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    private void init() {
        // The adapter is built here so it exists before createAdapter hands it to SettingFragment.
        adapter = new SwitchAdapter();
        // The menu is read once, so a later reassignment of activity.menu is not seen by this
        // fragment; it may be null, which bindItem handles.
        menu = activity.menu;
    }

    @Override
    protected void bindTopInfo() {
        // Clearing first keeps the list at exactly one row if this is called again.
        descriptions.clear();
        descriptions.add(tipSwitchKey);//描述信息显示
    }

    public void onModifyFailed() {
        hideCircleProgress();
        showSnack(getString(R.string.modify_fail));
    }

    public void onSoundSettingResult(Boolean result, String sound){
        hideCircleProgress();
        if (result) {
            //返回结果UI变化
            menu.setSoundenable(sound);
            adapter.notifyDataSetChanged();
            showSnack(getString(R.string.modify_success));
            activity.returnResult();
        } else {
            showSnack(getString(R.string.modify_fail));
        }
    }

    @Override
    protected ItemListAdapter createAdapter() {
        return adapter;
    }

    private class SwitchAdapter extends ItemListAdapter<String> {

        public SwitchAdapter() {
            super(descriptions);
        }

        @Override
        protected void bindItem(ItemViewHolder holder, String desc, int position) {
            switch (desc) {
                case tipSwitchKey:
                    holder.setText(R.id.name, getString(R.string.dc_turn_on_off_alert_title));
                    // With no menu or no value, the switch is drawn closed and the row's click
                    // listener is removed, so taps do nothing.
                    if (menu == null || menu.getSoundenable() == null){
                        holder.setImageRes(R.id.btn_switch, R.mipmap.ic_switch_close)
                                .setOnClickListener(R.id.setting_ll, null);
                    }else {
                        // The value is captured for the listener: "1" shows open and a tap sends
                        // "0"; "0" or any other string shows closed and a tap sends "1".
                        String soundEnable = menu.getSoundenable();
                        holder.setVisibilityState(R.id.list_arrow, View.GONE)
                                .setVisibilityState(R.id.btn_switch, View.VISIBLE)
                                .setImageRes(R.id.btn_switch, "1".equals(soundEnable) ? R.mipmap.ic_switch_open : R.mipmap.ic_switch_close)
                                .setOnClickListener(R.id.setting_ll, view -> onSwitchClick(soundEnable, view));
                    }
                    break;
            }
        }

        private void onSwitchClick(String soundEnable, View view) {
            // The row is not changed here; it is redrawn only when onSoundSettingResult gets a
            // successful result.
            activity.presenter.setSoundEnable("1".equals(soundEnable) ? "0" : "1");
        }

        @Override
        protected int getLayoutId() {
            return R.layout.dc_item_setting;
        }
    }
}
