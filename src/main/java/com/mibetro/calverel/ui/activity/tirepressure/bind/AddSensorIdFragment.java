/*
 * Lets the user enter four tire pressure sensor IDs, one per wheel slot numbered 1 to 4, and save
 * them to the cloud as a sub device of the device named in the arguments. Tapping a slot's add
 * text or its wheel image stores the slot in selectedPosition. If the slot already holds an ID, a
 * confirm dialog is shown first; then camera permission is requested and QRCodeActivity is opened.
 * The scanned ID comes back through LiveDataBus under SENSOR_ID_ARG and fills that slot. The add
 * button either creates a new sub device or, in update mode, updates the one parsed from the JSON
 * argument, and on success a dialog leads on to Wi-Fi connection.
 */
package com.mibetro.calverel.ui.activity.tirepressure.bind;

import android.Manifest;
import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.Group;

import callback.ResultCallback;

import com.mibetro.calverel.R;
import com.mibetro.calverel.interactor.calverelApi.AddSubdeviceRequest;
import com.mibetro.calverel.interactor.calverelApi.SubDeviceUpdateInteractor;
import com.mibetro.calverel.manager.DeviceDatabase;
import com.mibetro.calverel.model.DBDevice;
import com.mibetro.calverel.model.SubDevice;
import com.mibetro.calverel.ui.activity.WifiConnectActivity;
import com.mibetro.calverel.ui.activity.tirepressure.QRCodeActivity;
import com.mibetro.calverel.utils.CalveRelUtils;
import com.mibetro.calverel.utils.JsonUtils;
import com.mibetro.midrive.base.bus.LiveDataBus;
import com.mibetro.midrive.base.service.IPlatformPlugin;
import com.mibetro.midrive.base.ui.BaseFragment;
import com.mibetro.midrive.base.ui.BaseProjectActivity;
import com.mibetro.midrive.base.ui.ClickThrottle;
import com.mibetro.midrive.base.ui.view.ActionDialog;
import com.mibetro.midrive.base.utils.LogUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * 编辑sensor id
 */
public class AddSensorIdFragment extends BaseFragment {

    /**
     * Bus key on which scanned sensor IDs arrive; createView observes it and routes each value to
     * onSensorIdScanned.
     */
    public static final String SENSOR_ID_ARG = "sensor_id";
    /**
     * Argument key for the parent device id, read in onCreate and required to name a stored
     * device.
     */
    public static final String DEVICE_ID_ARG = "device_id";
    /**
     * Slot 1 to 4 that the next scanned ID fills; set in onSensorItemClick and read in
     * onSensorIdScanned. Being static, it is shared by every instance of this fragment, and while
     * it is still 0 no slot is filled.
     */
    private static int selectedPosition;
    /**
     * Scratch set reused by hasDuplicateSensorIds to count distinct IDs.
     */
    private final HashSet<String> sensorIdSet = new HashSet<>();
    /**
     * Trimmed slot texts cached by readSensorIds and sent by buildContentList; they only reflect
     * the screen after readSensorIds has run.
     */
    private String sensorIdValueOne;
    private String sensorIdValueTwo;
    private String sensorIdValueThree;
    private String sensorIdValueFour;
    /**
     * Per-slot add prompts; a slot counts as filled once its prompt is GONE, which
     * onSensorItemClick uses to decide whether to ask before replacing.
     */
    private TextView addSensorOneButton;
    private TextView addSensorTwoButton;
    private TextView addSensorThreeButton;
    private TextView addSensorFourButton;
    private TextView sensorIdOneView;
    private TextView sensorIdTwoView;
    private TextView sensorIdThreeView;
    private TextView sensorIdFourView;
    /**
     * Per-slot groups that showSensorItem makes visible once the slot holds an ID.
     */
    private Group leftRearGroup;
    private Group rightRearGroup;
    private TextView addButton;
    private Group leftFrontGroup;
    private Group rightFrontGroup;
    private ImageView bgImage;
    /**
     * Existing sub device parsed from the JSON argument; null in add mode, and replaced by the
     * server copy after a successful update.
     */
    private SubDevice subDevice;
    private View rootView;
    private String argParam1;
    /**
     * True when editing an existing sub device; read from the arguments and unboxed in createView,
     * onSensorIdScanned and onAddClick.
     */
    private Boolean isUpdate;
    private String pluginName;
    private String deviceId;
    private DBDevice dbDevice;
    /**
     * Bind-success dialog, built on first use and reused afterwards.
     */
    private ActionDialog dialog;
    private IPlatformPlugin platformPlugin;

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Posts to the sub device list and auto-refresh bus keys so other screens reload, then shows
     * the dialog. Because the dialog is built only once, its go-connect button keeps the sub
     * device passed on the first call.
     */
    private void showBindSuccessDialog(SubDevice subDevice) {
        LiveDataBus.getInstance().with("call_sub_device_list", Boolean.class).postValue(false);
        LiveDataBus.getInstance().with("auto_refresh", String.class).postValue("auto_refresh");
        if (dialog == null) {
            dialog = new ActionDialog(_mActivity);
            dialog.setMessage(getString(R.string.dc_guide_connect_calverel_add_sensor));
            dialog.setLeftButton(getString(R.string.cancel), null);
            dialog.setRightButton(getString(R.string.go_connect), v -> goToWifiConnect(subDevice, v));
        }
        dialog.show();
    }

