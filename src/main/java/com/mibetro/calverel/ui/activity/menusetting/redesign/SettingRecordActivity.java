/*
 * Lists microphone options from parallel name and value resource arrays and highlights the one
 * matching the menu's current audio-in value. Tapping a different row shows a progress dialog and
 * sends the matching value through an AudioInputPresenter; conType decides whether that is a
 * RecordPresenter or a RecordVoicePresenter. onModifyResult and showModifyFailure end the flow by
 * dismissing that dialog, and onModifyResult also updates hisiMenu, the selection and the activity
 * result.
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
import com.mibetro.calverel.ui.activity.menusetting.present.RecordPresenter;
import com.mibetro.calverel.ui.activity.menusetting.present.RecordVoicePresenter;
import com.mibetro.calverel.utils.CalveRelUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import contract.AudioInputPresenter;

public class SettingRecordActivity extends BleSettingActivity {

    private static final int REQUEST_CODE = 1;
    private String[] micNames;
    private String[] micValues;
    private RecyclerView recyclerView;
    private MicAdapter adapter;
    private Context context = this;
    private List<String> micNameList = new ArrayList<>();
    AudioInputPresenter audioInputPresenter;
    private int selectedIndex;

    /**
     * Puts the menu JSON, connection type and device id into the intent under "menu", "con_type"
     * and "deviceId".
     */
    public static void launchForResult(Activity activity,
                                       String deviceId,
                                       String menu,
                                       int conType){
        Intent intent = new Intent(activity, SettingRecordActivity.class);
        intent.putExtra("menu", menu);
        intent.putExtra("con_type", conType);
        intent.putExtra("deviceId", deviceId);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    /**
     * Must run after initViews, so that adapter exists before any result callback calls
     * notifyDataSetChanged.
     */
    private void initData() {
        micNames = getResources().getStringArray(R.array.mic_names_fromdr1500);
        micValues = getResources().getStringArray(R.array.hisi_mic_values);
        selectedIndex = CalveRelUtils.indexOfString(micValues, hisiMenu.getAudioin_mute());

        // Rows are built from micNames, while clicks index micValues by the same position, so both
        // arrays must keep the same order and length.
        micNameList = Arrays.asList(micNames);

        // audioInputPresenter is set only when conType equals OPTION_36 or OPTION_37; for any
        // other value it stays unassigned.
        if(conType == CalveRelConstants.OPTION_36) {
            audioInputPresenter  = new RecordPresenter(this);
        }

        if(conType == CalveRelConstants.OPTION_37) {
            audioInputPresenter = new RecordVoicePresenter(this, BleDeviceManager.getInstance().getOrCreateDevice(deviceId, DeviceDatabase.getInstance(this).getDevice(deviceId)));
        }

    }

    private void initViews() {
        ((ImageView)findViewById(R.id.setting_top_iv)).setImageResource(R.mipmap.dc_ic_record);
        ((TextView)findViewById(R.id.setting_top_tv)).setText(R.string.dc_setting_record_explain1);
        ((TextView)findViewById(R.id.setting_desc)).setText(R.string.dc_setting_record_explain2);
        recyclerView = findViewById(R.id.recycleView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new MicAdapter();
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_common);
        setTitle(R.string.dc_audio_title_fromdr1500);
        initViews();
        initData();
    }

    private void returnResult() {
        Intent intent = new Intent();
        intent.putExtra("menu", JSON.toJSONString(hisiMenu));
        setResult(Activity.RESULT_OK, intent);
    }

    public void showModifyFailure() {
        dismissProgressDialog();
        showSnack(getString(R.string.modify_fail));
    }

    /**
     * The value is looked up again in micValues to find the row to highlight. The activity is
     * finished whether or not the change succeeded, after the snack is shown.
     */
    public void onModifyResult(Boolean result, String value) {
        dismissProgressDialog();

        if (result) {
            hisiMenu.setAudioin_mute(value);
            selectedIndex = CalveRelUtils.indexOfString(micValues, value);
            adapter.notifyDataSetChanged();
            showSnack(getString(R.string.modify_success));
            returnResult();
        } else {
            showSnack(getString(R.string.modify_fail));
        }
        CalveRelUtils.finishActivity(SettingRecordActivity.this);
    }


    public class MicAdapter extends RecyclerView.Adapter<MicAdapter.MicViewHolder> {

        @Override
        public MicAdapter.MicViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MicAdapter.MicViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.dc_item_setting2, parent, false));
        }

        @Override
        public void onBindViewHolder(MicAdapter.MicViewHolder holder, int position) {
            holder.bindView(position);
        }

        @Override
        public int getItemCount() {
            return micNameList == null ? 0 : micNameList.size();
        }

        public class MicViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            TextView nameView;
            ImageView selectedIcon;
            /**
             * Adapter position saved by bindView; onClick uses it to pick the value from
             * micValues.
             */
            int position;

            public MicViewHolder(View itemView) {
                super(itemView);
                nameView = itemView.findViewById(R.id.name);
                selectedIcon = itemView.findViewById(R.id.selected_iv);
                itemView.setOnClickListener(this);
            }


            public void bindView(int position) {
                this.position = position;
                nameView.setText(micNameList.get(position));
                if (selectedIndex == position) {
                    selectedIcon.setVisibility(View.VISIBLE);
                    nameView.setTextColor(getResources().getColor(R.color.colorAccent));
                    itemView.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_setting_item_selected));
                } else {
                    selectedIcon.setVisibility(View.INVISIBLE);
                    nameView.setTextColor(getResources().getColor(R.color.textColorTertiary));
                    itemView.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_setting_item_unselected));
                }
            }

            /**
             * Tapping the row that is already selected finishes the activity with a success
             * message and sends nothing to the device.
             */
            @Override
            public void onClick(View v) {
                if (selectedIndex == position) {
                    CalveRelUtils.finishActivity(SettingRecordActivity.this);
                    showSnack(getString(R.string.modify_success));
                    return;
                }
                String micValue = micValues[position];
                showDefaultProgressDialog();
                audioInputPresenter.setAudioInMute(micValue);

            }
        }
    }



}
