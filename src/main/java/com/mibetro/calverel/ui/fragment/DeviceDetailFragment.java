/*
 * Shows one device's details as a list of rows and handles taps on those rows. initData reads the
 * device from the fragment arguments and the local database, then builds the ordered row list from
 * the plugin's capabilities. The adapter and view holder turn each row kind into a layout, its
 * text and a click action. State shared with network callbacks and onResume (SIM plugin detail,
 * electronic dog update flag, tire pressure binding) is read at bind time. So each callback
 * refreshes its own row by looking up that row kind's position in rows. Taps copy identifiers,
 * rename the device through a dialog and a server call, or open firmware, electronic dog, SIM
 * plugin and tire pressure screens.
 */
package com.mibetro.calverel.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.mibetro.calverel.CalveRel;
import com.mibetro.calverel.R;
import com.mibetro.calverel.constants.CalveRelConstants;
import com.mibetro.calverel.interactor.calverelApi.SimPluginDetailInteractor;
import com.mibetro.calverel.interactor.offlineDeviceApi.EdogConfig;
import com.mibetro.calverel.interactor.offlineDeviceApi.UpdateDeviceDetail;
import com.mibetro.calverel.manager.CalveRelManager;
import com.mibetro.calverel.manager.DeviceDatabase;
import com.mibetro.calverel.manager.EdogStatusStore;
import com.mibetro.calverel.model.DBDevice;
import com.mibetro.calverel.model.DBDeviceInfo;
import com.mibetro.calverel.model.DBDeviceOtaInfo;
import com.mibetro.calverel.model.DBSubDeviceInfo;
import com.mibetro.calverel.model.DeviceVersionInfo;
import com.mibetro.calverel.model.EdogStatus;
import com.mibetro.calverel.model.SimPluginDetail;
import com.mibetro.calverel.model.SubDevice;
import com.mibetro.calverel.ui.activity.DeviceUpgradeActivity;
import com.mibetro.calverel.ui.activity.ElectronicDogDataActivity;
import com.mibetro.calverel.ui.activity.cellularnet.active.ActivePluginActivity;
import com.mibetro.calverel.ui.activity.cellularnet.active.DeactivePluginActivity;
import com.mibetro.calverel.ui.activity.tirepressure.bind.AddSensorIdFragment;
import com.mibetro.calverel.ui.activity.tirepressure.bind.SubDeviceDetailsFragment;
import com.mibetro.calverel.utils.CalveRelUtils;
import com.mibetro.calverel.utils.DeviceOtaChecker;
import com.mibetro.calverel.utils.JsonUtils;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.service.IPlatformPlugin;
import com.mibetro.midrive.base.service.PlatformDevice;
import com.mibetro.midrive.base.ui.BaseFragment;
import com.mibetro.midrive.base.ui.BaseProjectActivity;
import com.mibetro.midrive.base.ui.CustomActivity;
import com.mibetro.midrive.base.ui.view.InputDialog;
import com.mibetro.midrive.base.utils.ActivityNavigator;
import com.mibetro.midrive.base.utils.RxSchedulers;
import com.mibetro.midrive.base.utils.VersionUtils;
import com.mibetro.midrive.base.utils.LogUtils;
import com.google.gson.reflect.TypeToken;
import com.gyf.immersionbar.ImmersionBar;

import callback.ResultCallback;

import java.util.ArrayList;
import java.util.List;

public class DeviceDetailFragment extends BaseFragment {
    private static final String TAG = DeviceDetailFragment.class.getSimpleName();

    /**
     * View types returned by getItemViewType; onCreateViewHolder picks a layout from them.
     */
    private static final int ROW_TYPE_HEAD = 1;
    private static final int ROW_TYPE_ITEM = 2;

    /**
     * Row kinds stored in rows. A kind decides both what bindView shows and what onClick does, so
     * the values only need to be distinct.
     */
    private static final int ROW_PLUGIN = 0;
    private static final int ROW_NAME = 1;
    private static final int ROW_MODEL = 2;
    private static final int ROW_WIFI_MAC = 3;