    @NonNull
    private ActionDialog createReplaceDialog() {
        ActionDialog dialog;
        dialog = new ActionDialog(_mActivity);
        dialog.setMessage(getString(R.string.confirm_replace_tirepressure));
        dialog.setLeftButton(getString(R.string.cancel), null);
        dialog.setRightButton(getString(R.string.confirm), this::onReplaceConfirm);
        return dialog;
    }

    /**
     * Packs the four cached IDs with positions 1 to 4 in slot order. Callers must run
     * readSensorIds first, or stale values are sent; onAddClick does this through
     * isAllSensorIdsFilled.
     */
    private ArrayList<SubDevice.ContentBean> buildContentList() {
        ArrayList<SubDevice.ContentBean> contentList = new ArrayList<>();
        contentList.add(new SubDevice.ContentBean(sensorIdValueOne, 1));
        contentList.add(new SubDevice.ContentBean(sensorIdValueTwo, 2));
        contentList.add(new SubDevice.ContentBean(sensorIdValueThree, 3));
        contentList.add(new SubDevice.ContentBean(sensorIdValueFour, 4));
        return contentList;
    }

    /**
     * Copies the trimmed slot texts into the cached fields, so an ID made only of spaces reads as
     * empty.
     */
    private void readSensorIds() {
        sensorIdValueOne = sensorIdOneView.getText().toString().trim();
        sensorIdValueTwo = sensorIdTwoView.getText().toString().trim();
        sensorIdValueThree = sensorIdThreeView.getText().toString().trim();
        sensorIdValueFour = sensorIdFourView.getText().toString().trim();
    }

    /**
     * Looks up every slot view. Each slot's add text and wheel image share onSensorItemClick,
     * which tells them apart by view id. The background image comes from CalveRelUtils.
     */
    private void bindViews(View view) {
        addSensorOneButton = (TextView) view.findViewById(R.id.tvAddSensorOne);
        addSensorTwoButton = (TextView) view.findViewById(R.id.tvAddSensorTwo);
        addSensorThreeButton = (TextView) view.findViewById(R.id.tvAddSensorThree);
        addSensorFourButton = (TextView) view.findViewById(R.id.tvAddSensorFour);
        addSensorOneButton.setOnClickListener(this::onSensorItemClick);
        addSensorTwoButton.setOnClickListener(this::onSensorItemClick);
        addSensorThreeButton.setOnClickListener(this::onSensorItemClick);
        addSensorFourButton.setOnClickListener(this::onSensorItemClick);
        view.findViewById(R.id.ivLeftFront).setOnClickListener(this::onSensorItemClick);
        view.findViewById(R.id.ivRightFront).setOnClickListener(this::onSensorItemClick);
        view.findViewById(R.id.ivLeftRear).setOnClickListener(this::onSensorItemClick);
        view.findViewById(R.id.ivRightRear).setOnClickListener(this::onSensorItemClick);
        sensorIdOneView = view.findViewById(R.id.tvSensorIdOne);
        sensorIdTwoView = view.findViewById(R.id.tvSensorIdTwo);
        sensorIdThreeView = view.findViewById(R.id.tvSensorIdThree);
        sensorIdFourView = view.findViewById(R.id.tvSensorIdFour);
        leftFrontGroup = view.findViewById(R.id.groupLeftFront);
        rightFrontGroup = view.findViewById(R.id.groupRightFront);
        leftRearGroup = view.findViewById(R.id.groupLeftRear);
        rightRearGroup = view.findViewById(R.id.groupRightRear);
        bgImage = view.findViewById(R.id.ivBg);
        bgImage.setImageResource(CalveRelUtils.getSensorIconRes());
        addButton = view.findViewById(R.id.tvAdd);
        addButton.setOnClickListener(this::onAddClick);
    }

