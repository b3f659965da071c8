/*
 * Shows a settings-style list of rows for one dash-cam device: Bluetooth or Wi-Fi settings, name,
 * model, info, firmware, user guide, 4G plugin, electronic-dog data and tire pressure. The
 * fragment fills itemTypes in two passes. initDevice adds the rows known from the arguments and
 * plugin lookup, then loads the DBDevice off the main thread. setupItems then appends the rows
 * that need the loaded device and the CalveRel it maps to, and only then creates the adapter.
 * Network callbacks for the plugin detail, plugin OTA info and electronic-dog status update shared
 * fields and refresh single rows, which they find by their item type's index in itemTypes. Row
 * taps are handled in the view holder, and the Bluetooth row runs a permission, connect and
 * fallback chain.
 */
package com.mibetro.calverel.ui.fragment.redesign;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.mibetro.calverel.CalveRel;
import com.mibetro.calverel.R;
import com.mibetro.calverel.ble.BleDeviceManager;
import com.mibetro.calverel.ble.BleDeviceModel;
import com.mibetro.calverel.ble.ConnectOnSubscribe;
import com.mibetro.calverel.constants.CalveRelConstants;
import com.mibetro.calverel.interactor.calverelApi.SimPluginDetailInteractor;
import com.mibetro.calverel.interactor.offlineDeviceApi.EdogConfig;
import com.mibetro.calverel.interactor.offlineDeviceApi.UpdateDeviceDetail;
import com.mibetro.calverel.manager.CalveRelManager;
import com.mibetro.calverel.manager.DeviceDatabase;
import com.mibetro.calverel.manager.EdogStatusStore;
import com.mibetro.calverel.model.ComRdnIntentData;
import com.mibetro.calverel.model.DBDevice;
import com.mibetro.calverel.model.DBDeviceInfo;
import com.mibetro.calverel.model.DBDeviceOtaInfo;
import com.mibetro.calverel.model.DBSubDeviceInfo;
import com.mibetro.calverel.model.EdogStatus;
import com.mibetro.calverel.model.SimPluginDetail;
import com.mibetro.calverel.model.SubDevice;
import com.mibetro.calverel.ui.activity.BeforeWifiConnectActivity;
import com.mibetro.calverel.ui.activity.BleConnectErrorActivity;
import com.mibetro.calverel.ui.activity.DeviceInfoActivity;
import com.mibetro.calverel.ui.activity.DeviceUpgradeActivity;
import com.mibetro.calverel.ui.activity.ElectronicDogDataActivity;
import com.mibetro.calverel.ui.activity.WebViewActivity;
import com.mibetro.calverel.ui.activity.bind.ble.BleBindActivity;
import com.mibetro.calverel.ui.activity.cellularnet.active.ActivePluginActivity;
import com.mibetro.calverel.ui.activity.cellularnet.active.DeactivePluginActivity;
import com.mibetro.calverel.ui.activity.menusetting.CommonRedesignSettingActivity;
import com.mibetro.calverel.ui.activity.tirepressure.bind.AddSensorIdFragment;
import com.mibetro.calverel.ui.activity.tirepressure.bind.SubDeviceDetailsFragment;
import com.mibetro.calverel.utils.CalveRelUtils;
import com.mibetro.calverel.utils.DeviceOtaChecker;
import com.mibetro.calverel.utils.JsonUtils;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.service.AppWifiManager;
import com.mibetro.midrive.base.service.IPlatformPlugin;
import com.mibetro.midrive.base.service.PlatformDevice;
import com.mibetro.midrive.base.ui.BaseFragment;
import com.mibetro.midrive.base.ui.CustomActivity;
import com.mibetro.midrive.base.ui.route.IConfigProvide;
import com.mibetro.midrive.base.ui.view.InputDialog;
import com.mibetro.midrive.base.utils.ActivityNavigator;
import com.mibetro.midrive.base.utils.LogUtils;
import com.mibetro.midrive.base.utils.RouteNavigator;
import com.mibetro.midrive.base.utils.RxSchedulers;
import com.mibetro.midrive.base.utils.VersionUtils;
import com.mibetro.midrive.base.utils.WifiNetworkUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import callback.ResultCallback;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Expects to be built through newInstance, because initDevice reads the device from the arguments
 * and throws when it is absent.
 */
public class DeviceDetailFragment2 extends BaseFragment {
    private static final String TAG = DeviceDetailFragment2.class.getSimpleName();
    /**
     * 蓝牙设置
     */
    private static final int ITEM_BLE_SETTING = 1;
    /**
     * 设备名称
     */
    private static final int ITEM_DEVICE_NAME = 2;
    /**
     * 设备详情
     */
    private static final int ITEM_DEVICE_INFO = 3;
    /**
     * 固件升级
     */
    private static final int ITEM_FW_VERSION = 4;
    /**
     * 用户手册
     */
    private static final int ITEM_USER_GUIDE = 5;
    /**
     * 4G管理
     */
    private static final int ITEM_4G_MANAGER = 6;
    /**
     * 型号
     */
    private static final int ITEM_MODEL = 7;
    /**
     * 电子狗数据
     */
    private static final int ITEM_ELECTRONIC_DOG = 8;
    /**
     * 胎压
     */
    private static final int ITEM_TIRE_PRESSURE = 9;

