/*
 * Shows a device's video settings (encoding, resolution, dynamic-range mode, frame rate, and
 * optionally a rear-recording resolution) as a RecyclerView list and sends changes to the device.
 * onCreate restores a HisiMenu snapshot from the "menu" JSON string, either from the saved state
 * or from the launching intent. It then loads parallel name/value string arrays chosen by plugin
 * name and device channel, and builds the row list. Tapping a row opens a SelectDialog, and the
 * chosen index is mapped into the matching values array. updateSetting sends the value through an
 * interactor; on success it writes the value into hisiMenu, refreshes the affected rows, and puts
 * the updated JSON in the activity result under "menu". Each names array must stay index-aligned
 * with its values array, because an index found in the values is used to read the names.
 */
package com.mibetro.calverel.ui.activity.menusetting.old.hisi;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.mibetro.calverel.R;
import com.mibetro.calverel.interactor.hisicardvapi.BackSensorQuery;
import com.mibetro.calverel.interactor.hisicardvapi.SettingFlagTwelveCommand;
import com.mibetro.calverel.interactor.hisicardvapi.SetWdrTask;
import com.mibetro.calverel.interactor.hisicardvapi.SetFlagPairInteractor;
import com.mibetro.calverel.interactor.hisicardvapi.ResolutionInteractor;
import com.mibetro.calverel.model.SettingMenu;
import com.mibetro.calverel.model.hisi.HisiMenu;
import com.mibetro.calverel.ui.activity.BaseDeviceActivity;
import com.mibetro.midrive.base.ui.view.SelectDialog;
import com.mibetro.midrive.base.utils.ActivityNavigator;