    /**
     * Refreshes the cached IDs and returns true only if none of the four is empty.
     */
    private boolean isAllSensorIdsFilled() {
        readSensorIds();
        return !TextUtils.isEmpty(sensorIdValueOne)
                && !TextUtils.isEmpty(sensorIdValueTwo)
                && !TextUtils.isEmpty(sensorIdValueThree)
                && !TextUtils.isEmpty(sensorIdValueFour);
    }

    /**
     * Returns true when any two of the four trimmed IDs are equal, because the set drops
     * duplicates. For example, IDs A, B, A, C leave 3 entries, and 3 != 4. Clearing first keeps
     * IDs from an earlier check from being counted.
     */
    private boolean hasDuplicateSensorIds() {
        if (!sensorIdSet.isEmpty()) {
            sensorIdSet.clear();
        }
        readSensorIds();
        sensorIdSet.add(sensorIdValueOne);
        sensorIdSet.add(sensorIdValueTwo);
        sensorIdSet.add(sensorIdValueThree);
        sensorIdSet.add(sensorIdValueFour);
        return sensorIdSet.size() != 4;
    }

    /**
     * Bundles the device and sub device ids and looks up the device key from dbDevice. It then
     * pops the stack back to SubDeviceListFragment, which itself stays, before starting
     * WifiConnectActivity.
     */
    private void goToWifiConnect(SubDevice subDevice, View view) {
        Bundle bundle = new Bundle();
        bundle.putString("deviceId", deviceId);
        bundle.putString("subDeviceId", String.valueOf(subDevice.getId()));
        String key = CalveRelUtils.getDeviceKey(dbDevice);
        popTo(SubDeviceListFragment.class, false);
        WifiConnectActivity.startWifiConnect(_mActivity, 2, key, deviceId, bundle);
        LogUtils.e("sss", "bindSuccess: pop to  ");
    }