    /**
     * Assigned in initRecyclerView, which runs before initDevice, so setupItems can always attach
     * the adapter to it.
     */
    private RecyclerView recyclerView;
    /**
     * Row order on screen. Each entry is one of the ITEM_ constants, and the same value may be
     * looked up later with indexOf to refresh that row.
     */
    private final List<Integer> itemTypes = new ArrayList<>();
    /**
     * Stays null until setupItems runs after the device load. checkEdogStatus checks for null
     * because its callback may arrive before then.
     */
    private DeviceDetailAdapter adapter;
    /**
     * Shared by bindView and onClick, and overwritten on every bind and every tap. It holds only
     * the type of the row touched last.
     */
    private Integer selectedItemType;

    private DeviceDatabase deviceManager;
    private IConfigProvide configProvider;
    private PlatformDevice platformDevice;
    private DBDevice dbDevice;
    private DBDeviceInfo deviceInfo;
    private DBDeviceOtaInfo deviceOtaInfo;
    private CalveRel calveRel;
    private CustomActivity activity;

    /**
     * Starts non-null. Callbacks set it to null when the server reports no plugin, and the 4G row
     * shows the unbound text only in that case.
     */
    private SimPluginDetail pluginDetail  = new SimPluginDetail(); // 插件信息
    private boolean isTirePressureBound;//胎压是否绑定
    /**
     * First sub device of type 1 found for the device. It is serialized into the bundle when a
     * bound tire-pressure row is opened.
     */
    private SubDevice subDevice;
    /**
     * Loaded by loadPluginOtaInfo and compared with the plugin's software version to decide the
     * firmware row's notify dot.
     */
    private DBDeviceOtaInfo pluginOtaInfo; // 插件ota升级信息

    /**
     * Only ever set to true, by checkEdogStatus. Once raised, it stays on for the life of the
     * fragment.
     */
    private boolean hasElectronicDogUpdate = false; // 电子狗数据是否有更新

    /**
     * Read from the arguments in onCreate, before createView. It decides the Bluetooth-setting and
     * user-guide rows, the plugin broadcast receiver, and whether the tire-pressure row is left
     * out.
     */
    private boolean isBle = false;

    /**
     * Holds the nickname from before an edit, so a failed server update can put it back on
     * dbDevice.
     */
    private String previousNickName;

    public static final String ARG_DEVICE = "device";
    public static final String ARG_IS_BLE = "isble";

