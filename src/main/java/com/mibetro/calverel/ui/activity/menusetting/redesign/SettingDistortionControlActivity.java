/*
 * Shows distortion control choices as a single-select list. Labels and device values come from two
 * parallel string-array resources. The selected row is the index in the values array that matches
 * the menu's wdr_enable value. The HisiMenu arrives as JSON from saved state or the launch intent
 * and is written back as JSON on save and in saveResult.
 */
package com.mibetro.calverel.ui.activity.menusetting.redesign;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.mibetro.calverel.R;
import com.mibetro.calverel.model.hisi.HisiMenu;
import com.mibetro.calverel.ui.activity.BaseDeviceActivity;
import com.mibetro.calverel.utils.CalveRelUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 畸变校正
 */
public class SettingDistortionControlActivity extends BaseDeviceActivity {


    /**
     * Request code used by start when launching this screen for a result.
     */
    private static final int REQUEST_CODE = 1;
    private HisiMenu menu;
    public static final String EXTRA_MENU = "menu";
    private RecyclerView recyclerView;
    private OptionAdapter adapter;
    private List<String> items = new ArrayList<>();
    /**
     * names[i] is the label shown for the device value values[i], so both arrays must keep the
     * same order and length.
     */
    private String[] names;
    private String[] values;
    /**
     * Row position to highlight, found by matching wdr_enable against values; bindView compares it
     * with each row's position.
     */
    private int selectedIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_common);
        setTitle(R.string.dc_setting_distortion_control);
        String menuString;
        // Saved state is preferred over the intent. An empty or missing string leaves menu
        // unparsed.
        if (savedInstanceState != null) {
            menuString = savedInstanceState.getString(EXTRA_MENU, "");
        } else {
            menuString = getIntent().getStringExtra(EXTRA_MENU);
        }
        if (!TextUtils.isEmpty(menuString)) {
            menu = JSON.parseObject(menuString, HisiMenu.class);
        }
        // The adapter is attached before items is filled. getItemCount reads the items field on
        // each call, so it reflects the list assigned in loadOptions.
        initViews();
        loadOptions();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Storing the menu JSON lets a recreated activity rebuild its state without the original
        // intent.
        outState.putString(EXTRA_MENU, JSON.toJSONString(menu));
    }

    public static void start(Activity context, String deviceId, String menuString) {
        Intent intent = new Intent(context, SettingDistortionControlActivity.class);
        intent.putExtra(EXTRA_MENU, menuString);
        intent.putExtra("deviceId", deviceId);
        context.startActivityForResult(intent, REQUEST_CODE);
    }

    private void loadOptions() {
        names = getResources().getStringArray(R.array.distortion_control_names);
        values = getResources().getStringArray(R.array.distortion_control_values);
        selectedIndex = CalveRelUtils.indexOfString(values, menu.getWdr_enable());
        // Arrays.asList gives a fixed-size list backed by names, one row per label.
        items = Arrays.asList(names);
    }

    private void initViews() {
        ImageView topIcon = findViewById(R.id.setting_top_iv);
        topIcon.setImageResource(R.mipmap.dc_ic_distortion_control);
        TextView topText = findViewById(R.id.setting_top_tv);
        topText.setText(R.string.dc_setting_hdr_explain);
        TextView descText = findViewById(R.id.setting_desc);
        descText.setText(R.string.dc_setting_distortion_control_explain2);
        recyclerView = (RecyclerView) findViewById(R.id.recycleView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new OptionAdapter();
        recyclerView.setAdapter(adapter);
    }

    private void saveResult() {
        Intent intent = new Intent();
        intent.putExtra(EXTRA_MENU, JSON.toJSONString(menu));
        setResult(RESULT_OK, intent);
    }


    public class OptionAdapter extends RecyclerView.Adapter<OptionAdapter.OptionViewHolder> {

        @Override
        public OptionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.dc_item_setting2, parent, false);
            return new OptionViewHolder(v);
        }

        @Override
        public void onBindViewHolder(OptionViewHolder holder, int position) {
            holder.bindView(position);
        }

        @Override
        public int getItemCount() {
            return items == null ? 0 : items.size();
        }

        public class OptionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            TextView nameView;
            ImageView selectedIcon;
            /**
             * Cached at bind time so onClick can index values with the row's current position.
             */
            int position;

            public OptionViewHolder(View itemView) {
                super(itemView);
                nameView = itemView.findViewById(R.id.name);
                selectedIcon = itemView.findViewById(R.id.selected_iv);
                itemView.setOnClickListener(this);
            }

            public void bindView(int position) {
                this.position = position;
                nameView.setText(items.get(position));
                // The selected row gets the accent text color, a visible check icon and the
                // selected background; every other row gets the opposite styling.
                if (selectedIndex == position) {
                    selectedIcon.setVisibility(View.VISIBLE);
                    nameView.setTextColor(getResources().getColor(R.color.colorAccent));
                    itemView.setBackground(getDrawable(R.drawable.bg_setting_item_selected));
                } else {
                    selectedIcon.setVisibility(View.INVISIBLE);
                    nameView.setTextColor(getResources().getColor(R.color.textColorTertiary));
                    itemView.setBackground(getDrawable(R.drawable.bg_setting_item_unselected));
                }
            }

            @Override
            public void onClick(View v) {
                // Clicking the row that is already selected only shows the success message.
                if (selectedIndex == position) {
                    showSnack(getString(R.string.modify_success));
                    return;
                }
                String newValue = values[position];
            }


        }
    }
}