    /**
     * Fills the slot chosen by the last tap with the scanned ID. In update mode any scan enables
     * the add button; in add mode the button stays off until all four slots hold an ID.
     */
    private void onSensorIdScanned(String value) {
        if (selectedPosition == 1) {
            showSensorItem(value, leftFrontGroup, addSensorOneButton, sensorIdOneView);
        } else if (selectedPosition == 2) {
            showSensorItem(value, rightFrontGroup, addSensorTwoButton, sensorIdTwoView);
        } else if (selectedPosition == 3) {
            showSensorItem(value, leftRearGroup, addSensorThreeButton, sensorIdThreeView);
        } else if (selectedPosition == 4) {
            showSensorItem(value, rightRearGroup, addSensorFourButton, sensorIdFourView);
        }
        if (isUpdate) {
            addButton.setEnabled(true);
        } else {
            addButton.setEnabled(isAllSensorIdsFilled());
        }
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1   sub device JSON, may be null.
     * @param isUpdate whether an existing sub device is updated.
     * @param deviceId device id.
     * @return A new instance of fragment AddSensorIdFragment.
     */
    public static AddSensorIdFragment newInstance(String param1, Boolean isUpdate, String deviceId) {
        AddSensorIdFragment fragment = new AddSensorIdFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        // Stored as a primitive boolean, so a null isUpdate fails here on unboxing.
        args.putBoolean(ARG_PARAM2, isUpdate);
        args.putString(DEVICE_ID_ARG, deviceId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * 添加tmps sub device
     */
    private void addSubDeviceToCloud() {
        // Duplicate IDs are rejected locally before any request is made.
        if (hasDuplicateSensorIds()) {
            showSnack(R.string.dc_sensor_id_can_not_repeat);
        } else {
            AddSubdeviceRequest request = new AddSubdeviceRequest(_mActivity, new ResultCallback<SubDevice>() {
                @Override
                public void onFailure(int error, String msg) {
                    // Error code 502005 gets the dc_add_sub_device_repeat message formatted with
                    // the tire pressure label; every other failure is shown as a network error.
                    if (error == 502005) {
                        showSnack(String.format(_mActivity.getString(R.string.dc_add_sub_device_repeat), _mActivity.getString(R.string.dc_tire_pressure)));
                    } else {
                        showSnack(_mActivity.getString(R.string.dc_net_error));
                    }
                }

                @Override
                public void onResponse(SubDevice subDevice) {
                    // A null result is ignored without any message.
                    if (subDevice != null) {
                        LogUtils.i("sss", "===> : 云端绑定成功 ");
                        showBindSuccessDialog(subDevice);
                    }
                }
            });
            // Sends type 1 with the device id and the four IDs in slot order.
            request.addSubdevice(1, deviceId, buildContentList());
        }
    }

    @SuppressLint("CheckResult")
    private void onAddClick(View view) {
        // Returns early on taps that ClickThrottle flags as fast clicks.
        if (ClickThrottle.isFastClick()) {
            return;
        }
        // Incomplete input is silently ignored. In add mode the button is already disabled then,
        // but in update mode it may be enabled after a single scan.
        if (isAllSensorIdsFilled()) {
            if (isUpdate) {
                updateSensorIdOnCloud();
            } else {
                addSubDeviceToCloud();
            }
        }
    }

    /**
     * Shows each stored sensor of the existing sub device in its slot, skipping entries whose
     * position is not 1 to 4. Does nothing in add mode, where subDevice is null.
     */
    private void fillExistingSensors() {
        if (subDevice != null) {
            List<SubDevice.ContentBean> contentBeanList = subDevice.getContent();
            for (int i = 0; i < contentBeanList.size(); i++) {
                SubDevice.ContentBean sensor = contentBeanList.get(i);
                String code = sensor.getCode();
                Integer position = sensor.getPosition();
                if (position == 1) {
                    showSensorItem(code, leftFrontGroup, addSensorOneButton, sensorIdOneView);
                } else if (position == 2) {
                    showSensorItem(code, rightFrontGroup, addSensorTwoButton, sensorIdTwoView);
                } else if (position == 3) {
                    showSensorItem(code, leftRearGroup, addSensorThreeButton, sensorIdThreeView);
                } else if (position == 4) {
                    showSensorItem(code, rightRearGroup, addSensorFourButton, sensorIdFourView);
                }
            }
        }
    }

    /**
     * Marks a slot filled by showing its ID group, hiding its add prompt and setting the ID text.
     * The parameter names mention slot 1, but any slot's views are passed in.
     */
    private void showSensorItem(String value, Group leftFrontGroup, TextView addSensorOneButton,
                                TextView sensorIdOneView) {
        leftFrontGroup.setVisibility(View.VISIBLE);
        addSensorOneButton.setVisibility(View.GONE);
        sensorIdOneView.setText(value);
    }

    /**
     * 更新轮压设备id
     */
    private void updateSensorIdOnCloud() {
        // Needs subDevice to be non-null for its id, which holds in update mode when a JSON
        // argument was given. On success the server copy replaces subDevice before the dialog is
        // shown.
        new SubDeviceUpdateInteractor(_mActivity, new ResultCallback<SubDevice>() {
            @Override
            public void onResponse(SubDevice result) {
                if (result != null) {
                    LogUtils.e("sss", "===> : 胎压传感器id更新成功");
                    subDevice = result;
                    showBindSuccessDialog(result);
                }
            }

            @Override
            public void onFailure(int type, String msg) {
                showSnack(_mActivity.getString(R.string.dc_net_error));
            }
        }).requestUpdate(subDevice.getId(), 1, deviceId, buildContentList());
    }

    /**
     * Maps the tapped add text or wheel image to its slot and stores the slot before any dialog or
     * permission request, so the later scan lands there. A slot whose add prompt is GONE already
     * holds an ID, so replacing it needs confirmation.
     */
    private void onSensorItemClick(View view) {
        boolean isReplace = false;
        int viewId = view.getId();
        if (viewId == R.id.tvAddSensorOne || viewId == R.id.ivLeftFront) {
            if (addSensorOneButton.getVisibility() == View.GONE) {
                isReplace = true;
            }
            selectedPosition = 1;
        } else if (viewId == R.id.tvAddSensorTwo || viewId == R.id.ivRightFront) {
            if (addSensorTwoButton.getVisibility() == View.GONE) {
                isReplace = true;
            }
            selectedPosition = 2;
        } else if (viewId == R.id.tvAddSensorThree || viewId == R.id.ivLeftRear) {
            if (addSensorThreeButton.getVisibility() == View.GONE) {
                isReplace = true;
            }
            selectedPosition = 3;
        } else if (viewId == R.id.tvAddSensorFour || viewId == R.id.ivRightRear) {
            if (addSensorFourButton.getVisibility() == View.GONE) {
                isReplace = true;
            }
            selectedPosition = 4;
        }

        if (isReplace) {
            createReplaceDialog().show();
        } else {
            requestCameraPermission();
        }
    }

    public AddSensorIdFragment() {
        // Required empty public constructor
    }

    /**
     * Fetches the plugin name from platformPlugin on first use and caches it. A null or empty
     * result is fetched again on the next call.
     */
    public String getPluginName() {
        if (TextUtils.isEmpty(pluginName)) {
            pluginName = null != platformPlugin ? platformPlugin.getPlugin() : null;
        }
        return pluginName;
    }

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated root is kept across calls, but its views are rebound and the slots refilled
        // each time.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.dc_fragment_add_sensor_id, container, true);
        }
        bindViews(rootView);
        fillExistingSensors();
        // In update mode the button starts disabled, and the first scan enables it.
        if (isUpdate) {
            addButton.setEnabled(false);
        } else {
            addButton.setEnabled(isAllSensorIdsFilled());
        }
        // Observing with the view lifecycle owner ties delivery to this view's lifetime.
        LiveDataBus.getInstance().with(SENSOR_ID_ARG, String.class).observe(getViewLifecycleOwner(), this::onSensorIdScanned);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 获取设备ID
        if (getArguments() != null) {
            argParam1 = getArguments().getString(ARG_PARAM1);
            deviceId = getArguments().getString(DEVICE_ID_ARG);
            isUpdate = getArguments().getBoolean(ARG_PARAM2, false);
        }
        // The device id must be non-empty and known to DeviceDatabase, or creation fails with
        // IllegalArgumentException. dbDevice is assigned inside this condition and is used later
        // for the device key.
        if (TextUtils.isEmpty(deviceId)
                || (dbDevice = DeviceDatabase.getInstance(getContext()).getDevice(deviceId)) == null) {
            throw new IllegalArgumentException(deviceId + " is not an available device!");
        }
        platformPlugin = CalveRelUtils.getPluginById(getContext(), deviceId);
        if (argParam1 != null) {
            // Parsed only when a JSON argument was given; this becomes the sub device edited in
            // update mode.
            subDevice = JsonUtils.fromJson(argParam1, SubDevice.class);
        }
    }

    @Override
    public void onDestroyView() {
        // Clears the host's touch interceptor; the host must be a BaseProjectActivity for the cast
        // to succeed.
        super.onDestroyView();
        ((BaseProjectActivity) getActivity()).setTouchInterceptor(null);
    }

    @Override
    public void onVisible() {
        super.onVisible();
        _mActivity.setTitle(getString(R.string.dc_add_sensor));
    }

    private void onReplaceConfirm(View view) {
        // Same path as tapping an empty slot: permission request, then the scanner.
        requestCameraPermission();
    }

    private void openQrCodeScanner() throws Exception {
        startActivity(QRCodeActivity.getStartIntent(_mActivity));
    }

    /**
     * Hands openQrCodeScanner to the host's CAMERA permission request, which requires the host to
     * be a BaseProjectActivity.
     */
    private void requestCameraPermission() {
        ((BaseProjectActivity) _mActivity).requestPermissions(this::openQrCodeScanner, null,
                Manifest.permission.CAMERA);
    }
}
