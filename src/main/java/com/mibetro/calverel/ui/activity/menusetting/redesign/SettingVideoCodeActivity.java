/*
 * Shows the video encoding choices in a list framed by a header and a footer, and sends the chosen
 * encoding to the device through a presenter picked by the connection type. The three adapters are
 * joined by a ConcatAdapter; only the middle one holds options, built by pairing each name with a
 * fixed explanation string by index. A tap on an unselected option sends its value, and the
 * presenter answers through onVideoCodeSet or onSetFailed. On success the menu's encoding and
 * resolution are updated, the list is refreshed, the menu is returned as JSON with an IS_REQUEST
 * flag and the screen closes.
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
import androidx.recyclerview.widget.ConcatAdapter;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.mibetro.calverel.R;
import com.mibetro.calverel.ble.BleDeviceManager;
import com.mibetro.calverel.constants.CalveRelConstants;
import com.mibetro.calverel.manager.DeviceDatabase;
import com.mibetro.calverel.model.hisi.HisiMenu;
import com.mibetro.calverel.ui.activity.menusetting.base.BleSettingActivity;
import com.mibetro.calverel.ui.activity.menusetting.present.SettingVideoCodePresenter;
import com.mibetro.calverel.ui.activity.menusetting.present.VideoCodePresenter;
import com.mibetro.calverel.utils.CalveRelUtils;

import java.util.ArrayList;
import java.util.List;

import contract.VideoCodeCallback;

public class SettingVideoCodeActivity extends BleSettingActivity {

    /**
     * Parallel arrays: names[i] is shown and values[i] is sent, so a position inside the option
     * adapter indexes both.
     */
    private String[] names;
    private String[] values;
    /**
     * Field initializers run after the superclass constructor, so this already refers to the
     * activity here; bound rows load their backgrounds through it.
     */
    private Context context = this;
    /**
     * Row index of the encoding now in effect; rows compare against it when bound, and
     * onVideoCodeSet moves it after a change.
     */
    private int selectedIndex;
    /**
     * One entry per name, filled in initData before the adapter that reads it is created.
     */
    private List<VideoCodeItem> items = new ArrayList<>();
    private VideoCodeAdapter adapter;

    private RecyclerView recyclerView;

    /**
     * Request code handed to startActivityForResult; the caller receives the result under it.
     */
    private static final int requestCode = 0x01;
    /**
     * Holds the header, option and footer adapters in that order.
     */
    private ConcatAdapter concatAdapter;
    /**
     * Assigned in initData from conType: SettingVideoCodePresenter for OPTION_36,
     * VideoCodePresenter bound to the device for deviceId for OPTION_37.
     */
    VideoCodeCallback presenter;

    /**
     * Extras carry the serialized menu, the connection type under con_type and the device id.
     */
    public static void start(Activity context, String deviceId, String menu, int contype) {
        Intent intent = new Intent(context, SettingVideoCodeActivity.class);
        intent.putExtra("menu", menu);
        intent.putExtra("con_type", contype);
        intent.putExtra("deviceId", deviceId);
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_setting_recyclerview);
        setTitle(R.string.dc_70mai_device1500_guide_videocode_title);
        // Data comes first here, so items, values and selectedIndex exist before initViews creates
        // the adapters.
        initData();
        initViews();
    }

    private void initData() {
        names = getResources().getStringArray(R.array.video_code_dr0016_names);
        values = getResources().getStringArray(R.array.hisi_video_code_values);
        selectedIndex = CalveRelUtils.indexOfString(values, hisiMenu.getVideoencode());

        // explains[0] holds the H.265 text and explains[1] the H.264 text, so names must list the
        // options in that order and have no more than two entries, since each name reads
        // explains[i].
        String[] explains = new String[2];
        explains[0] = getString(R.string.dc_setting_video_code_h265_explain);
        explains[1] = getString(R.string.dc_setting_video_code_h264_explain);
        for (int i = 0; i < names.length; i++) {
            VideoCodeItem item = new VideoCodeItem(names[i], explains[i]);
            items.add(item);
        }
        if(conType == CalveRelConstants.OPTION_36) {
            presenter = new SettingVideoCodePresenter(this);
        }

        if(conType == CalveRelConstants.OPTION_37) {
            presenter = new VideoCodePresenter(this, BleDeviceManager.getInstance().getOrCreateDevice(deviceId, DeviceDatabase.getInstance(this).getDevice(deviceId)));
        }


    }

    private void initViews() {
        recyclerView = findViewById(R.id.recycleView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        RecyclerView.ItemAnimator itemAnimator = new DefaultItemAnimator();
        recyclerView.setItemAnimator(itemAnimator);

        adapter = new VideoCodeAdapter();
        // ConcatAdapter gives each child its own local positions. Example: with the one header
        // row, global position 1 is the first option, but VideoCodeAdapter receives position 0,
        // which matches items.get(0) and values[0].
        concatAdapter = new ConcatAdapter(new HeaderAdapter(),
                adapter,
                new FooterAdapter());
        recyclerView.setAdapter(concatAdapter);
    }

    /**
     * Serializes the whole menu with fastjson under "menu" and sets IS_REQUEST to true with
     * RESULT_OK; it does not finish the screen itself.
     */
    private void returnResult() {
        Intent intent = new Intent();
        intent.putExtra("menu", JSON.toJSONString(hisiMenu));
        intent.putExtra("IS_REQUEST", true);
        setResult(Activity.RESULT_OK, intent);
    }

    /**
     * Always one row with a fixed image and text; the position argument is not used.
     */
    public class HeaderAdapter extends RecyclerView.Adapter<HeaderAdapter.HeaderViewHolder> {

        @Override
        public HeaderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new HeaderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.include_setting_top, parent, false));
        }

        @Override
        public void onBindViewHolder(HeaderViewHolder holder, int position) {
            holder.bindView(position);
        }

        @Override
        public int getItemCount() {
            return 1;
        }

        public class HeaderViewHolder extends RecyclerView.ViewHolder {
            TextView titleView;
            ImageView imageView;

            public HeaderViewHolder(View itemView) {
                super(itemView);
                titleView = itemView.findViewById(R.id.setting_top_tv);
                imageView = itemView.findViewById(R.id.setting_top_iv);
            }

            public void bindView(int position) {
                titleView.setText(R.string.dc_setting_video_code_explain);
                imageView.setImageResource(R.mipmap.dc_ic_setting_video_code);
            }
        }
    }

    /**
     * Always one row showing a fixed explanatory text below the options.
     */
    public class FooterAdapter extends RecyclerView.Adapter<FooterAdapter.FooterViewHolder> {

        @Override
        public FooterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new FooterViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.include_setting_foot, parent, false));
        }

        @Override
        public void onBindViewHolder(FooterViewHolder holder, int position) {
            holder.bindView(position);
        }

        @Override
        public int getItemCount() {
            return 1;
        }

        public class FooterViewHolder extends RecyclerView.ViewHolder {
            TextView footerView;

            public FooterViewHolder(View itemView) {
                super(itemView);
                footerView = itemView.findViewById(R.id.include_bottom_tv);
            }

            public void bindView(int position) {
                footerView.setText(R.string.dc_setting_video_code_explain2_have_screen);
            }
        }
    }


    /**
     * Pairs an option label with its explanation for one row.
     */
    class VideoCodeItem {
        private String name;
        private String explain;

        public VideoCodeItem(String name, String explain) {
            this.name = name;
            this.explain = explain;
        }

        public String getExplain() {
            return explain;
        }

        public String getName() {
            return name;
        }

        public void setExplain(String explain) {
            this.explain = explain;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    public class VideoCodeAdapter extends RecyclerView.Adapter<VideoCodeAdapter.VideoCodeViewHolder> {


        @Override
        public VideoCodeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new VideoCodeViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.dc_item_setting2, parent, false));
        }

        @Override
        public void onBindViewHolder(VideoCodeViewHolder holder, int position) {
            holder.bindView(position);
        }

        @Override
        public int getItemCount() {
            return items == null ? 0 : items.size();
        }

        public class VideoCodeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            TextView titleView;
            TextView explainView;
            ImageView selectedView;
            int position;

            public VideoCodeViewHolder(View itemView) {
                super(itemView);
                titleView = itemView.findViewById(R.id.name);
                explainView = itemView.findViewById(R.id.setting_explain);
                selectedView = itemView.findViewById(R.id.selected_iv);
                itemView.setOnClickListener(this);
            }

            public void bindView(int position) {
                VideoCodeItem codeVersion = items.get(position);
                this.position = position;
                // The explanation view is made visible on every bind, so each option row shows
                // both lines.
                explainView.setVisibility(View.VISIBLE);
                titleView.setText(codeVersion.getName());
                explainView.setText(codeVersion.getExplain());

                // Both branches set every color, icon and background, because recycled holders
                // would otherwise keep another row's state.
                if (selectedIndex == position) {
                    selectedView.setVisibility(View.VISIBLE);
                    titleView.setTextColor(getResources().getColor(R.color.colorAccent));
                    explainView.setTextColor(getResources().getColor(R.color.colorAccent));
                    itemView.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_setting_item_selected));
                } else {
                    selectedView.setVisibility(View.INVISIBLE);
                    titleView.setTextColor(getResources().getColor(R.color.textColorTertiary));
                    explainView.setTextColor(getResources().getColor(R.color.textColorTertiary));
                    itemView.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_setting_item_unselected));
                }
            }

            @Override
            public void onClick(View v) {
                // Picking the encoding already in effect sends nothing: it shows success and
                // closes.
                if (selectedIndex == position) {
                    showSnack(getString(R.string.modify_success));
                    CalveRelUtils.finishActivity(SettingVideoCodeActivity.this);
                    return;
                }

                // position is local to this adapter, so the header row does not shift the index
                // into values.
                String value = values[position];
                checkConnection();
                presenter.saveVideoCode(value);
            }
        }
    }

    /**
     * Presenter callback whose boolean serves as the success flag despite its name. On success it
     * stores the encoding, resets the resolution, moves the highlight, refreshes and records the
     * result; otherwise it shows the failure message. The screen finishes either way.
     */
    public void onVideoCodeSet(boolean hasWire, String value) {
        dismissProgressDialog();
        if (hasWire) {
            showSnack(getString(R.string.modify_success));
            hisiMenu.setVideoencode(value);
            HisiMenu.VideoFormat.Front front = hisiMenu.getVideo_format().getFront();
            // Example: the value "hevc" sets the resolution to front.getHevc()[0], and any other
            // value to front.getH264()[0]; the chosen array needs at least one entry, and
            // video_format and its front must be present.
            if ("hevc".equals(value)) {
                hisiMenu.setResolution(front.getHevc()[0]);
            } else {
                hisiMenu.setResolution(front.getH264()[0]);
            }
            selectedIndex = CalveRelUtils.indexOfString(values, value);
            // Only the option adapter is notified; header and footer content never changes.
            adapter.notifyDataSetChanged();
            returnResult();
        } else {
            showSnack(getString(R.string.modify_fail));
        }
        CalveRelUtils.finishActivity(SettingVideoCodeActivity.this);
    }

    /**
     * Shows the failure message but leaves the screen open, unlike onVideoCodeSet.
     */
    public void onSetFailed() {
        dismissProgressDialog();
        showSnack(getString(R.string.modify_fail));
    }

}
