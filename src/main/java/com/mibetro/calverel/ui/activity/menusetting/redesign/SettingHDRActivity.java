/*
 * Lets the user switch the device's HDR setting, which is kept in the menu's wdr_enable field, and
 * returns the updated menu to the caller. hisiMenu, deviceId and conType come from
 * BleSettingActivity. loadSettings finds the highlighted row by looking up wdr_enable in a value
 * array and picks an HdrSetter by connection type. Tapping another row hands that row's value to
 * the presenter, and the outcome comes back through onModifyResult or onModifyFailed, which update
 * the menu, the list and the activity result. Row i shows names[i] and sends values[i].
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
import com.mibetro.calverel.constants.CalveRelConstants;
import com.mibetro.calverel.ble.BleDeviceManager;
import com.mibetro.calverel.manager.DeviceDatabase;
import com.mibetro.calverel.ui.activity.menusetting.base.BleSettingActivity;
import com.mibetro.calverel.ui.activity.menusetting.present.HdrPresenter;
import com.mibetro.calverel.ui.activity.menusetting.present.HdrSwitchPresenter;
import com.mibetro.calverel.utils.CalveRelUtils;

import contract.HdrSetter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SettingHDRActivity extends BleSettingActivity {
    /**
     * Request code passed to startActivityForResult so the caller can match the returned result.
     */
    private static final int REQUEST_CODE = 1;

    private RecyclerView recyclerView;
    private HdrOptionAdapter adapter;

    /**
     * This activity kept as a Context for ContextCompat.getDrawable inside the nested view holder.
     */
    private final Context context = this;

    private String[] values;
    private String[] names;
    private List<String> items = new ArrayList<>();
    /**
     * Index in values of the current wdr_enable value; bindView highlights the row equal to it.
     */
    private int selectedIndex;
    /**
     * Sends the chosen value to the device; loadSettings picks the implementation from conType.
     */
    HdrSetter presenter;

    /**
     * The con_type extra carries the connection type, and menu is a HisiMenu in JSON form.
     */
    public static void start(Activity activity, String deviceId, String menu, int conType) {
        Intent intent = new Intent(activity, SettingHDRActivity.class);
        intent.putExtra("menu", menu);
        intent.putExtra("con_type", conType);
        intent.putExtra("deviceId", deviceId);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_common);
        setTitle("HDR");
        // The adapter is attached before loadSettings fills items; the rows still show because
        // RecyclerView lays them out after onCreate returns and reads items at that point.
        initViews();
        loadSettings();
    }

    private void loadSettings() {
        names = getResources().getStringArray(R.array.wdr_names);

        values = getResources().getStringArray(R.array.hisi_wdr_values);
        String curValue = hisiMenu.getWdr_enable();
        selectedIndex = CalveRelUtils.indexOfString(values, curValue);

        items = Arrays.asList(names);

        // conType is read as a static field of BleSettingActivity. OPTION_36 uses HdrPresenter,
        // and OPTION_37 (Bluetooth, per the comment below) uses HdrSwitchPresenter bound to the
        // device that BleDeviceManager returns for deviceId, built from the DeviceDatabase record.
        if (BleSettingActivity.conType == CalveRelConstants.OPTION_36) {
            presenter = new HdrPresenter(this);
        }

        if (BleSettingActivity.conType == CalveRelConstants.OPTION_37) {//蓝牙
            presenter = new HdrSwitchPresenter(this,
                    BleDeviceManager.getInstance().getOrCreateDevice(deviceId, DeviceDatabase.getInstance(this).getDevice(deviceId)));
        }
    }

    /**
     * Failure path: hides the progress dialog shown in onClick and shows a failure message; the
     * menu, highlight and result stay as they were, and the page stays open.
     */
    public void onModifyFailed() {
        dismissProgressDialog();
        showSnack(getString(R.string.modify_fail));
    }

    /**
     * On true, wdr_enable takes the sent value, the highlight is recomputed from that value, the
     * whole list is redrawn, and the edited menu becomes the RESULT_OK result. On false only a
     * failure message is shown. The page closes in both cases.
     */
    public void onModifyResult(Boolean result, String value) {
        dismissProgressDialog();
        if (result) {
            hisiMenu.setWdr_enable(value);
            selectedIndex = CalveRelUtils.indexOfString(values, value);
            adapter.notifyDataSetChanged();
            showSnack(getString(R.string.modify_success));
            returnResult();
        } else {
            showSnack(getString(R.string.modify_fail));
        }
        CalveRelUtils.finishActivity(this);
    }

    private void initViews() {
        ((ImageView) findViewById(R.id.setting_top_iv)).setImageResource(R.mipmap.dc_ic_setting_hdr);
        ((TextView) findViewById(R.id.setting_top_tv)).setText(R.string.dc_setting_hdr_explain);
        ((TextView) findViewById(R.id.setting_desc)).setText(R.string.dc_setting_hdr_explain2);

        recyclerView = findViewById(R.id.recycleView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new HdrOptionAdapter();
        recyclerView.setAdapter(adapter);
    }

    /**
     * Records the whole hisiMenu as JSON under "menu"; it does not close the page.
     */
    private void returnResult() {
        Intent result = new Intent();
        result.putExtra("menu", JSON.toJSONString(hisiMenu));
        setResult(RESULT_OK, result);
    }

    /**
     * Rows read the activity's items, selectedIndex and values directly, so changes show only
     * after notifyDataSetChanged.
     */
    public class HdrOptionAdapter extends RecyclerView.Adapter<HdrOptionAdapter.HdrOptionViewHolder> {

        @Override
        public void onBindViewHolder(HdrOptionViewHolder holder, int position) {
            holder.bindView(position);
        }

        @Override
        public HdrOptionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new HdrOptionViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.dc_item_setting2, parent, false));
        }

        @Override
        public int getItemCount() {
            return items == null ? 0 : items.size();
        }

        public class HdrOptionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            TextView nameView;
            ImageView selectedIcon;
            /**
             * Row this recycled holder was last bound to; onClick uses it to pick
             * values[position].
             */
            int position;

            public HdrOptionViewHolder(View itemView) {
                super(itemView);
                nameView = itemView.findViewById(R.id.name);
                selectedIcon = itemView.findViewById(R.id.selected_iv);
                itemView.setOnClickListener(this);
            }

            /**
             * Every style attribute is set in both branches because a recycled holder may still
             * carry the other row's style.
             */
            public void bindView(int position) {
                this.position = position;
                nameView.setText(items.get(position));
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

            @Override
            public void onClick(View v) {
                // Tapping the current value sends nothing, reports success and closes the page
                // without setting a result.
                if (selectedIndex == position) {
                    showSnack(getString(R.string.modify_success));
                    CalveRelUtils.finishActivity(SettingHDRActivity.this);
                    return;
                }
                final String value = values[position];
                showDefaultProgressDialog();
                // The progress dialog stays up until onModifyResult or onModifyFailed dismisses
                // it.
                presenter.setHdrEnabled(value);
            }
        }
    }
}
