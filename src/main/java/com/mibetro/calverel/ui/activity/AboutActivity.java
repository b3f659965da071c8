/*
 * Builds a device information screen as a list of title and value rows shown through a
 * RecyclerView. start packs the device data into a Parcelable AboutActIntentData. onCreate
 * restores that object from the saved state or the intent and copies its fields. populateItems
 * then turns the fields into InfoItem rows in this order, each only when its data is present:
 * name, firmware, edog, 4G version, channel, 4G channel. For OPTION_36 connections on 4G models,
 * the 4G values come later from Status4gQuery and are patched into the row list the adapter
 * already shows, since both hold the same list object.
 */
package com.mibetro.calverel.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.calverel.R;
import com.mibetro.calverel.constants.CalveRelConstants;
import com.mibetro.calverel.interactor.hisicardvapi.Status4gQuery;
import com.mibetro.calverel.model.hisi.Status4g;
import com.mibetro.calverel.ui.activity.menusetting.base.BleSettingActivity;
import com.mibetro.calverel.utils.CalveRelUtils;
import com.gyf.immersionbar.ImmersionBar;

import callback.ResultCallback;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class AboutActivity extends BleSettingActivity {

    /**
     * Key for the AboutActIntentData extra, used both in the launch intent and in the saved
     * instance state.
     */
    public static final String EXTRA_PARCELABLE_ARG = "parcelableArg";
    private AboutActIntentData intentData;
    private RecyclerView recyclerView;
    private String firmwareVersion;
    private String firmwareSubVersion;
    /**
     * Boxed so addChannelItem can test for null, though onCreate fills it from a primitive long,
     * so it is never null afterwards.
     */
    private Long channel;
    private String edogVersion;
    private String channel4G;
    private String version4G;
    /**
     * Rows in display order; the adapter keeps this same reference, and fetch4GStatus appends to
     * and edits entries in it later.
     */
    private List<InfoItem> items = new ArrayList<>();
    private AboutAdapter adapter;

    /**
     * Passes the device id, the connection type under "con_type" and the whole data object; data
     * must not be null.
     */
    public static void start(Activity activity, AboutActIntentData data) {
        Intent intent = new Intent(activity, AboutActivity.class);
        intent.putExtra(EXTRA_DEVICE_ID, data.getDeviceId());
        intent.putExtra("con_type",data.getConnectType());
        intent.putExtra(EXTRA_PARCELABLE_ARG, data);
        activity.startActivity(intent);
    }

    private void addChannelItem() {
        // A channel of 0 or below adds no row, e.g. 0 adds nothing while 12 adds a row with the
        // value "12".
        if (channel != null && channel > 0) {
            items.add(newInfoItem(getString(R.string.dc_about_calverel_channel), String.valueOf(channel)));
        }
    }

    private InfoItem newInfoItem(String title, String value) {
        InfoItem infoItem = new InfoItem();
        infoItem.setValue(value);
        infoItem.setTitle3(title);
        return infoItem;
    }

    private void populateItems() {

        // The display name comes from the plugin name resolved through getPluginName for this
        // device.
        String name = CalveRelUtils.getPluginName(this, getPluginName());
        items.add(newInfoItem(getString(R.string.dc_device_detail_name), name));
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd", Locale.ENGLISH);
        // Example: version "1.2" with sub-version "3" gives "v1.2.3"; with a null sub-version it
        // gives "v1.2".
        if (!TextUtils.isEmpty(firmwareVersion)) {
            items.add(newInfoItem(getString(R.string.dc_about_firmware_version), "v" + firmwareVersion + (firmwareSubVersion != null ?
                    "." + firmwareSubVersion : "")));
        }

        if (!TextUtils.isEmpty(edogVersion)) {
            items.add(newInfoItem(getString(R.string.dc_about_edog_version), "v" + edogVersion));
        }

        // 4G rows appear only when the model's CalveRel reports 4G support, and only for the two
        // connection types below.
        if (getCalveRel().support4G()) {
            // OPTION_37: every 4G value comes from the intent data, so these rows are complete at
            // once.
            if (conType == CalveRelConstants.OPTION_37) {
                add4GVersionItem(version4G);
                addChannelItem();
                add4GChannelItem(channel4G);
            }
            // OPTION_36: the 4G version row starts with the not-installed text and no 4G channel
            // row is added yet; fetch4GStatus fills both in when the device answers.
            if (conType == CalveRelConstants.OPTION_36) {
                add4GVersionItem("");
                addChannelItem();
                fetch4GStatus();
            }
        }

        // fetch4GStatus was started above, but its callback notifies the adapter only when the
        // adapter is non-null, so rows added before this point are always shown.
        adapter = new AboutAdapter(this, items);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Must run before populateItems, which attaches the adapter to recyclerView.
     */
    private void initRecyclerView() {

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    /**
     * Queries the device's 4G status asynchronously. On a non-null result it appends a 4G channel
     * row and, when the status is "1" with a non-empty module version, replaces the value of the
     * first row titled as the 4G version. It then refreshes the whole list. A null result or a
     * failure only dismisses the progress dialog.
     */
    private void fetch4GStatus() {
        new Status4gQuery(this, new ResultCallback<Status4g>() {
            @Override
            @SuppressLint("NotifyDataSetChanged")
            public void onResponse(Status4g result) {
                dismissProgressDialog();
                if (result != null) {
                    add4GChannelItem(result.getChannel4G());
                    if ("1".equals(result.getStatus4G()) && !TextUtils.isEmpty(result.getVersion4Gmodule())) {
                        for (InfoItem item : items) {
                            // The row is found by its localized title, which matches because
                            // add4GVersionItem used the same string resource.
                            if (getString(R.string.dc_about_4g_version).equals(item.getTitle())) {
                                item.setValue(result.getVersion4Gmodule());
                                break;
                            }
                        }
                    }
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                dismissProgressDialog();
            }
        }).fetchStatus4g();
    }

    /**
     * An empty or null version becomes the not-installed text; OPTION_36 relies on this to create
     * its placeholder row.
     */
    private void add4GVersionItem(String version) {
        if (!TextUtils.isEmpty(version)) {
            items.add(newInfoItem(getString(R.string.dc_about_4g_version), version));
        } else {
            items.add(newInfoItem(getString(R.string.dc_about_4g_version), getString(R.string.dc_about_not_install_4g)));
        }
    }

    /**
     * Order matters: intentData must be loaded before its fields are copied, and the list view
     * must exist before populateItems sets the adapter. intentData is dereferenced without a
     * check, so the extra must be present.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dc_activity_about);
        setTitle(R.string.dc_about_title);
        // After recreation the saved copy is used instead of the launch intent.
        if (savedInstanceState != null) {
            intentData = savedInstanceState.getParcelable(EXTRA_PARCELABLE_ARG);
        } else {
            intentData = getIntent().getParcelableExtra(EXTRA_PARCELABLE_ARG);
        }
        // Colors the status and navigation bars with the screen's background color.
        ImmersionBar.with(this)
                .statusBarColor(R.color.dc_bg_color_f7f7f7)
                .navigationBarColor(R.color.dc_bg_color_f7f7f7)
                .init();
        applyBarTheme(true,
                ContextCompat.getColor(this, R.color.dc_bg_color_f7f7f7));

        firmwareVersion = intentData.getFirmwareVersion();
        firmwareSubVersion = intentData.getFirmwareSubVersion();
        channel = intentData.getChannel();
        edogVersion = intentData.getEdogVersion();
        channel4G = intentData.getChannel4G();
        version4G = intentData.getVersion4G();
        initRecyclerView();
        populateItems();
    }

    /**
     * Shows each InfoItem as a name and a value in item_about, using a single view type.
     */
    static class AboutAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private Context context;
        private List<InfoItem> items;

        public AboutAdapter(Context context, List<InfoItem> items) {
            this.context = context;
            // Keeps the caller's list reference, not a copy, so rows added by the activity appear
            // after a notify call.
            this.items = items;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // Positions outside the list leave the holder unchanged.
            if (items == null || position < 0 || position > (items.size() - 1)) {
                return;
            }
            InfoItem item = items.get(position);
            // The cast holds because onCreateViewHolder only ever creates ItemViewHolder.
            ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
            itemViewHolder.valueView.setText(item.getValue());
            itemViewHolder.nameView.setText(item.getTitle());
        }

        @Override
        public int getItemCount() {
            // A null list counts as empty.
            return items != null ? items.size() : 0;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ItemViewHolder(LayoutInflater.from(context).inflate(R.layout.item_about, parent, false));
        }

        static class ItemViewHolder extends RecyclerView.ViewHolder {
            private TextView nameView;
            private TextView valueView;

            public ItemViewHolder(@NonNull View itemView) {
                super(itemView);
                nameView = (TextView) itemView.findViewById(R.id.tv_name);
                valueView = (TextView) itemView.findViewById(R.id.tv_value);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the launch data so onCreate can rebuild the rows after recreation.
        outState.putParcelable(EXTRA_PARCELABLE_ARG, intentData);
    }

    /**
     * One list row; the title is set through setTitle3.
     */
    public static class InfoItem {
        private String title;
        private String value;

        public String getTitle() {
            return title;
        }

        public String getValue() {
            return value;
        }

        public void setTitle3(String title) {
            this.title = title;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }

    /**
     * Launch arguments for the screen, carried through the intent and the saved state as a
     * Parcelable.
     */
    public static class AboutActIntentData implements android.os.Parcelable {

        private String firmwareVersion;

        private String firmwareSubVersion;

        private long channel;

        private String edogVersion;

        private String channel4G;

        private String version4G;

        private int connectType;

        private String deviceId;

        /**
         * Arguments follow the parcel layout order: five strings, then the connection type, the
         * device id and the channel.
         */
        public AboutActIntentData(String firmwareVersion, String firmwareSubVersion, String edogVersion, String channel4G, String version4G, int connectType, String deviceId, long channel) {
            this.firmwareVersion = firmwareVersion;
            this.firmwareSubVersion = firmwareSubVersion;
            this.edogVersion = edogVersion;
            this.channel4G = channel4G;
            this.version4G = version4G;
            this.connectType = connectType;
            this.deviceId = deviceId;
            this.channel = channel;
        }

        /**
         * Reads the fields in exactly the order writeToParcel writes them, the same sequence the
         * Parcel constructor uses.
         */
        public void readFromParcel(Parcel in) {
            firmwareVersion = in.readString();
            firmwareSubVersion = in.readString();
            edogVersion = in.readString();
            channel4G = in.readString();
            version4G = in.readString();
            connectType = in.readInt();
            deviceId = in.readString();
            channel = in.readLong();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(firmwareVersion);
            dest.writeString(firmwareSubVersion);
            dest.writeString(edogVersion);
            dest.writeString(channel4G);
            dest.writeString(version4G);
            dest.writeInt(connectType);
            dest.writeString(deviceId);
            dest.writeLong(channel);
        }


        /**
         * Android uses this to rebuild instances from a Parcel, for example from
         * getParcelableExtra or from the saved Bundle.
         */
        public static final Creator<AboutActIntentData> CREATOR = new Creator<AboutActIntentData>() {
            @Override
            public AboutActIntentData createFromParcel(Parcel in) {
                return new AboutActIntentData(in);
            }

            @Override
            public AboutActIntentData[] newArray(int size) {
                return new AboutActIntentData[size];
            }
        };


        protected AboutActIntentData(Parcel in) {
            firmwareVersion = in.readString();
            firmwareSubVersion = in.readString();
            edogVersion = in.readString();
            channel4G = in.readString();
            version4G = in.readString();
            connectType = in.readInt();
            deviceId = in.readString();
            channel = in.readLong();
        }

        public long getChannel() {
            return channel;
        }

        public int getConnectType() {
            return connectType;
        }

        public String getDeviceId() {
            return deviceId;
        }

        public String getEdogVersion() {
            return edogVersion;
        }

        public String getChannel4G() {
            return channel4G;
        }

        public String getVersion4G() {
            return version4G;
        }

        public String getFirmwareVersion() {
            return firmwareVersion;
        }

        public String getFirmwareSubVersion() {
            return firmwareSubVersion;
        }

        public void setChannel(long channel) {
            this.channel = channel;
        }

        public void setConnectType(int connectType) {
            this.connectType = connectType;
        }

        public void setDeviceId(String deviceId) {
            this.deviceId = deviceId;
        }

        public void setEdogVersion(String edogVersion) {
            this.edogVersion = edogVersion;
        }

        public void setChannel4G(String channel4G) {
            this.channel4G = channel4G;
        }

        public void setVersion4G(String version4G) {
            this.version4G = version4G;
        }


        public void setFirmwareVersion(String firmwareVersion) {
            this.firmwareVersion = firmwareVersion;
        }

        public void setFirmwareSubVersion(String firmwareSubVersion) {
            this.firmwareSubVersion = firmwareSubVersion;
        }
    }

    /**
     * Appended at the end of the list, so for OPTION_36 the row lands after whatever rows exist
     * when the response arrives. A null or empty value shows the not-installed text.
     */
    private void add4GChannelItem(String value) {
        String content = TextUtils.isEmpty(value) ? getString(R.string.dc_about_not_install_4g) : value;
        items.add(newInfoItem(getString(R.string.dc_about_4g_channel), content));
    }
}
