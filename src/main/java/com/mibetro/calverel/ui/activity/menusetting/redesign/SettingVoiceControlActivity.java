/*
 * Shows the device's voice-control choices as a single-choice list and sends the picked value to
 * the device through a presenter. Display names and device values come from two string arrays
 * matched by index. selectedIndex is derived from hisiMenu's current value and marks which row is
 * checked. A row tap hands the matching value to the presenter, which answers through
 * onVoiceResult or onModifyFail. onVoiceResult closes the screen whether or not the change
 * succeeded.
 */
package com.mibetro.calverel.ui.activity.menusetting.redesign;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.mibetro.calverel.R;
import com.mibetro.calverel.ble.BleDeviceManager;
import com.mibetro.calverel.constants.CalveRelConstants;
import com.mibetro.calverel.manager.DeviceDatabase;
import com.mibetro.calverel.ui.activity.menusetting.base.BleSettingActivity;
import com.mibetro.calverel.ui.activity.menusetting.present.VoiceControlPresenter;
import com.mibetro.calverel.ui.activity.menusetting.present.VoiceControlPresenter2;
import com.mibetro.calverel.utils.CalveRelUtils;
import contract.VoiceControlCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SettingVoiceControlActivity extends BleSettingActivity {

    private Context context = this;
    private VoiceAdapter adapter;
    private RecyclerView recyclerView;
    private String[] voiceNameArray;
    private String[] voiceValueArray;
    private List<String> voiceNames = new ArrayList<>();
    /**
     * Position of the checked row in both arrays. It is rebuilt from hisiMenu's value at start and
     * after each successful change, and bindView compares each row position against it.
     */
    private int selectedIndex; //voice control select item.

    /**
     * Passed to startActivityForResult, so the launching activity receives this screen's result
     * under this code.
     */
    private static final int REQUEST_CODE = 1;

    VoiceControlCallback presenter;

    /**
     * Starts this screen for a result, passing the menu JSON, connection type and device id under
     * the extra keys "menu", "con_type" and "deviceId".
     */
    public static void launch(Activity activity, String deviceId, String menuJson, int conType) {
        Intent intent = new Intent(activity, SettingVoiceControlActivity.class);
        intent.putExtra("menu", menuJson);
        intent.putExtra("con_type", conType);
        intent.putExtra("deviceId", deviceId);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_common);
        setTitle(R.string.dc_speech_senser_title);

        // Views are built first so the adapter exists before the presenter can deliver a result
        // that calls adapter.notifyDataSetChanged.
        initViews();
        initPresenter();
    }

    private void initPresenter() {
        voiceNameArray = getResources().getStringArray(R.array.voice_control_names);
        //语音控制的值
        voiceValueArray = getResources().getStringArray(R.array.hisi_voice_control_values);
        // hisiMenu must already be set when this runs. The index found here is used as a row
        // position, so the value array's order must match the name array's order.
        selectedIndex = CalveRelUtils.indexOfString(voiceValueArray, hisiMenu.getVoicecontrolenable());
        // The adapter was created while this field still held the empty initial list. It reads the
        // field on every getItemCount, so the names assigned here are what the list shows.
        voiceNames = Arrays.asList(voiceNameArray);

        // The presenter is picked by connection type. OPTION_36 builds a VoiceControlPresenter
        // from the activity alone. OPTION_37 builds VoiceControlPresenter2 bound to the BLE device
        // for deviceId, which is looked up or created from the stored device record.
        if (conType == CalveRelConstants.OPTION_36) {
            presenter = new VoiceControlPresenter(this);
        }
        if (conType == CalveRelConstants.OPTION_37) {
            presenter = new VoiceControlPresenter2(this, BleDeviceManager.getInstance().getOrCreateDevice(deviceId, DeviceDatabase.getInstance(SettingVoiceControlActivity.this).getDevice(deviceId)));
        }
    }

    private void initViews() {
        ImageView mTopIv = findViewById(R.id.setting_top_iv);
        TextView mTopTv = findViewById(R.id.setting_top_tv);
        TextView desc = findViewById(R.id.setting_desc);
        mTopIv.setImageResource(R.mipmap.dc_ic_voice_control);
        mTopTv.setText(R.string.dc_setting_voice_control_explain1);
        //语音控制
        desc.setText(getCalveRel().getVoiceString("VoiceSetModule"));

        recyclerView = (RecyclerView) findViewById(R.id.recycleView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new VoiceAdapter();
        recyclerView.setAdapter(adapter);
    }

    public void onModifyFail() {
        dismissProgressDialog();
        showSnack(getString(R.string.modify_fail));
    }

    /**
     * Called by the presenter when the device answers a change. On success the cached menu takes
     * the new value, the checked row moves to its index and the updated menu is set as the result.
     * On failure only a message is shown.
     */
    public void onVoiceResult(Boolean flag, String voice) {
        dismissProgressDialog();
        if (flag) {
            hisiMenu.setVoicecontrolenable(voice);
            selectedIndex = CalveRelUtils.indexOfString(voiceValueArray, voice);
            adapter.notifyDataSetChanged();
            showSnack(getString(R.string.modify_success));
            returnResult();
        } else {
            showSnack(getString(R.string.modify_fail));
        }
        // Runs for both outcomes, so the screen closes after any reply delivered here.
        CalveRelUtils.finishActivity(this);
    }

    private void returnResult() {
        Intent result = new Intent();
        // The whole cached menu goes back as JSON under "menu", the same key used to launch the
        // screen.
        result.putExtra("menu", JSON.toJSONString(hisiMenu));
        setResult(RESULT_OK, result);
    }


    public class VoiceAdapter extends RecyclerView.Adapter<VoiceAdapter.VoiceViewHolder> {

        @Override
        public VoiceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new VoiceViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.dc_item_setting2, parent, false));
        }

        @Override
        public void onBindViewHolder(VoiceViewHolder holder, int position) {
            holder.bindView(position);
        }

        @Override
        public int getItemCount() {
            return voiceNames == null ? 0 : voiceNames.size();
        }

        /**
         * position is stored at bind time, and onClick uses it as the index into voiceValueArray.
         */
        public class VoiceViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            TextView nameView;
            ImageView checkView;
            int position;

            public VoiceViewHolder(View itemView) {
                super(itemView);
                nameView = (TextView) itemView.findViewById(R.id.name);
                checkView = itemView.findViewById(R.id.selected_iv);
                itemView.setOnClickListener(this);
            }

            public void bindView(int position) {
                this.position = position;
                nameView.setText(voiceNames.get(position));
                // Worked case: with selectedIndex 1, row 1 shows the check mark, accent text and
                // selected background, and every other row is reset to the unselected look. The
                // reset matters because recycled holders keep the last look they were given.
                if (selectedIndex == position) {
                    checkView.setVisibility(View.VISIBLE);
                    nameView.setTextColor(getResources().getColor(com.mibetro.calverel.R.color.colorAccent));
                    itemView.setBackground(ContextCompat.getDrawable(context, com.mibetro.calverel.R.drawable.bg_setting_item_selected));
                } else {
                    checkView.setVisibility(View.INVISIBLE);
                    nameView.setTextColor(getResources().getColor(R.color.textColorTertiary));
                    itemView.setBackground(ContextCompat.getDrawable(context, com.mibetro.calverel.R.drawable.bg_setting_item_unselected));

                }
            }

            @Override
            public void onClick(View v) {
                // Tapping the row that is already checked sends nothing to the device; it reports
                // success and closes.
                if (selectedIndex == position) {
                    showSnack(getString(R.string.modify_success));
                    CalveRelUtils.finishActivity(SettingVoiceControlActivity.this);
                } else {
                    // The value sent is the one at the same index as the tapped name. The progress
                    // dialog stays up until onVoiceResult or onModifyFail dismisses it.
                    String value = voiceValueArray[position];
                    showDefaultProgressDialog();
                    presenter.setVoiceControl(value);
                }
            }
        }
    }

}