    private static final int ROW_FW_VERSION = 4;
    private static final int ROW_EDOG = 5;

    private static final int ROW_BLE_MAC = 6;
    private static final int ROW_DID = 7;
    private static final int ROW_4G = 8;
    private static final int ROW_RESERVED = 9;
    private static final int ROW_TIRE_PRESSURE=11;

    /**
     * Shared by every holder and overwritten by each bindView and onClick, so it only holds the
     * kind of the last row bound or tapped.
     */
    private Integer currentRowType;
    /**
     * Ordered row kinds; adapter position N shows rows.get(N). Callbacks find a kind's position
     * with indexOf, which gives -1 for a kind that was not added.
     */
    private final List<Integer> rows = new ArrayList<>();
    private DBDevice device;
    private String deviceId;
    private String plugin;
    private CalveRel calveRel;
    private CustomActivity activity;
    private RecyclerView recyclerView;
    private DeviceDetailAdapter adapter;
    private DeviceDatabase deviceDbManager;
    /**
     * Only ever set to true, by checkEdogUpdate's callback; nothing here resets it.
     */
    private boolean edogUpdateAvailable = false;
    /**
     * Three states drive the 4G row. Null means no plugin is bound. An object without a plugin
     * device id, such as this initial empty one, shows a blank value. An object with an id means
     * bound.
     */
    private SimPluginDetail simPluginDetail = new SimPluginDetail();
    /**
     * Set in onResume from the database when the device supports tire pressure; picks the tire
     * row's text and which screen a tap opens.
     */
    private boolean tirePressureBound;
    private DeviceVersionInfo deviceVersionInfo;
    /**
     * First type-1 sub device found in onResume; serialized to JSON when the bound tire row is
     * tapped.
     */
    private SubDevice subDevice;
    /**
     * Holds the display name computed the last time the name row was bound.
     */
    private String deviceName = "";

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With attachToRoot true, inflate returns the container itself, so initRecyclerView looks
        // up the list inside the container.
        View rootView = inflater.inflate(R.layout.dc_fragment_device_detail, container, true);
        // The cast requires the host activity to be a CustomActivity; later code uses it for
        // snacks, intents and database access.
        activity = (CustomActivity) getActivity();
        deviceDbManager = DeviceDatabase.getInstance(activity);

        // Status and navigation bars get the same light background as the page; project activities
        // also apply their own bar theme.
        ImmersionBar.with(this).statusBarColor(R.color.dc_bg_color_f7f7f7).navigationBarColor(R.color.dc_bg_color_f7f7f7).init();
        if (_mActivity instanceof BaseProjectActivity) {
            ((BaseProjectActivity) _mActivity).applyBarTheme(true, ContextCompat.getColor(requireContext(), R.color.dc_bg_color_f7f7f7));
        }