    /**
     * Packs the parcelable device and the BLE flag into the arguments bundle, so both survive
     * fragment recreation.
     */
    public static DeviceDetailFragment2 newInstance(PlatformDevice device, boolean isble) {
        DeviceDetailFragment2 fragment = new DeviceDetailFragment2();
        Bundle args = new Bundle();
        args.putParcelable(ARG_DEVICE, device);
        args.putBoolean(ARG_IS_BLE, isble);
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Copies the id and the offline device id. It parses the stored JSON content into a list of
     * ContentBean only when the content string is non-empty; otherwise content is left unset on
     * the new SubDevice.
     */
    private SubDevice toSubDevice(DBSubDeviceInfo dbSubDeviceInfo) {
        SubDevice subDevice = new SubDevice();
        subDevice.setId(dbSubDeviceInfo.getId());
        subDevice.setOfflineDeviceId(dbSubDeviceInfo.getOfflineDeviceId());
        String content = dbSubDeviceInfo.getContent();
        if (!TextUtils.isEmpty(content)) {
            // The TypeToken keeps the generic element type at runtime, so the JSON array is read
            // as ContentBean objects and not as generic maps.
            List<SubDevice.ContentBean> list = (List<SubDevice.ContentBean>) JsonUtils.fromJson(content, new TypeToken<List<SubDevice.ContentBean>>() {
            }.getType());
            subDevice.setContent(list);
        }

        return subDevice;

    }

    @Override
    public void createView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        // Passing true attaches the inflated layout to viewGroup directly.
        View view = inflater.inflate(R.layout.dc_fragment_device_detail, viewGroup, true);
        // The cast requires the host to be a CustomActivity. Its snack, progress and permission
        // helpers are used throughout.
        activity = (CustomActivity) getActivity();
        deviceManager = DeviceDatabase.getInstance(activity);
        activity.setTitle(R.string.device_manager);
        // May be null. setupItems adds the user-guide row only when a provider exists and returns
        // a non-empty URL.
        configProvider = RouteNavigator.getService(IConfigProvide.class);
        // Must come before initDevice, because the asynchronous load ends in setupItems, which
        // sets the adapter on recyclerView.
        initRecyclerView(view);
        initDevice();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration happens here and not in createView, so the receiver lives from onCreate to
        // onDestroy.
        if (getArguments() != null) {
            isBle = getArguments().getBoolean(ARG_IS_BLE);
            // The 4G activate and deactivate broadcasts are only listened for in BLE mode.
            if (isBle) {
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction("action.plugin.4g.inactive");
                intentFilter.addAction("action.plugin.4g.active");
                // Uses the local broadcast manager, so only broadcasts sent inside this app
                // process reach pluginStatusReceiver.
                LocalBroadcastManager.getInstance(requireContext()).registerReceiver(pluginStatusReceiver, intentFilter);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(pluginStatusReceiver);
    }

    /**
     * Runs on the main thread once the DBDevice has loaded. It appends the device-dependent rows
     * after those added in initDevice and creates the adapter last, so the first layout already
     * sees the full list.
     */
    private void setupItems() {
        // An empty or missing device id means the database had no row. initDevice then passes a
        // new DBDevice, and the screen closes.
        if (dbDevice == null || TextUtils.isEmpty(dbDevice.getDeviceId())) {
            activity.finish();
            return;
        }
        // Sets the field that isMai2200Plugin, onClick and onBleConnectResult use. That is
        // separate from the plugin found in initDevice.
        calveRel = CalveRelManager.getInstance(requireContext()).findByDevice(dbDevice);

        if (isBle) {
            if (configProvider != null && !TextUtils.isEmpty(configProvider.getUserGuideUrl())) {
                itemTypes.add(ITEM_USER_GUIDE);
            }
        }
        // Starts the plugin fetch at the same moment the 4G row is added, so the callback can find
        // the row with indexOf.
        if (calveRel != null && calveRel.support4G()) {
            itemTypes.add(ITEM_4G_MANAGER);
            fetchPluginDetail();
        }
        if (!isBle && calveRel != null && calveRel.supportTirePress()) {
            // The bound flag comes from whether any sub device exists. The details screen uses the
            // first type-1 entry when the list is not empty.
            isTirePressureBound = DeviceDatabase.getInstance(activity).hasSubDevices(dbDevice.getDeviceId());
            List<DBSubDeviceInfo> list = DeviceDatabase.getInstance(activity).querySubDevicesByType(dbDevice.getDeviceId(), 1);
            if(list != null && !list.isEmpty()){
                subDevice = toSubDevice(list.get(0));
            }
            itemTypes.add(ITEM_TIRE_PRESSURE);
        }
        adapter = new DeviceDetailAdapter();
        recyclerView.setAdapter(adapter);

        // Fire-and-forget. The OTA check runs on the IO scheduler only when CalveRel has no OTA
        // info for this device yet, and its result is not observed here.
        if (calveRel != null && !calveRel.hasDeviceOta(platformDevice)) {
            addDisposable(DeviceOtaChecker.checkDeviceOta(requireContext(), calveRel, platformDevice.getDeviceId())
                    .subscribeOn(Schedulers.io())
                    .subscribe());
        }
    }

    /**
     * dbDevice already carries the new nickname when this runs. It is written to the local
     * database only after the server accepts it. On error, the previous nickname is restored and
     * the message is shown.
     */
    private void saveDeviceNickname() {
        showCircleProgress();
        // The callbacks run after the request returns. On success the current dbDevice, which
        // already holds the new name, is written locally and the list is rebound.
        UpdateDeviceDetail interactor = new UpdateDeviceDetail(getContext(), new ResultCallback<Boolean>() {
            @Override
            public void onError(int errCode, String message) {
                hideCircleProgress();
                dbDevice.setNickName(previousNickName);
                if (activity != null) {
                    activity.showSnack(message);
                }
            }

            @Override
            public void onResponse(Boolean result) {
                hideCircleProgress();
                deviceManager.saveDevice(dbDevice);
                // A full rebind is used even though only the name row changed.
                adapter.notifyDataSetChanged();
                if (activity != null) {
                    activity.showSnack(getString(R.string.modify_success));
                }
            }
        });
        // Sends the name already placed on dbDevice by onNicknameEntered.
        interactor.updateNickName(dbDevice.getDeviceId(), dbDevice.getNickName());
    }

    private void initDevice() {
        // Throws when the arguments hold no device. Creating the screen without newInstance
        // therefore crashes at once, not later.
        platformDevice = getArguments().getParcelable(ARG_DEVICE);
        if (platformDevice == null) {
            LogUtils.e(TAG, "not an available device!");
            throw new IllegalArgumentException("not an available device!");
        }

        // The rows added here come before any row appended in setupItems. In BLE mode the list
        // starts with the Bluetooth setting, then the name.
        if (isBle) {
            itemTypes.add(ITEM_BLE_SETTING);
        }
        itemTypes.add(ITEM_DEVICE_NAME);
        // This local calveRel comes from the plugin lookup by device id. The field of the same name
        // is assigned separately in setupItems.
        CalveRel calveRel = (CalveRel) CalveRelUtils.getPluginById(activity, platformDevice.getDeviceId());
        // Read only to decide the model row.
        int deviceType = calveRel.getDeviceType(platformDevice);
        String plugin = calveRel.getPlugin();
        // Devices with a type below 38 get a model row. The model for the one named plugin is
        // removed again right after.
        if (deviceType < 38) {
            itemTypes.add(ITEM_MODEL);
        }
        if (Objects.equals(plugin, "Mai10A04MstarDashCam")) {
            // The cast to Object picks List.remove(Object), which removes the value 7. Without it,
            // remove(int) would remove whatever sits at index 7.
            itemTypes.remove((Object) ITEM_MODEL);
        }
        itemTypes.add(ITEM_DEVICE_INFO);
        itemTypes.add(ITEM_FW_VERSION);
        // 指定插件且允许电子狗数据时显示电子狗数据项
        if (("MAI4KHisiDashCam".equals(plugin) || "Mai16HisDashCam".equals(plugin) ||
                "Mai2500HisiDashCam".equals(plugin) || "Mai2400HisiDashCam".equals(plugin)
                || "Mai2401HisiDashCam".equals(plugin))
                && BaseApplication.fromContext(activity).isAllowedScheme("electronic_dog_data")) {
            // The row is added before the status request starts. The callback can then refresh it
            // by index once the adapter exists.
            itemTypes.add(ITEM_ELECTRONIC_DOG);
            checkEdogStatus();
        }

        // Database reads run on the IO scheduler. deviceInfo and deviceOtaInfo are set there,
        // before onNext, so they are already filled when setupItems binds the rows on the main
        // thread.
        addDisposable(Observable.create(new ObservableOnSubscribe<DBDevice>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<DBDevice> e) throws Exception {
                DBDevice dbDevice = deviceManager.getDevice(platformDevice.getDeviceId());
                if (dbDevice != null) {
                    deviceInfo = deviceManager.findDeviceInfo(dbDevice.getDeviceId());
                    deviceOtaInfo = deviceManager.getOtaInfo(dbDevice.getDeviceId());
                } else {
                    // A blank DBDevice is emitted instead of nothing, so the consumer still runs
                    // and setupItems can close the screen through its empty-id check.
                    dbDevice = new DBDevice();
                }
                e.onNext(dbDevice);
                e.onComplete();
            }
        }).compose(RxSchedulers.<DBDevice>ioToMainTransformer()).subscribe(new Consumer<DBDevice>() {
            @Override
            public void accept(DBDevice dbDevice) throws Exception {
                // The field is written only on the main thread, just before setupItems reads it.
                DeviceDetailFragment2.this.dbDevice = dbDevice;
                setupItems();
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                throwable.printStackTrace();
                // Any load failure closes the host activity, because the rows can't be built
                // without a device.
                activity.finish();
            }
        }));
    }