import callback.ResultCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class VideoSettingActivity extends BaseDeviceActivity {
    /**
     * Rows in display order; a row's position here is its adapter position. updateSetting finds
     * rows with indexOf, which works because onCreate and the rear-sensor callback add each
     * SettingMenu at most once.
     */
    private List<SettingMenu> menuItems = new ArrayList<>();
    private RecyclerView recyclerView;
    private SettingAdapter adapter;
    /**
     * Device settings snapshot parsed from JSON. It stays null when no "menu" string was supplied;
     * then every setting row binds an empty value and gets no click listener.
     */
    private HisiMenu hisiMenu;
    /**
     * 视频编码格式
     */
    private String[] videoCodeNames;
    /**
     * Device-side encoding values; entry i is shown to the user as videoCodeNames[i].
     */
    private String[] videoCodeValues;
    /**
     * H.264视频分辨率
     */
    private String[] h264ResolutionNames;
    /**
     * Device-side H.264 resolution values, index-aligned with h264ResolutionNames; used when the
     * encoding is not "hevc".
     */
    private String[] h264ResolutionValues;
    /**
     * H.265视频分辨率
     */
    private String[] h265ResolutionNames;
    /**
     * Device-side H.265 resolution values, index-aligned with h265ResolutionNames; used only when
     * the encoding equals "hevc".
     */
    private String[] h265ResolutionValues;
    /**
     * 宽动态
     */
    private String[] wdrNames;
    /**
     * Device-side dynamic-range values, index-aligned with wdrNames.
     */
    private String[] wdrValues;

    /**
     * 视频帧率
     */
    private String[] p1nFrameRateNames;
    /**
     * Device-side frame-rate values paired by index with p1nFrameRateNames, even though the two
     * fields have different prefixes.
     */
    private String[] frameRateValues;

    /**
     * Returns a string resource id, not text. The first plugin group switches to the alternate
     * title, the second group explicitly keeps the default, and any other plugin also gets the
     * default.
     */
    private int getVideoCodeTitle() {
        int resId = R.string.dc_video_code_title;
        if ("Mai16HisDashCam".equals(getPluginName())
                || "Mai2500HisiDashCamIntl".equals(getPluginName())
                || "Mai2500HisiDashCam".equals(getPluginName())
                || "Mai2400HisiDashCam".equals(getPluginName())
                || "Mai2401HisiDashCam".equals(getPluginName())) {
            resId = R.string.dc_video_code_dr0016_title;
        }
        if ("MAIHisiCalveRel".equals(getPluginName())
                || "MAIHisiMirrorCalveRel".equals(getPluginName())
                || "MAIHisiDashCam2".equals(getPluginName())
                || "MAIStreamMediaCalveRel".equals(getPluginName())
                || "MAI4KHisiDashCam".equals(getPluginName())) {
            resId = R.string.dc_video_code_title;
        }
        return resId;
    }

    /**
     * Returns literal text rather than a resource, so it is not localized. Four plugins get "WDR",
     * and every other plugin, including the one in the else-if branch, gets "HDR".
     */
    private String getWdrTitle() {
        String title = "HDR";
        if ("Mai2500HisiDashCamIntl".equals(getPluginName())
                || "Mai2500HisiDashCam".equals(getPluginName())
                || "Mai2400HisiDashCam".equals(getPluginName())
                || "Mai2401HisiDashCam".equals(getPluginName())) {
            title = "WDR";
        } else if ("Mai16HisDashCam".equals(getPluginName())) {
            title = "HDR";
        }
        return title;
    }

    /**
     * One plugin labels the resolution row with the pre-recording resolution string; all others
     * use the generic title.
     */
    private int getResolutionTitle() {
        int resId = R.string.dc_video_resolution_title;
        if ("MAI4KHisiDashCam".equals(getPluginName())) {
            resId = R.string.video_prerecording_resolution;
        }
        return resId;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dc_activity_setting);
        setTitle(getString(R.string.dc_video_setting));
        // The empty default is replaced by whichever source applies; only a non-empty string is
        // parsed below.
        String values = "";
        if (savedInstanceState != null) {
            // Falls back to "" when the key is missing, so a restored state without a snapshot
            // leaves hisiMenu null.
            values = savedInstanceState.getString("menu", "");
        } else {
            // getStringExtra returns null when the extra is absent; TextUtils.isEmpty below treats
            // null and "" alike.
            values = getIntent().getStringExtra("menu");
        }
        if (!TextUtils.isEmpty(values)) {
            hisiMenu = JSON.parseObject(values, HisiMenu.class);
        }
        // The same encoding names and values serve every plugin; only the resolution tables vary
        // below.
        videoCodeNames = getResources().getStringArray(R.array.video_code_dr0016_names);
        videoCodeValues = getResources().getStringArray(R.array.hisi_video_code_values);
        // Chooses the H.265 resolution table. Some branches reuse another plugin's names array
        // with their own values array, so each such pair must have equal length to keep indices
        // aligned.
        if ("MAIHisiMirrorCalveRel".equals(getPluginName())
                || "MAIHisiDashCam2".equals(getPluginName())) {
            h265ResolutionNames = getResources().getStringArray(R.array.video_265_006_resolution_names);
            h265ResolutionValues = getResources().getStringArray(R.array.hisi_video_265_006_resolution_values);
        } else if ("MAI4KHisiDashCam".equals(getPluginName())) {
            h265ResolutionNames = getResources().getStringArray(R.array.video_265_dr0011_resolution_names);
            h265ResolutionValues = getResources().getStringArray(R.array.video_265_dr0011_resolution_values);
        } else if ("Mai16HisDashCam".equals(getPluginName())) {
            h265ResolutionNames = getResources().getStringArray(R.array.video_265_dr0016_resolution_names);
            h265ResolutionValues = getResources().getStringArray(R.array.video_265_dr0016_resolution_values);
        } else if ("Mai2500HisiDashCamIntl".equals(getPluginName())
                || "Mai2500HisiDashCam".equals(getPluginName())) {
            h265ResolutionNames = getResources().getStringArray(R.array.video_265_dr0016_resolution_names);
            h265ResolutionValues = getResources().getStringArray(R.array.video_265_dr2500_resolution_values);
        } else if ("Mai2400HisiDashCam".equals(getPluginName())) {
            // 2400国内版/国际版 分辨率sheet
            if (getDeviceChannel().equals(40001001L) || getDeviceChannel().equals(40001002L)) {
                h265ResolutionNames = getResources().getStringArray(R.array.video_265_dr2400_inland_resolution_names);
                h265ResolutionValues = getResources().getStringArray(R.array.video_265_dr2400_inland_resolution_values);
            } else {
                h265ResolutionNames = getResources().getStringArray(R.array.video_265_dr2400_resolution_names);
                h265ResolutionValues = getResources().getStringArray(R.array.video_265_dr2400_resolution_values);
            }
        } else if ("Mai2401HisiDashCam".equals(getPluginName())) {
            // 2401国内版/国际版 分辨率sheet
            if (getDeviceChannel().equals(49001001L) || getDeviceChannel().equals(49001002L)) {
                h265ResolutionNames = getResources().getStringArray(R.array.video_265_dr2400_inland_resolution_names);
                h265ResolutionValues = getResources().getStringArray(R.array.video_265_dr2400_inland_resolution_values);
            } else {
                h265ResolutionNames = getResources().getStringArray(R.array.video_265_dr2400_resolution_names);
                h265ResolutionValues = getResources().getStringArray(R.array.video_265_dr2400_resolution_values);
            }
        } else {
            h265ResolutionNames = getResources().getStringArray(R.array.video_265_resolution_names);
            h265ResolutionValues = getResources().getStringArray(R.array.hisi_video_265_resolution_values);
        }

        // Chooses the H.264 table with the same plugin and channel branching as the H.265 table,
        // so both tables follow one device profile.
        if ("MAI4KHisiDashCam".equals(getPluginName())) {
            h264ResolutionNames = getResources().getStringArray(R.array.video_264_dr0011_resolution_names);
            h264ResolutionValues = getResources().getStringArray(R.array.hisi_video_264_dr0011_resolution_values);
        } else if ("Mai16HisDashCam".equals(getPluginName())) {
            h264ResolutionNames = getResources().getStringArray(R.array.video_264_dr0016_resolution_names);
            h264ResolutionValues = getResources().getStringArray(R.array.hisi_video_264_dr0016_resolution_values);
        } else if ("Mai2500HisiDashCamIntl".equals(getPluginName())
                || "Mai2500HisiDashCam".equals(getPluginName())) {
            h264ResolutionNames = getResources().getStringArray(R.array.video_264_dr0016_resolution_names);
            h264ResolutionValues = getResources().getStringArray(R.array.hisi_video_264_dr2500_resolution_values);
        } else if ("Mai2400HisiDashCam".equals(getPluginName())) {
            // 2400国内版/国际版 分辨率sheet
            if (getDeviceChannel().equals(40001001L) || getDeviceChannel().equals(40001002L)) {
                h264ResolutionNames = getResources().getStringArray(R.array.video_264_dr2400_inland_resolution_names);
                h264ResolutionValues = getResources().getStringArray(R.array.hisi_video_264_dr2400_inland_resolution_values);
            } else {
                h264ResolutionNames = getResources().getStringArray(R.array.video_264_dr2400_resolution_names);
                h264ResolutionValues = getResources().getStringArray(R.array.hisi_video_264_dr2400_resolution_values);
            }
        } else if ("Mai2401HisiDashCam".equals(getPluginName())) {
            // 2401国内版/国际版 分辨率sheet
            if (getDeviceChannel().equals(49001001L) || getDeviceChannel().equals(49001002L)) {
                h264ResolutionNames = getResources().getStringArray(R.array.video_264_dr2400_inland_resolution_names);
                h264ResolutionValues = getResources().getStringArray(R.array.hisi_video_264_dr2400_inland_resolution_values);
            } else {
                h264ResolutionNames = getResources().getStringArray(R.array.video_264_dr2400_resolution_names);
                h264ResolutionValues = getResources().getStringArray(R.array.hisi_video_264_dr2400_resolution_values);
            }
        } else {
            h264ResolutionNames = getResources().getStringArray(R.array.video_264_resolution_names);
            h264ResolutionValues = getResources().getStringArray(R.array.hisi_video_264_resolution_values);
        }
        // Dynamic-range and frame-rate tables are the same for every plugin; whether their rows
        // appear is decided separately below.
        wdrNames = getResources().getStringArray(R.array.wdr_names);
        wdrValues = getResources().getStringArray(R.array.hisi_wdr_values);
        p1nFrameRateNames = getResources().getStringArray(R.array.p1n_hz_new_common_names);
        frameRateValues = getResources().getStringArray(R.array.video_frame_rate);

        // Encoding and resolution rows are always present and always come first, in this order.
        menuItems.add(SettingMenu.VIDEO_CODE);
        menuItems.add(SettingMenu.VIDEO_RESOLUTION);
        // Only these plugins get a dynamic-range row; for others, the WDR arrays are loaded but
        // never shown.
        if ("Mai16HisDashCam".equals(getPluginName())
                || "Mai2500HisiDashCamIntl".equals(getPluginName())
                || "Mai2500HisiDashCam".equals(getPluginName())
                || "Mai2400HisiDashCam".equals(getPluginName())
                || "Mai2401HisiDashCam".equals(getPluginName())) {
            menuItems.add(SettingMenu.WDR);
        }
        // Asynchronous rear-sensor check. Its callback touches the adapter, so it relies on
        // initRecyclerView at the end of onCreate having already assigned the adapter by the time
        // the response arrives.
        if ("MAI4KHisiDashCam".equals(getPluginName())) {
            // 先查询是否支持后路
            new BackSensorQuery(this, new ResultCallback<Boolean>() {
                @Override
                public void onResponse(Boolean result) {
                    // Unboxes the Boolean; a false result leaves the list unchanged, and onFailure
                    // below is empty, so a failed query also just omits the row.
                    if (result) {
                        // Appends at the current end; because the response comes after onCreate
                        // has finished adding rows, this row ends up after any P1N row.
                        menuItems.add(menuItems.size(), SettingMenu.BACKSENSORREC);
                        adapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onFailure(int errorCode, String msg) {

                }
            }).queryBackSensor();

        }
        // The frame-rate row needs a snapshot whose frame-rate field is non-null, plus either a
        // listed channel id, a listed module id, or the one named plugin. An empty but non-null
        // field still adds the row, which then binds empty and has no listener.
        if (hisiMenu != null) {
            if (hisiMenu.getP1N0enable() != null) {
                if (getDeviceChannel().equals(35001003L) || getDeviceChannel().equals(35001004L) || getDeviceChannel().equals(37001003L) || getDeviceChannel().equals(37001004L) || getDeviceChannel().equals(40001003L) || getDeviceChannel().equals(40001004L) || getDeviceChannel().equals(38001003L) || getDeviceModule().equals(38002) || getDeviceModule().equals(38004) || "Mai2500HisiDashCamIntl".equals(getPluginName())) {
                    menuItems.add(SettingMenu.P1N);
                }
            }
        }

        // Runs last so the adapter sees every row added synchronously above.
        initRecyclerView();
    }

    private void initRecyclerView() {
        recyclerView = findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Fixed size is declared because row insertions from the rear-sensor callback do not
        // change the list's own dimensions.
        recyclerView.setHasFixedSize(true);
        adapter = new SettingAdapter();
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Persists the current snapshot under the same "menu" key that onCreate reads, so changes
        // made in this screen survive recreation.
        outState.putString("menu", JSON.toJSONString(hisiMenu));
    }

    /**
     * Adapter over menuItems; all binding and click logic lives in SettingViewHolder.
     */
    public class SettingAdapter extends RecyclerView.Adapter<SettingViewHolder> {

        @NonNull
        @Override
        public SettingViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            return new SettingViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.dc_item_setting, viewGroup, false));
        }

        @Override
        public void onBindViewHolder(@NonNull SettingViewHolder holder, int position) {
            holder.bindView(position);
        }

        @Override
        public int getItemCount() {
            // Row count tracks menuItems directly, so a notifyDataSetChanged after the list
            // changes is enough to show an added row.
            return menuItems != null ? menuItems.size() : 0;
        }
    }

    /**
     * One row view. It is its own click listener, attached only when the row has a value to edit,
     * so rows without data stay inert.
     */
    public class SettingViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        View dividerView, arrowView;
        TextView nameText, valueText;
        boolean isPortrait;

        public SettingViewHolder(@NonNull View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.name);
            valueText = itemView.findViewById(R.id.value);
            arrowView = itemView.findViewById(R.id.list_arrow);
            dividerView = itemView.findViewById(R.id.divide);
            // Orientation is read once when the holder is created and is used only to format the
            // rear-recording resolution text.
            isPortrait = ActivityNavigator.isPortraitLayout();
        }

        /**
         * Sets the title and the current value for the row's setting. Each value is found by
         * locating the device value in the values array and then reading the same index from the
         * names array.
         */
        public void bindView(int position) {
            SettingMenu menu = menuItems.get(position);
            switch (menu) {
                case VIDEO_CODE:
                    nameText.setText(getVideoCodeTitle());
                    if (hisiMenu != null && !TextUtils.isEmpty(hisiMenu.getVideoencode())) {
                        // findValueIndex returns 0 for an unknown value, so an unrecognized device
                        // encoding displays the first name instead of throwing.
                        valueText.setText(videoCodeNames[findValueIndex(videoCodeValues, hisiMenu.getVideoencode())]);
                        itemView.setOnClickListener(this);
                    } else {
                        valueText.setText("");
                        itemView.setOnClickListener(null);
                    }
                    break;
                case VIDEO_RESOLUTION:
                    nameText.setText(getResolutionTitle());
                    // Needs both resolution and encoding, because the encoding decides which
                    // resolution table is used for the lookup.
                    if (hisiMenu != null && !TextUtils.isEmpty(hisiMenu.getResolution()) && !TextUtils.isEmpty(hisiMenu.getVideoencode())) {
                        // Only the exact string "hevc" selects the H.265 table; any other
                        // encoding, including an unrecognized one, uses the H.264 table.
                        if ("hevc".equals(hisiMenu.getVideoencode())) {
                            valueText.setText(h265ResolutionNames[findValueIndex(h265ResolutionValues, hisiMenu.getResolution())]);
                        } else {
                            valueText.setText(h264ResolutionNames[findValueIndex(h264ResolutionValues, hisiMenu.getResolution())]);
                        }
                        itemView.setOnClickListener(this);
                    } else {
                        valueText.setText("");
                        itemView.setOnClickListener(null);
                    }
                    break;
                case WDR:
                    nameText.setText(getWdrTitle());
                    if (hisiMenu != null && !TextUtils.isEmpty(hisiMenu.getWdr_enable())) {
                        valueText.setText(wdrNames[findValueIndex(wdrValues, hisiMenu.getWdr_enable())]);
                        itemView.setOnClickListener(this);
                    } else {
                        valueText.setText("");
                        itemView.setOnClickListener(null);
                    }
                    break;
                case P1N:
                    nameText.setText(R.string.video_frame_rate_dr0016);
                    if (hisiMenu != null && !TextUtils.isEmpty(hisiMenu.getP1N0enable())) {
                        // Frame-rate lookup uses frameRateValues against p1nFrameRateNames, the
                        // pairing set up in onCreate.
                        valueText.setText(p1nFrameRateNames[findValueIndex(frameRateValues, hisiMenu.getP1N0enable())]);
                        itemView.setOnClickListener(this);

                    } else {
                        valueText.setText("");
                        itemView.setOnClickListener(null);
                    }
                    break;
                case BACKSENSORREC:
                    nameText.setText(R.string.post_record_resolution);
                    // Fixed text that depends only on orientation; no value comes from hisiMenu,
                    // and no click listener is set for this row.
                    valueText.setText(isPortrait ? "1080 * 1920" : "1920 * 1080");
                    break;
            }
            // Hides the divider under the last row only. For example, with 3 rows, position 2
            // satisfies 2 >= 2 and hides it, while positions 0 and 1 show it.
            if (position >= menuItems.size() - 1) {
                dividerView.setVisibility(View.GONE);
            } else {
                dividerView.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Opens a single-choice dialog for the tapped row, with the device's current value
         * preselected. It repeats the null and empty checks from bindView because the snapshot can
         * change between bind and click.
         */
        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            SettingMenu menu = menuItems.get(position);
            switch (menu) {
                case VIDEO_CODE:
                    if (hisiMenu != null && !TextUtils.isEmpty(hisiMenu.getVideoencode())) {
                        // Preselects the current encoding, or index 0 if the device value is not
                        // in the table.
                        int selectIndex = findValueIndex(videoCodeValues, hisiMenu.getVideoencode());
                        SelectDialog selectDialog = new SelectDialog(VideoSettingActivity.this);
                        selectDialog.setMultiStyle(true);
                        selectDialog.setTitle(getString(getVideoCodeTitle()));
                        selectDialog.setItemsAndSelection(Arrays.asList(videoCodeNames), selectIndex);
                        selectDialog.setOnSingleSelectListener(new SelectDialog.OnSingleSelectListener() {

                            @Override
                            public void onItemSelected(int index) {
                                // The dialog index refers to videoCodeNames, and the same index in
                                // videoCodeValues gives the value sent to the device; menu is
                                // captured to route the update.
                                updateSetting(videoCodeValues[index], menu);
                            }
                        });
                        selectDialog.show();
                    }
                    break;
                case VIDEO_RESOLUTION:
                    if (hisiMenu != null && !TextUtils.isEmpty(hisiMenu.getResolution()) && !TextUtils.isEmpty(hisiMenu.getVideoencode())) {
                        int selectIndex;
                        List<String> list;
                        String[] valueArray;
                        SelectDialog selectDialog = new SelectDialog(VideoSettingActivity.this);
                        // The table is picked again at click time, so the dialog reflects the
                        // current encoding even if it changed after the row was bound.
                        if ("hevc".equals(hisiMenu.getVideoencode())) {
                            selectIndex = findValueIndex(h265ResolutionValues, hisiMenu.getResolution());
                            list = Arrays.asList(h265ResolutionNames);
                            valueArray = h265ResolutionValues;
                        } else {
                            selectIndex = findValueIndex(h264ResolutionValues, hisiMenu.getResolution());
                            list = Arrays.asList(h264ResolutionNames);
                            valueArray = h264ResolutionValues;
                        }
                        selectDialog.setItemsAndSelection(list, selectIndex);
                        selectDialog.setMultiStyle(true);
                        selectDialog.setTitle(getString(getResolutionTitle()));
                        selectDialog.setOnSingleSelectListener(new SelectDialog.OnSingleSelectListener() {

                            @Override
                            public void onItemSelected(int index) {
                                // valueArray is the same table the list was built from, so the
                                // selected index maps to a value in the codec that is currently
                                // shown.
                                updateSetting(valueArray[index], menu);
                            }
                        });
                        selectDialog.show();
                    }
                    break;
                case WDR:
                    if (hisiMenu != null && !TextUtils.isEmpty(hisiMenu.getWdr_enable())) {
                        int selectIndex = findValueIndex(wdrValues, hisiMenu.getWdr_enable());
                        SelectDialog selectDialog = new SelectDialog(VideoSettingActivity.this);
                        // Uses the same plugin-dependent title text as the row.
                        selectDialog.setTitle(getWdrTitle());
                        selectDialog.setMultiStyle(true);
                        selectDialog.setItemsAndSelection(Arrays.asList(wdrNames), selectIndex);
                        selectDialog.setOnSingleSelectListener(new SelectDialog.OnSingleSelectListener() {

                            @Override
                            public void onItemSelected(int index) {
                                updateSetting(wdrValues[index], menu);
                            }
                        });
                        selectDialog.show();
                    }
                    break;

                case P1N:
                    if (hisiMenu != null && !TextUtils.isEmpty(hisiMenu.getP1N0enable())) {
                        // Preselects the current frame rate, or index 0 if the device value is not
                        // found.
                        int selectIndex = findValueIndex(frameRateValues, hisiMenu.getP1N0enable());
                        SelectDialog selectDialog = new SelectDialog(VideoSettingActivity.this);
                        selectDialog.setTitle(getString(R.string.video_frame_rate_dr0016));
                        selectDialog.setMultiStyle(true);
                        selectDialog.setItemsAndSelection(Arrays.asList(p1nFrameRateNames), selectIndex);
                        selectDialog.setOnSingleSelectListener(new SelectDialog.OnSingleSelectListener() {

                            @Override
                            public void onItemSelected(int index) {
                                updateSetting(frameRateValues[index], menu);
                            }
                        });
                        selectDialog.show();
                    }
                    break;
            }
        }
    }

    /**
     * Sends one changed value to the device with the interactor that fits the row, and updates
     * local state only after a true result. type is the device-side value, not the display name.
     */
    private void updateSetting(String type, SettingMenu menu) {
        // The progress dialog is dismissed in every onResponse and onFailure below, whatever the
        // result.
        showDefaultProgressDialog();
        // Row index is computed before the asynchronous call, so each callback refreshes the same
        // row; this relies on the row list not being reordered meanwhile.
        int itemIndex = menuItems.indexOf(menu);
        switch (menu) {
            case VIDEO_CODE:
                // Changing the encoding also sends a resolution: the first entry of the new
                // codec's table, since the old resolution may not exist in that table. For
                // example, choosing "hevc" sends h265ResolutionValues[0].
                new SetFlagPairInteractor(this, new ResultCallback<Boolean>() {
                    @Override
                    public void onResponse(Boolean result) {
                        dismissProgressDialog();
                        if (result) {
                            // Local state mirrors exactly the pair sent in sendFlagPair, so the
                            // resolution row can still find its value in the new table.
                            hisiMenu.setVideoencode(type);
                            hisiMenu.setResolution("hevc".equals(type) ? h265ResolutionValues[0] : h264ResolutionValues[0]);
                            adapter.notifyItemChanged(itemIndex);
                            // The resolution row is refreshed as well, because its displayed name
                            // now comes from the other codec table.
                            adapter.notifyItemChanged(menuItems.indexOf(SettingMenu.VIDEO_RESOLUTION));
                            // 修改视频格式之后，获取新的分辨率
                            new ResolutionInteractor(VideoSettingActivity.this, new ResultCallback<String>() {
                                @Override
                                public void onResponse(String resolution) {
                                    if (resolution != null) {
                                        hisiMenu.setResolution(resolution);
                                        adapter.notifyItemChanged(itemIndex);
                                        adapter.notifyItemChanged(menuItems.indexOf(SettingMenu.VIDEO_RESOLUTION));
                                        showSnack(getString(R.string.modify_success));
                                        // Publishes the result again so that it includes the
                                        // resolution reported by the device.
                                        returnResult();
                                    } else {
                                        showSnack(getString(R.string.modify_fail));
                                    }
                                }

                                @Override
                                public void onFailure(int errorCode, String msg) {
                                    showSnack(getString(R.string.modify_fail));
                                }
                            }).requestResolution();
                            // Publishes the result right away with the default resolution, so the
                            // caller sees the new encoding even if the follow-up query fails.
                            returnResult();
                        } else {
                            showSnack(getString(R.string.modify_fail));
                        }

                    }

                    @Override
                    public void onFailure(int errorCode, String msg) {
                        dismissProgressDialog();
                        showSnack(getString(R.string.modify_fail));
                    }
                }).sendFlagPair(type, "hevc".equals(type) ? h265ResolutionValues[0] : h264ResolutionValues[0]);
                break;
            case VIDEO_RESOLUTION:
                new SetFlagPairInteractor(this, new ResultCallback<Boolean>() {
                    @Override
                    public void onResponse(Boolean result) {
                        dismissProgressDialog();
                        if (result) {
                            // Only the resolution changes locally; the encoding stays as it was
                            // sent below.
                            hisiMenu.setResolution(type);
                            adapter.notifyItemChanged(itemIndex);
                            showSnack(getString(R.string.modify_success));
                            returnResult();
                        } else {
                            showSnack(getString(R.string.modify_fail));
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, String msg) {
                        dismissProgressDialog();
                        showSnack(getString(R.string.modify_fail));
                    }
                }).sendFlagPair(hisiMenu.getVideoencode(), type);
                break;
            case WDR:
                new SetWdrTask(this, new ResultCallback<Boolean>() {
                    @Override
                    public void onResponse(Boolean result) {
                        dismissProgressDialog();
                        if (result) {
                            // Stores the raw value the device accepted, which bindView then maps
                            // back to a name through wdrValues.
                            hisiMenu.setWdr_enable(type);
                            adapter.notifyItemChanged(itemIndex);
                            showSnack(getString(R.string.modify_success));
                            returnResult();
                        } else {
                            showSnack(getString(R.string.modify_fail));
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, String msg) {
                        dismissProgressDialog();
                        showSnack(getString(R.string.modify_fail));
                    }
                }).request(type);
                break;
            case P1N:
                new SettingFlagTwelveCommand(this, new ResultCallback<Boolean>() {
                    @Override
                    public void onResponse(Boolean result) {
                        dismissProgressDialog();
                        if (result) {
                            // The resolution row is refreshed too after a frame-rate change, in
                            // addition to the frame-rate row itself.
                            hisiMenu.setP1N0enable(type);
                            adapter.notifyItemChanged(itemIndex);
                            adapter.notifyItemChanged(menuItems.indexOf(SettingMenu.VIDEO_RESOLUTION));
                            showSnack(getString(R.string.modify_success));
                            returnResult();
                        } else {
                            showSnack(getString(R.string.modify_fail));
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, String msg) {
                        dismissProgressDialog();
                        showSnack(getString(R.string.modify_fail));
                    }
                }).send(type);
                break;
        }
    }

    /**
     * Puts the current snapshot, serialized to JSON under "menu", into the activity result. Each
     * call replaces the previous result, so the caller receives the state from the last successful
     * change when this activity finishes.
     */
    private void returnResult() {
        Intent data = new Intent();
        data.putExtra("menu", JSON.toJSONString(hisiMenu));
        setResult(RESULT_OK, data);
    }

    /**
     * Linear search that returns the index of the first entry equal to value, or 0 when none
     * matches or value is null. For example, values {"a","b"} with "b" returns 1, and with "c"
     * returns 0. Entries are read from string-array resources and are compared with equals, so
     * value can be null without an exception.
     */
    public int findValueIndex(String[] values, String value) {
        for (int i = 0; i < values.length; i++) {
            if (values[i].equals(value)) {
                return i;
            }
        }
        return 0;
    }
}