        // initRecyclerView must run first: initData attaches the adapter it creates, and callbacks
        // started from initData notify that adapter.
        initRecyclerView(rootView);
        initData();
    }

    /**
     * Holds no data of its own; it reads the fragment's rows list, so changing rows needs a notify
     * call to show.
     */
    public class DeviceDetailAdapter extends RecyclerView.Adapter<DetailViewHolder> {
        @Override
        public DetailViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // getItemViewType only returns the two handled types, so the null default is not
            // reached through it.
            DetailViewHolder holder = null;
            switch (viewType) {
                case ROW_TYPE_HEAD:
                    holder = new DetailViewHolder(LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.dc_item_device_detail_head, parent, false));
                    break;
                case ROW_TYPE_ITEM:
                    holder = new DetailViewHolder(LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.dc_item_device_detail, parent, false));
                    break;
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(DetailViewHolder holder, int position) {
            // An exception while filling a row is logged, and that holder keeps whatever it showed
            // before.
            try {
                holder.bindView(position);
            } catch (Exception e) {
                LogUtils.logException(TAG, "onBindViewHolder", e);
            }
        }

        @Override
        public int getItemViewType(int position) {
            // Only the plugin row uses the head layout; every other kind shares the item layout.
            if (rows.get(position).equals(ROW_PLUGIN)) {
                return ROW_TYPE_HEAD;
            }
            return ROW_TYPE_ITEM;
        }

        @Override
        public int getItemCount() {
            return rows.size();
        }
    }

    public class DetailViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView nameView;
        TextView valueView;
        ImageView iconView;
        View arrowView;
        View notifyView;

        /**
         * findViewById returns null for ids a layout lacks, which is why bindView guards
         * notifyView before hiding it.
         */
        public DetailViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.name);
            valueView = itemView.findViewById(R.id.value);
            iconView = itemView.findViewById(R.id.icon);
            arrowView = itemView.findViewById(R.id.list_arrow);
            notifyView = itemView.findViewById(R.id.notify);
        }

        public void bindView(int position) {
            // Holders are recycled across row kinds, so each case sets its own arrow visibility
            // and click listener instead of relying on earlier state.
            currentRowType = rows.get(position);

            if (notifyView != null) {
                // Hidden first so a holder that showed a badge for another row does not keep it.
                notifyView.setVisibility(View.GONE);
            }
            switch (currentRowType) {
                case ROW_PLUGIN:
                    // The head row only gets an illustration when the registered plugin is a
                    // CalveRel.
                    IPlatformPlugin plugin = CalveRelUtils.getPluginById(getContext(), deviceId);
                    if (plugin instanceof CalveRel) {
                        iconView.setImageResource(((CalveRel)plugin).getPluginIllustration());
                    }
                    break;
                case ROW_NAME:
                    nameView.setText(R.string.dc_device_detail_name);
                    deviceName = CalveRelUtils.getDeviceDisplayName(device);
                    valueView.setText(deviceName);
                    arrowView.setVisibility(View.VISIBLE);
                    itemView.setOnClickListener(this);
                    break;
                case ROW_MODEL:
                    nameView.setText(R.string.dc_device_detail_model);
                    // Each known plugin id maps to a fixed model label. MJCalveRel is the one case
                    // built from the plugin's own name plus the suffix "midrv1"; two ids share
                    // "Midrive D08".
                    IPlatformPlugin id = CalveRelUtils.getPluginById(DeviceDetailFragment.this.getContext(), deviceId);
                    if ("MJCalveRel".equals(id.getPlugin())) {
                        valueView.setText(String.format("%s%s", id.getPluginName(), "midrv1"));
                    } else if ("MAICalveRel".equals(id.getPlugin())) {
                        valueView.setText("Midrive D01");
                    } else if ("MJMirrorCalveRel".equals(id.getPlugin())) {
                        valueView.setText("midrm1");
                    } else if ("MJCalveRel1s".equals(id.getPlugin())) {
                        valueView.setText("midrv2");
                    } else if ("MAIHisiCalveRel".equals(id.getPlugin())) {
                        valueView.setText("Midrive D02");
                    } else if ("MAIHisiMirrorCalveRel".equals(id.getPlugin())) {
                        valueView.setText("Midrive D03");
                    } else if ("MAIHisiDashCam2".equals(id.getPlugin())) {
                        valueView.setText("Midrive D05");
                    } else if ("MAIDashCam1s".equals(id.getPlugin())) {
                        valueView.setText("Midrive D06");
                    } else if ("MAIStreamMediaCalveRel".equals(id.getPlugin())) {
                        valueView.setText("Midrive D07");
                    } else if ("MaiCalveRelLowCostDown".equals(id.getPlugin()) || "Mai10A04MstarDashCam".equals(id.getPlugin())) {
                        valueView.setText("Midrive D08");
                    } else if ("MAI4KHisiDashCam".equals(id.getPlugin())) {
                        valueView.setText("A800");
                    } else if ("Mai16HisDashCam".equals(id.getPlugin())) {
                        valueView.setText("A500");
                    }
                    arrowView.setVisibility(View.GONE);
                    // The model row is not tappable; the listener is cleared because a recycled
                    // holder may carry one from a tappable row.
                    itemView.setOnClickListener(null);
                    break;
                case ROW_WIFI_MAC:
                    // The shown value is the device key from CalveRelUtils; tapping this row
                    // copies that same value.
                    String wifiMac = CalveRelUtils.getDeviceKey(device);
                    nameView.setText(R.string.dc_device_detail_wifi_mac);
                    valueView.setText(wifiMac);
                    arrowView.setVisibility(View.GONE);
                    itemView.setOnClickListener(this);
                    break;
                case ROW_FW_VERSION:
                    // The firmware version is read from the database on every bind, so the full
                    // rebind in onResume picks up changes made in the upgrade screen.
                    DBDeviceInfo deviceInfo = DeviceDatabase.getInstance(getContext()).findDeviceInfo(deviceId);
                    nameView.setText(R.string.dc_device_detail_fw_version);
                    arrowView.setVisibility(View.VISIBLE);
                    itemView.setOnClickListener(this);
                    if (deviceInfo != null && !TextUtils.isEmpty(deviceInfo.getFWversion())) {
                        String fwVersionName = deviceInfo.getFWversion();
                        valueView.setText(fwVersionName);
                        DBDeviceOtaInfo otaInfo = deviceDbManager.getOtaInfo(deviceId);
                        // The badge needs a stored OTA record flagged as new and a VersionUtils
                        // check that the stored firmware is older than the offered version.
                        if (otaInfo != null && otaInfo.getNewVersion() && VersionUtils.needUpgrade(deviceInfo.getFWversion(), otaInfo.getVersion())) {
                            notifyView.setVisibility(View.VISIBLE);
                        } else {
                            notifyView.setVisibility(View.GONE);
                        }
                    } else {
                        // Without a stored version the row shows an empty value and no badge.
                        valueView.setText("");
                        notifyView.setVisibility(View.GONE);
                    }
                    break;
                case ROW_EDOG:
                    nameView.setText(R.string.electronic_dog_data);
                    arrowView.setVisibility(View.VISIBLE);
                    itemView.setOnClickListener(this);
                    // The flag is set later by checkEdogUpdate's callback, which then refreshes
                    // this row.
                    if (edogUpdateAvailable) {
                        notifyView.setVisibility(View.VISIBLE);
                        valueView.setText(R.string.electronic_dog_update);
                    }
                    break;
                case ROW_BLE_MAC:
                    nameView.setText(R.string.dc_device_detail_ble_mac);
                    // The BLE MAC comes straight from the device record; the row is only added for
                    // devices that support BLE.
                    valueView.setText(device.getBtMac());
                    arrowView.setVisibility(View.GONE);
                    itemView.setOnClickListener(this);
                    break;
                case ROW_DID:
                    nameView.setText(R.string.dc_device_detail_did);
                    valueView.setText(deviceId);
                    arrowView.setVisibility(View.GONE);
                    itemView.setOnClickListener(this);
                    break;
                case ROW_4G:
                    nameView.setText(R.string.dc_device_detail_4g);
                    // Null shows the unbound text. An object without a plugin device id, such as
                    // the initial empty one, shows nothing. An object with an id shows the bound
                    // text.
                    if (simPluginDetail == null || TextUtils.isEmpty(simPluginDetail.getPluginDeviceId())) {
                        if(simPluginDetail==null) {
                        valueView.setText(getString(R.string.dc_device_detail_4g_unbinded));
                        }else{
                            valueView.setText("");
                        }
                    } else {
                        valueView.setText(getString(R.string.dc_device_detail_4g_binded));
                    }
                    arrowView.setVisibility(View.VISIBLE);
                    itemView.setOnClickListener(this);
                    break;
                case ROW_TIRE_PRESSURE:
                    nameView.setText(getString(R.string.dc_tire_pressure));
                    // Reuses the 4G row's bound and unbound strings for the tire pressure state.
                    valueView.setText(tirePressureBound?getString(R.string.dc_device_detail_4g_binded):getString(R.string.dc_device_detail_4g_unbinded));
                    arrowView.setVisibility(View.VISIBLE);
                    itemView.setOnClickListener(this);
                    break;
            }
        }

        @Override
        public void onClick(View v) {
            // NO_POSITION occurs while the holder is being removed or rebound; returning early
            // keeps rows.get from receiving -1.
            int position = getBindingAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            // Row kinds are compared below as unboxed ints.
            currentRowType = rows.get(position);
            if (currentRowType == ROW_NAME) {
                InputDialog inputDialog = new InputDialog(getContext());
                inputDialog.setTitle(getString(R.string.dc_device_detail_name));
                inputDialog.setDefaultText(CalveRelUtils.getDeviceDisplayName(device));
                inputDialog.setHint(getString(R.string.dc_device_detail_name_hint));
                // The dialog limits the nickname to 1 through 50 characters.
                inputDialog.setMinLength(1);
                inputDialog.setMaxLength(50);
                inputDialog.setOnInputListener(nickname -> saveNickname(nickname));
                inputDialog.show();
            } else if (currentRowType == ROW_FW_VERSION) {
                // Firmware opens the upgrade screen with no extra argument beyond the device id.
                DeviceUpgradeActivity.start(_mActivity, deviceId, null);
            } else if (currentRowType == ROW_EDOG) {
                Intent intent = ElectronicDogDataActivity.createIntent(activity, deviceId);
                startActivity(intent);
            } else if (currentRowType == ROW_4G) {
                onSimPluginClick();
            } else if (currentRowType == ROW_DID) {
                // The device id, WiFi key and BLE MAC rows copy their value to the clipboard and
                // confirm with a snack.
                CalveRelUtils.copyToClipboard(deviceId);
                showSnack(R.string.dc_copy_to_system_board);
            } else if (currentRowType == ROW_WIFI_MAC) {
                CalveRelUtils.copyToClipboard(CalveRelUtils.getDeviceKey(device));
                showSnack(R.string.dc_copy_to_system_board);
            } else if (currentRowType == ROW_BLE_MAC) {
                CalveRelUtils.copyToClipboard(device.getBtMac());
                showSnack(R.string.dc_copy_to_system_board);
            }else if (currentRowType == ROW_TIRE_PRESSURE){
                Bundle bundle = new Bundle();
                // A bound sensor opens its details with the sub device as JSON; otherwise the
                // add-sensor screen opens with the device id.
                if(tirePressureBound){
                    bundle.putString("SubDeviceDetailsFragment_subDevice",
                            JsonUtils.toJson(subDevice));
                    ActivityNavigator.startFragment(activity, SubDeviceDetailsFragment.class, bundle);
                }else{
                    bundle.putString("device_id", deviceId);
                    ActivityNavigator.startFragment(activity, AddSensorIdFragment.class, bundle);
                }
            }
        }

        /**
         * The nickname is set in memory before the server answers; updateNickname restores the
         * stored name if the request fails.
         */
        private void saveNickname(String nickname) {
            device.setNickName(nickname);
            updateNickname();
        }
    }

    private void initRecyclerView(View rootView) {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The list is a vertical LinearLayoutManager with default change animations.
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);

        // The adapter is attached only in initData after rows are built. If initData returns
        // early, the list has no adapter.
        adapter = new DeviceDetailAdapter();
    }

    private void initData() {
        Bundle bundle = getArguments();
        // The arguments must carry a PlatformDevice under "device"; without it the host activity
        // is finished.
        PlatformDevice pd = bundle.getParcelable("device");
        if (pd == null) {
            LogUtils.e(TAG, "not an available device!");
            if (_mActivity != null) {
                _mActivity.finish();
            }
            return;
        }
        deviceId = pd.getDeviceId();
        // The device must also exist in the local database. Otherwise initData stops with calveRel
        // still null, and onResume then skips its loads.
        device = deviceDbManager.getDevice(deviceId);
        if (device == null) {
            return;
        }

        calveRel = CalveRelManager.getInstance(activity).findByDeviceKey(deviceId);
        if (calveRel == null) {
            LogUtils.i(TAG, "CalveRel model is null");
            return;
        }
        // The cast requires the plugin registered for this device to be a CalveRel.
        CalveRel calveRelPlugin = (CalveRel) CalveRelUtils.getPluginById(activity, deviceId);
        plugin = calveRelPlugin.getPlugin();

        // Rows are rebuilt from scratch in a fixed order. A fully featured device gives name,
        // model, WiFi, BLE MAC, DID, firmware, electronic dog, 4G, tire pressure.
        rows.clear();
        rows.add(ROW_NAME);
        // The model row is kept only for device types below 38; for example, type 37 shows it and
        // type 38 does not.
        if (calveRelPlugin.getDeviceType(pd) < 38) {
            rows.add(ROW_MODEL);
        }

        // This plugin never shows a model row, whatever its device type.
        if ("Mai10A04MstarDashCam".equals(plugin)) {
            rows.remove(Integer.valueOf(ROW_MODEL));
        }

        rows.add(ROW_WIFI_MAC);

        // BLE devices always get both the BLE MAC and DID rows. Others get DID only when a WiFi
        // MAC is stored and it differs from the device id.
        if (calveRel.supportBLE() ){
            rows.add(ROW_BLE_MAC);
            rows.add(ROW_DID);
        }else if(!TextUtils.isEmpty(device.getWifiMac()) && !device.getWifiMac().equals(device.getDeviceId()) ){
            rows.add(ROW_DID);
        }
        rows.add(ROW_FW_VERSION);
        // The row needs both a listed plugin and the allowed scheme. The update check starts right
        // away, and its result refreshes the row.
        if (("MAI4KHisiDashCam".equals(plugin) || "Mai16HisDashCam".equals(plugin)
                || "Mai2500HisiDashCam".equals(plugin) || "Mai2400HisiDashCam".equals(plugin)
                || "Mai2401HisiDashCam".equals(plugin))
                && BaseApplication.fromContext(activity).isAllowedScheme("electronic_dog_data")) {
            rows.add(ROW_EDOG);
            checkEdogUpdate();
        }
        // The 4G and tire pressure rows follow the device's feature flags; onResume uses the same
        // flags to decide whether to load their state.
        if (calveRel.support4G()) {
            rows.add(ROW_4G);
        }
        if (calveRel.supportTirePress()) {
            rows.add(ROW_TIRE_PRESSURE);
        }

        // Attached after rows are complete, so the first layout sees the full list.
        recyclerView.setAdapter(adapter);

        // For plugins without their own OTA handling, DeviceOtaChecker runs on the schedulers from
        // RxSchedulers. Its result is not read here; the firmware row reads OTA state from the
        // database at each bind.
        if (!calveRelPlugin.hasDeviceOta(pd)) {
            addDisposable(DeviceOtaChecker.check(requireContext(), calveRelPlugin, deviceId)
                    .compose(RxSchedulers.applySchedulers())
                    .subscribe());
        }
    }

    private void checkEdogUpdate() {
        // Fetches electronic dog config. Each entry's version is compared with the stored status
        // under its adcode and type 2, and then that stored status is overwritten with the fetched
        // one.
        new EdogConfig(getContext(), new ResultCallback<List<EdogStatus>>() {

            @Override
            public void onResponse(List<EdogStatus> response) {
                // A null or empty response ends the check without storing anything or changing the
                // flag.
                if (response == null || response.size() <= 0) {
                    return;
                }
                for (EdogStatus edogStatus : response) {
                    EdogStatus status = EdogStatusStore.getInstance(getContext()).getStatus(String.valueOf(edogStatus.getAdcode()), 2);
                    // Only an existing stored version can trigger the flag. A first download just
                    // saves the status, and a stored "v1" against a fetched "v2" sets it.
                    if (status != null && !TextUtils.isEmpty(status.getVersion())) {
                        if (!edogStatus.getVersion().equals(status.getVersion())) {
                            edogUpdateAvailable = true;
                        }
                    }
                    EdogStatusStore.getInstance(getContext()).save(edogStatus, 2);
                }
                if (edogUpdateAvailable) {
                    // The electronic dog row is redrawn only when an update was found, since its
                    // default look needs no change.
                    adapter.notifyItemChanged(rows.indexOf(ROW_EDOG));
                }

            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                // Fetch failures are shown as a toast with the server message.
                Toast.makeText(getContext(), errorMessage, Toast.LENGTH_SHORT).show();
            }
        }).fetchEdogConfig();
    }

    @Override
    public void onResume() {
        super.onResume();
            LogUtils.e(TAG,"onResume "+(device!=null?deviceId:""));
        if (adapter != null) {
            // A full rebind on each resume rereads the firmware version, OTA badge and nickname.
            adapter.notifyDataSetChanged();
        }
        // calveRel stays null when initData returned early, which skips both loads.
        if (calveRel != null&&calveRel.support4G()) {
            // Loads the SIM plugin state; its callback redraws the 4G row.
            loadSimPluginDetail();
        }
        if(calveRel != null && calveRel.supportTirePress()){
            DeviceDatabase deviceDatabase = DeviceDatabase.getInstance(activity);
            // Binding state comes from whether any sub devices are stored for this device.
            tirePressureBound = DeviceDatabase.getInstance(activity).hasSubDevices(deviceId);
            // Only sub devices of type 1 are queried; the first one becomes subDevice, and an
            // empty result leaves the previous value in place.
            List<DBSubDeviceInfo> subDeviceInfos = deviceDatabase.querySubDevicesByType(deviceId, 1);
            if(subDeviceInfos!=null && !subDeviceInfos.isEmpty()){
                subDevice = toSubDevice(subDeviceInfos.get(0));
            }
        }
        // Clears a shared flag in CalveRelConstants every time this screen resumes.
        CalveRelConstants.FLAG_FALSE = false;
    }

    /**
     * Copies the id and offline device id, and parses the content JSON into a list of content
     * beans. Empty content leaves the list unset.
     */
    private SubDevice toSubDevice(DBSubDeviceInfo dbSubDeviceInfo) {
        SubDevice subDevice = new SubDevice();
        subDevice.setId(dbSubDeviceInfo.getId());
        subDevice.setOfflineDeviceId(dbSubDeviceInfo.getOfflineDeviceId());
        String content = dbSubDeviceInfo.getContent();
        if (!TextUtils.isEmpty(content)) {
            subDevice.setContent((List<SubDevice.ContentBean>) JsonUtils.fromJson(content, new TypeToken<List<SubDevice.ContentBean>>() {
            }.getType()));
        }
        return subDevice;
    }

    private void updateNickname() {
        // The progress indicator stays until one of the two callbacks hides it.
        showCircleProgress();
        UpdateDeviceDetail updateDeviceDetail = new UpdateDeviceDetail(getContext(), new ResultCallback<Boolean>() {
            @Override
            public void onError(int errorCode, String errorMessage) {
                hideCircleProgress();
                // On failure, the in-memory nickname is restored from the stored record. If no
                // record exists, the typed name remains in memory but is not saved.
                DBDevice savedDevice = deviceDbManager.getDevice(deviceId);
                if (savedDevice != null) {
                    device.setNickName(savedDevice.getNickName());
                }
                // Since activity is declared as CustomActivity, this check also guards against it
                // being null.
                if (activity instanceof CustomActivity) {
                    activity.showSnack(errorMessage);
                }
            }

            @Override
            public void onResponse(Boolean response) {
                hideCircleProgress();
                // The new nickname is saved locally only after the server accepts it; then all
                // rows are rebound so the name row shows it.
                deviceDbManager.saveDevice(device);
                adapter.notifyDataSetChanged();
                if (activity instanceof CustomActivity) {
                    activity.showSnack(getString(R.string.modify_success));
                }
            }
        });
        // Sends the nickname that saveNickname just placed on the device.
        updateDeviceDetail.updateNickName(deviceId, device.getNickName());
    }

    /**
     * A null response or error 503403 both mark the plugin as unbound. Any other error keeps the
     * previous value and shows nothing.
     */
    private void loadSimPluginDetail() {
        SimPluginDetailInteractor simPluginDetailInteractor =
                new SimPluginDetailInteractor(activity, new ResultCallback<SimPluginDetail>() {
                    @Override
                    public void onResponse(SimPluginDetail response) {
                        if (response != null) {
                            simPluginDetail = response;
                            // Only called when the device supports 4G, which is also when initData
                            // adds ROW_4G, so indexOf finds the row.
                            adapter.notifyItemChanged(rows.indexOf(ROW_4G));
                        } else {
                            simPluginDetail = null;
                            adapter.notifyItemChanged(rows.indexOf(ROW_4G));
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        // 503403: no SIM plugin bound to this device
                        if (errorCode == 503403) {
                            simPluginDetail = null;
                            adapter.notifyItemChanged(rows.indexOf(ROW_4G));
                        }
                    }
                });
        simPluginDetailInteractor.requestSimPluginDetail(deviceId);
    }

    private void onSimPluginClick() {
        // A known bound plugin opens the deactivate screen directly. Otherwise the detail is
        // fetched again: a result opens deactivation with it, a null result or 503403 opens
        // activation, and other errors are shown as a snack.
        if (simPluginDetail == null || TextUtils.isEmpty(simPluginDetail.getPluginDeviceId())) {
            showCircleProgress();
            SimPluginDetailInteractor simPluginDetailInteractor =
                    new SimPluginDetailInteractor(activity, new ResultCallback<SimPluginDetail>() {
                        @Override
                        public void onResponse(SimPluginDetail response) {
                            hideCircleProgress();
                            if (response != null) {
                                simPluginDetail = response;
                                adapter.notifyItemChanged(rows.indexOf(ROW_4G));
                                openDeactivePlugin(device, simPluginDetail);
                            } else {
                                simPluginDetail = null;
                                adapter.notifyItemChanged(rows.indexOf(ROW_4G));
                                openActivePlugin();
                            }
                        }

                        @Override
                        public void onError(int errorCode, String errorMessage) {
                            hideCircleProgress();
                            if (errorCode == 503403) {
                                simPluginDetail = null;
                                adapter.notifyItemChanged(rows.indexOf(ROW_4G));
                                openActivePlugin();
                            } else {
                                showSnack(errorMessage);
                            }
                        }
                    });
            simPluginDetailInteractor.requestSimPluginDetail(deviceId);
        } else {
            openDeactivePlugin(device, simPluginDetail);
        }
    }

    private void openActivePlugin() {
        // Activation only needs the device id.
        Intent intent = new Intent(activity, ActivePluginActivity.class);
        intent.putExtra("deviceId", deviceId);
        startActivity(intent);
    }

    private void openDeactivePlugin(DBDevice device, SimPluginDetail response) {
        Intent intent = new Intent(activity, DeactivePluginActivity.class);
        // The device and plugin detail are passed as JSON strings via fastjson. The field device
        // is used, and both callers pass that same field.
        intent.putExtra("device", JSON.toJSONString(this.device));
        intent.putExtra("brief", JSON.toJSONString(response));
        startActivity(intent);
    }

    public String getWifiMac() {
        // Returns the same device key that the WiFi MAC row shows and copies.
        return CalveRelUtils.getDeviceKey(device);
    }

}