    private void initRecyclerView(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Fixed size is allowed because row content changes never resize the list itself. Rows are
        // only added before the adapter is attached.
        recyclerView.setHasFixedSize(true);
    }

    /**
     * Both checks must pass. Wi-Fi must be on, and the current network's BSSID must match the
     * device key returned by getDeviceSsid.
     */
    private boolean isWifiConnected() {
        return AppWifiManager.getInstance(_mActivity).isWifiEnabled() &&
                WifiNetworkUtils.isConnectedToBssid(_mActivity, getDeviceSsid());
    }

    private boolean isMai2200Plugin() {
        return "Mai2200HisiDashCam".equals(calveRel.getPlugin()) || "Mai2200HisiDashCamIntl".equals(calveRel.getPlugin());
    }

    /**
     * Packs the device id with the settings option number, and CommonRedesignSettingActivity is
     * started with it.
     */
    private ComRdnIntentData buildIntentData(int dataType) {
        return new ComRdnIntentData(
                activity, dbDevice.getDeviceId(), true, dataType, 0);
    }

    /**
     * Every row shares one layout and one view-holder type. The content comes entirely from the
     * item type at each position.
     */
    public class DeviceDetailAdapter extends RecyclerView.Adapter<DeviceDetailViewHolder> {

        @Override
        @NonNull
        public DeviceDetailViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new DeviceDetailViewHolder(
                    LayoutInflater.from(parent.getContext()).inflate(R.layout.dc_item_device_detail, parent, false));
        }

        @Override
        public int getItemViewType(int position) {
            // One view type suffices because bindView, not the layout, tells the rows apart.
            return 0;
        }

        @Override
        public void onBindViewHolder(DeviceDetailViewHolder holder, int position) {
            holder.bindView(position);
        }

        @Override
        public int getItemCount() {
            // Tracks itemTypes directly. Any change to that list must be followed by a notify call
            // on this adapter.
            return itemTypes.size();
        }
    }

    /**
     * Each row holds its own click listener, and onClick resolves the tapped row through
     * getAdapterPosition and itemTypes.
     */
    public class DeviceDetailViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView nameView;
        TextView valueView;
        ImageView iconView;
        View arrowView;
        View notifyView;
        View topPadView;
        View bottomPadView;

        public DeviceDetailViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.name);
            valueView = (TextView) itemView.findViewById(R.id.value);
            iconView = (ImageView) itemView.findViewById(R.id.icon);
            arrowView = itemView.findViewById(R.id.list_arrow);
            notifyView = itemView.findViewById(R.id.notify);
            topPadView = itemView.findViewById(R.id.top_pad);
            bottomPadView = itemView.findViewById(R.id.bottom_pad);
        }

        public void bindView(int position) {
            // Also stores the bound type in the fragment-wide selectedItemType, which onClick
            // overwrites again on a tap.
            selectedItemType = itemTypes.get(position);
            String nickName = "";
            // The notify dot is reset first because holders are recycled. Only the firmware and
            // electronic-dog cases turn it back on.
            if (notifyView != null) {
                notifyView.setVisibility(View.GONE);
            }
            switch (selectedItemType) {
                case ITEM_BLE_SETTING:
                    nameView.setText(R.string.dc_ble_setting);
                    valueView.setText("");
                    arrowView.setVisibility(View.VISIBLE);
                    itemView.setOnClickListener(this);
                    break;
                case ITEM_DEVICE_NAME:
                    nameView.setText(R.string.dc_device_detail_name);
                    nickName = "";
                    if (dbDevice != null) {
                        nickName = CalveRelUtils.getDeviceDisplayName(dbDevice);
                    }
                    valueView.setText(nickName);
                    arrowView.setVisibility(View.VISIBLE);
                    // Without a loaded device the name row is not clickable, so the edit dialog
                    // never works on a null dbDevice.
                    itemView.setOnClickListener(dbDevice != null ? this : null);
                    break;
                case ITEM_DEVICE_INFO:
                    nameView.setText(R.string.dc_device_info);
                    valueView.setText("");
                    arrowView.setVisibility(View.VISIBLE);
                    itemView.setOnClickListener(this);
                    break;
                case ITEM_FW_VERSION:
                    nameView.setText(R.string.dc_device_detail_fw_version);
                    arrowView.setVisibility(View.VISIBLE);
                    itemView.setOnClickListener(this);
                    // With no stored firmware version both the value and the dot are cleared, and
                    // no OTA comparison is made.
                    if (deviceInfo != null && !TextUtils.isEmpty(deviceInfo.getFWversion())) {
                        valueView.setText(deviceInfo.getFWversion());
                        // Compares the stored firmware version with the stored OTA version for the
                        // device. For example, with 1.0.2 installed and 1.0.5 on record, a newer
                        // result turns on the dot.
                        boolean hasNewFirmware = deviceOtaInfo != null && VersionUtils.isNewerVersion(deviceInfo.getFWversion(), deviceOtaInfo.getVersion());
                        // The plugin's software version and its OTA record are compared the same
                        // way. Either update alone is enough to show the dot on this row.
                        boolean hasPluginNewFirmware = pluginOtaInfo != null && pluginDetail != null && VersionUtils.isNewerVersion(pluginDetail.getPluginSoftWareVersion(), pluginOtaInfo.getVersion());
                        if (hasNewFirmware || hasPluginNewFirmware) {
                            notifyView.setVisibility(View.VISIBLE);
                        } else {
                            notifyView.setVisibility(View.GONE);
                        }
                    } else {
                        valueView.setText("");
                        notifyView.setVisibility(View.GONE);
                    }
                    break;
                case ITEM_USER_GUIDE:
                    nameView.setText(R.string.dc_users_guide);
                    valueView.setText("");
                    arrowView.setVisibility(View.VISIBLE);
                    itemView.setOnClickListener(this);
                    break;
                case ITEM_4G_MANAGER:
                    nameView.setText(R.string.dc_4g_manager);
                    // Three cases give three texts. A detail with a plugin id shows bound, a null
                    // detail shows unbound, and a detail without an id shows nothing.
                    if (pluginDetail != null && !TextUtils.isEmpty(pluginDetail.getPluginDeviceId())) {
                        valueView.setText(getString(R.string.dc_device_detail_4g_binded));
                    } else if (pluginDetail == null) {
                        valueView.setText(getString(R.string.dc_device_detail_4g_unbinded));
                    } else {
                        valueView.setText("");
                    }
                    arrowView.setVisibility(View.VISIBLE);
                    itemView.setOnClickListener(this);
                    break;
                case ITEM_MODEL:
                    nameView.setText(R.string.dc_device_detail_model);
                    // The model text is taken from a fresh plugin lookup on each bind, not from
                    // the calveRel field.
                    IPlatformPlugin iPlatformPlugin = CalveRelUtils.getPluginById(getContext(), platformDevice.getDeviceId());
                    // Only one branch builds its text from the plugin name plus a fixed suffix.
                    // Every other branch sets a fixed model string.
                    if (Objects.equals("MJCalveRel", iPlatformPlugin.getPlugin())) {
                        valueView.setText(String.format("%s%s", iPlatformPlugin.getPluginName(), "midrv1"));
                    }

                    else if (Objects.equals("MAICalveRel", iPlatformPlugin.getPlugin())) {
                        valueView.setText("Roadcam D01");
                    } else if (Objects.equals("MJMirrorCalveRel", iPlatformPlugin.getPlugin())) {
                        valueView.setText("midrm1");
                    } else if (Objects.equals("MJCalveRel1s", iPlatformPlugin.getPlugin())) {
                        valueView.setText("midrv2");
                    } else if (Objects.equals("MAIHisiCalveRel", iPlatformPlugin.getPlugin())) {
                        valueView.setText("Roadcam D02");
                    } else if (Objects.equals("MAIHisiMirrorCalveRel", iPlatformPlugin.getPlugin())) {
                        valueView.setText("Roadcam D03");
                    } else if (Objects.equals("MAIHisiDashCam2", iPlatformPlugin.getPlugin())) {
                        valueView.setText("Roadcam D05");
                    } else if (Objects.equals("MAIDashCam1s", iPlatformPlugin.getPlugin())) {
                        valueView.setText("Roadcam D06");
                    } else if (Objects.equals("MAIStreamMediaCalveRel", iPlatformPlugin.getPlugin())) {
                        valueView.setText("Roadcam D07");
                    } else if (Objects.equals("MaiCalveRelLowCostDown", iPlatformPlugin.getPlugin()) || Objects.equals("Mai10A04MstarDashCam", iPlatformPlugin.getPlugin())) {
                        valueView.setText("Roadcam D08");
                    }else if (Objects.equals("MAI4KHisiDashCam", iPlatformPlugin.getPlugin())){
                        valueView.setText("A800");
                    }  else if (Objects.equals("Mai16HisDashCam", iPlatformPlugin.getPlugin())){
                        valueView.setText("A500");
                    }
                    // The model row is for display only. The arrow is hidden and the click
                    // listener removed, so recycled holders don't keep an old listener.
                    arrowView.setVisibility(View.GONE);
                    itemView.setOnClickListener(null);
                    break;
                case ITEM_ELECTRONIC_DOG:
                    nameView.setText(R.string.electronic_dog_data);
                    arrowView.setVisibility(View.VISIBLE);
                    itemView.setOnClickListener(this);
                    // The update text and dot depend only on the flag set by checkEdogStatus.
                    if (hasElectronicDogUpdate) {
                        notifyView.setVisibility(View.VISIBLE);
                        valueView.setText(R.string.electronic_dog_update);
                    }
                    break;
                case ITEM_TIRE_PRESSURE:
                    nameView.setText(getString(R.string.dc_tire_pressure));
                    // The texts the 4G row uses for bound and unbound are reused here, chosen by
                    // isTirePressureBound.
                    valueView.setText(isTirePressureBound ? getString(R.string.dc_device_detail_4g_binded) : getString(R.string.dc_device_detail_4g_unbinded));
                    arrowView.setVisibility(View.VISIBLE);
                    itemView.setOnClickListener(this);
            }
            // Picks the background so the list reads as one rounded card. A lone row is fully
            // rounded. With 5 rows, position 0 gets the top radius and top pad, position 4 the
            // bottom radius and bottom pad, and positions 1 to 3 plain backgrounds.
            int bgId;
            if (itemTypes.size() == 1) {
                topPadView.setVisibility(View.GONE);
                bottomPadView.setVisibility(View.GONE);
                bgId = R.drawable.item_select_white_radius;
            } else if (position == 0) {
                topPadView.setVisibility(View.VISIBLE);
                bottomPadView.setVisibility(View.GONE);
                bgId = R.drawable.item_select_white_top_radius;
            } else {
                if (position == itemTypes.size() - 1) {
                    bgId = R.drawable.item_select_white_bottom_radius;
                    topPadView.setVisibility(View.GONE);
                    bottomPadView.setVisibility(View.VISIBLE);
                } else {
                    bgId = R.drawable.item_select_white;
                    topPadView.setVisibility(View.GONE);
                    bottomPadView.setVisibility(View.GONE);
                }
            }
            itemView.setBackgroundResource(bgId);
        }

        private void onNicknameEntered(String value) {
            // The old name is saved before dbDevice is changed, so saveDeviceNickname's error path
            // can put it back.
            previousNickName = dbDevice.getNickName();
            dbDevice.setNickName(value);
            saveDeviceNickname();
        }

        @Override
        public void onClick(View v) {
            // The position comes from the adapter at tap time, so the tapped row is resolved
            // against the current itemTypes.
            int position = getAdapterPosition();
            selectedItemType = itemTypes.get(position);
            if (selectedItemType == ITEM_DEVICE_NAME) {
                InputDialog dialog = new InputDialog(getContext());
                dialog.setTitle(getString(R.string.dc_device_detail_name));
                dialog.setDefaultText(CalveRelUtils.getDeviceDisplayName(dbDevice));
                dialog.setHint(getString(R.string.dc_device_detail_name_hint));
                // The dialog accepts 1 to 50 characters and starts with the name currently shown
                // for the device.
                dialog.setMinLength(1);
                dialog.setMaxLength(50);
                dialog.setOnInputListener(value -> onNicknameEntered(value));
                dialog.show();
            } else if (selectedItemType == ITEM_FW_VERSION) {
                // Passes pluginDetail, which may be null or still the empty starting instance.
                DeviceUpgradeActivity.start(_mActivity, dbDevice.getDeviceId(), pluginDetail);
            } else if (selectedItemType == ITEM_ELECTRONIC_DOG) {
                startActivity(ElectronicDogDataActivity.createIntent(activity, dbDevice.getDeviceId()));
            } else if (selectedItemType == ITEM_4G_MANAGER) {
                onPluginClick();
            } else if (selectedItemType == ITEM_BLE_SETTING) {
                // Devices whose CalveRel supports BLE go through the permission and connect chain.
                // The others open Wi-Fi settings when already on the device's network, and the
                // connection-error screen otherwise.
                if (calveRel.supportBLE()) {
                    connectBleDevice();
                } else {
                    if (isWifiConnected()) {
                        openWifiSettings();
                    } else {
                        BleConnectErrorActivity.start(activity, dbDevice.getDeviceId());
                    }
                }
            } else if (selectedItemType == ITEM_DEVICE_INFO) {
                DeviceInfoActivity.start(activity, platformDevice);
            } else if (selectedItemType == ITEM_USER_GUIDE) {
                // The URL gets the device channel as a query parameter. A base of guide with
                // channel 3 becomes guide?channel=3.
                String userGuideUrl = configProvider.getUserGuideUrl()+"?channel="+dbDevice.getChannel();
                WebViewActivity.launch(activity, userGuideUrl, getString(R.string.dc_users_guide));
            }else if (selectedItemType == ITEM_TIRE_PRESSURE) {
                // 胎压
                Bundle bundle = new Bundle();
                // A bound device opens the details screen with the JSON form of subDevice. An
                // unbound one opens sensor entry with only the device id.
                if(isTirePressureBound){
                    bundle.putString("SubDeviceDetailsFragment_subDevice", JsonUtils.toJson(subDevice));
                    ActivityNavigator.startFragment(activity, SubDeviceDetailsFragment.class, bundle);
                }else {
                    bundle.putString("device_id", dbDevice.getDeviceId());
                    ActivityNavigator.startFragment(activity, AddSensorIdFragment.class, bundle);
                }
            }
        }
    }

    private boolean isBluetoothEnabled() {
        return BluetoothAdapter.getDefaultAdapter().isEnabled();
    }

    /**
     * Starts the Wi-Fi connect flow with the device key from getDeviceSsid and the device id.
     */
    private void openWifiConnect() {
        BeforeWifiConnectActivity.start(activity, getDeviceSsid(), dbDevice.getDeviceId());
    }

    /**
     * Both settings helpers open the shared settings screen. This one passes option 36 and
     * openBleSettings passes option 37, the same options checkBleConnectable and
     * onBleConnectResult pass on their own.
     */
    private void openWifiSettings() {
        openCalveRelSettings(CalveRelConstants.OPTION_36);
    }

    private void openBleSettings() {
        openCalveRelSettings(CalveRelConstants.OPTION_37);
    }

    private void connectDevice() {
        if (isWifiConnected()) {
            openWifiSettings();
        } else {
            connectBleOrShowError();
        }
    }

    private void connectBleOrShowError() {
        if (!isBluetoothEnabled()) {
            BleConnectErrorActivity.start(activity, dbDevice.getDeviceId());
        } else {
            openBleSettings();
        }
    }

    /**
     * Every settings entry from this screen goes through buildIntentData.
     */
    private void openCalveRelSettings(int dataType) {
        CommonRedesignSettingActivity.start(buildIntentData(dataType));
    }

    /**
     * Builds the fallback chain before asking for permission. openWifi is shared by every failure
     * path, and bindBle carries it into the connect result handlers.
     */
    private void connectBleDevice() {
        DeviceDetailFragment2 that = this;
        Runnable openWifi = () -> {
            that.openWifiConnect();
        };
        Runnable bindBle = () -> that.bindBleDevice(openWifi);
        // checkBleConnectable runs only after the Bluetooth permission request calls back.
        ActivityNavigator.requestBluetoothPermission(activity, null, () -> that.checkBleConnectable(bindBle, openWifi));
    }

    private void bindBleDevice(Runnable openWifi) {
        showCircleProgress();
        // Reuses the BLE model the manager already holds for this device id, or creates one from
        // dbDevice.
        BleDeviceModel model = BleDeviceManager.getInstance().getOrCreateDevice(dbDevice.getDeviceId(), dbDevice);
        DeviceDetailFragment2 that = this;
        // The connect attempt emits a Boolean. Both the result and the error handler hide the
        // progress shown above.
        addDisposable(Observable.create(new ConnectOnSubscribe(model))
                .subscribe(it -> that.onBleConnectResult(model, openWifi, it),
                        it -> that.onBleConnectError(openWifi, it)));
    }

    /**
     * Checked in order. An existing Wi-Fi link to the device wins, then Bluetooth. If Bluetooth is
     * off, the Wi-Fi connect flow starts.
     */
    private void checkBleConnectable(Runnable bindBle, Runnable openWifi) throws Exception {
        if (isWifiConnected()) {
            openCalveRelSettings(CalveRelConstants.OPTION_36);
        } else if (isBluetoothEnabled()) {
            // From Android 12 (S) the connect starts right away. Older versions ask for location
            // permission and service first, and the connect runs only if that is granted.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                bindBle.run();
            } else {
                activity.requestLocationPermissions(getResources().getString(R.string.loaction_permission_to_connect),
                        getResources().getString(R.string.may_no_location_permission_or_service),
                        getResources().getString(R.string.loaction_service_to_connect),
                        () -> {
                            bindBle.run();
                        }, null);
            }
        } else {
            openWifi.run();
        }
    }

    /**
     * Sets the global FLAG_FALSE on every result, successful or not, before branching.
     */
    private void onBleConnectResult(BleDeviceModel model, Runnable openWifi, Boolean it) throws Exception {
        hideCircleProgress();
        CalveRelConstants.FLAG_FALSE = true;
        // A successful connect opens the settings screen in BLE mode, using option 37.
        if (it) {
            openCalveRelSettings(CalveRelConstants.OPTION_37);
        } else if (model.isUserIdNotMatch()) {
            BleBindActivity.showConnectedElsewhereDialog(activity, calveRel, dbDevice, false);
        } else {
            openWifi.run();
        }
    }

    /**
     * Any connect error falls back to the Wi-Fi connect flow after the progress is hidden.
     */
    private void onBleConnectError(Runnable openWifi, Throwable it) throws Exception {
        hideCircleProgress();
        openWifi.run();
        it.printStackTrace();
    }

    /**
     * Runs during initDevice, so its callback may arrive before the adapter exists.
     */
    private void checkEdogStatus() {
        new EdogConfig(getContext(), new ResultCallback<List<EdogStatus>>() {
            @Override
            public void onError(int errCode, String message) {
                Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(List<EdogStatus> result) {
                // A null or empty list changes nothing. No flag is set and no row is refreshed.
                if (result != null && result.size() > 0) {
                    for (EdogStatus status : result) {
                        // 获取本地版本查看是否有更新
                        EdogStatus currStatus = EdogStatusStore.getInstance(getContext()).getStatus(String.valueOf(status.getAdcode()), 2);
                        // An update is counted only when a local record for the same adcode exists
                        // with a non-empty version that differs from the server's. A first-time
                        // adcode with no stored record is saved without raising the flag.
                        if (currStatus != null && !TextUtils.isEmpty(currStatus.getVersion()) && !status.getVersion().equals(currStatus.getVersion())) {
                            // 有更新
                            hasElectronicDogUpdate = true;
                        }
                        // The server status replaces the stored one after the comparison. The next
                        // check then compares against this version.
                        EdogStatusStore.getInstance(getContext()).save(status, 2);
                    }
                    // The row is refreshed once after the loop, even if several adcodes changed.
                    if (hasElectronicDogUpdate && adapter != null) {
                        adapter.notifyItemChanged(itemTypes.indexOf(ITEM_ELECTRONIC_DOG));
                    }
                }
            }
        }).fetchEdogConfig();
    }

    /**
     * ==========================4G插件相关操作===============================
     */
    // 获取设备绑定的4G插件信息
    private void fetchPluginDetail() {
        // Called from setupItems and again for each activate broadcast. A non-null result replaces
        // pluginDetail and then loads its OTA record.
        new SimPluginDetailInteractor(activity, new ResultCallback<SimPluginDetail>() {
            @Override
            public void onResponse(SimPluginDetail model) {
                if (model != null) {
                    pluginDetail = model;
                    adapter.notifyItemChanged(itemTypes.indexOf(ITEM_4G_MANAGER));
                    //获取ota信息
                    loadPluginOtaInfo(pluginDetail);
                } else {
                    pluginDetail = null;
                    adapter.notifyItemChanged(itemTypes.indexOf(ITEM_4G_MANAGER));
                }
            }

            @Override
            public void onError(int errCode, String message) {
                // Only error code 503403 is handled like a null response. Other errors keep the
                // current pluginDetail and show nothing.
                if (errCode == 503403) {
                    pluginDetail = null;
                    adapter.notifyItemChanged(itemTypes.indexOf(ITEM_4G_MANAGER));
                }
            }
        }).requestSimPluginDetail(dbDevice.getDeviceId());
    }

    /**
     * An inactive broadcast clears the plugin at once. Any other registered action, which is only
     * the active one, refetches the detail from the server.
     */
    private final BroadcastReceiver pluginStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtils.d(TAG, " onReceive " + intent.getAction());
            if ("action.plugin.4g.inactive".equals(intent.getAction())) {
                pluginDetail = null;
                adapter.notifyItemChanged(itemTypes.indexOf(ITEM_4G_MANAGER));
            } else {
                fetchPluginDetail();
            }
        }
    };

    private void loadPluginOtaInfo(SimPluginDetail detail) {
        // Returns early when this device's OTA config has no 4G file name, so pluginOtaInfo stays
        // as it was.
        if(TextUtils.isEmpty(CalveRelUtils.getOtaConfig(calveRel).ota4gFileName)){
            return;
        }
        addDisposable(Observable.create(new ObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<Object> emitter) throws Exception {
                // Looks up the OTA record by the plugin's own device id, not the dash cam's, on
                // the IO scheduler.
                pluginOtaInfo = deviceManager.getOtaInfo(detail.getPluginDeviceId());
                emitter.onNext(true);
                emitter.onComplete();
            }
        }).compose(RxSchedulers.ioToMainTransformer())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        // Refreshes the firmware row, because its notify dot also depends on
                        // pluginOtaInfo.
                        adapter.notifyItemChanged(itemTypes.indexOf(ITEM_FW_VERSION));
                    }
                }));
    }

    private void onPluginClick() {
        // A cached detail with a plugin id opens deactivation directly. Otherwise the detail is
        // fetched again so the right screen is chosen.
        if (pluginDetail != null && !TextUtils.isEmpty(pluginDetail.getPluginDeviceId())) {
            openDeactivePlugin(pluginDetail);
        } else {
            showCircleProgress();
            new SimPluginDetailInteractor(activity, new ResultCallback<SimPluginDetail>() {
                @Override
                public void onResponse(SimPluginDetail model) {
                    hideCircleProgress();
                    // A returned detail leads to the deactivate screen. A null one, or error
                    // 503403, leads to activation.
                    if (model != null) {
                        pluginDetail = model;
                        adapter.notifyItemChanged(itemTypes.indexOf(ITEM_4G_MANAGER));
                        openDeactivePlugin(pluginDetail);
                    } else {
                        pluginDetail = null;
                        adapter.notifyItemChanged(itemTypes.indexOf(ITEM_4G_MANAGER));
                        openActivePlugin();
                    }
                }

                @Override
                public void onError(int errCode, String message) {
                    hideCircleProgress();
                    if (errCode == 503403) {
                        pluginDetail = null;
                        adapter.notifyItemChanged(itemTypes.indexOf(ITEM_4G_MANAGER));
                        openActivePlugin();
                    } else {
                        // Other errors leave pluginDetail unchanged and only show the message.
                        showSnack(message);
                    }
                }
            }).requestSimPluginDetail(dbDevice.getDeviceId());
        }
    }

    private void openDeactivePlugin(SimPluginDetail model) {
        Intent intent = new Intent(activity, DeactivePluginActivity.class);
        // The device and the plugin detail are passed as JSON strings built with fastjson, under
        // the keys device and brief.
        intent.putExtra("device", JSON.toJSONString(dbDevice));
        intent.putExtra("brief", JSON.toJSONString(model));
        startActivity(intent);
    }

    private void openActivePlugin() {
        Intent intent = new Intent(activity, ActivePluginActivity.class);
        // Activation is given only the device id.
        intent.putExtra("deviceId", dbDevice.getDeviceId());
        startActivity(intent);
    }

    /**
     * Returns the device key, which isWifiConnected compares as a BSSID and openWifiConnect passes
     * as the SSID.
     */
    public String getDeviceSsid() {
        return CalveRelUtils.getDeviceKey(dbDevice);
    }
}
