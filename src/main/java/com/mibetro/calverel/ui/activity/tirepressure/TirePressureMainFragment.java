/*
 * Shows live pressure, temperature and battery readings for four wheel positions, loaded when the
 * fragment becomes visible and again on pull-to-refresh. Every load goes through loadPressureData,
 * whose callback ends any running refresh, enables the settings button only after a successful
 * query, and fills each wheel's data view and warning icons. On the first successful response it
 * compares the sensor IDs the device reports with the position and code list held by the host
 * activity, and on a mismatch sends a bind command whose success triggers another load. The
 * first-load flag survives instance state, and leaving asks for confirmation while the phone is on
 * the device's Wi-Fi.
 */
package com.mibetro.calverel.ui.activity.tirepressure;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibetro.calverel.R;
import com.mibetro.calverel.interactor.hisicardvapi.PressureTempBatteryQuery;
import com.mibetro.calverel.interactor.hisicardvapi.TirePressureBindCommand;
import com.mibetro.calverel.model.SubDevice;
import com.mibetro.calverel.model.hisi.PressureTempBattery;
import com.mibetro.calverel.model.hisi.TirePressureBind;
import com.mibetro.calverel.ui.activity.tirepressure.setting.TirePressureSettingActivity;
import com.mibetro.calverel.ui.view.TirePressureDataView;
import com.mibetro.calverel.utils.CalveRelUtils;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.ui.BaseFragment;
import com.mibetro.midrive.base.ui.view.ActionDialog;
import com.mibetro.midrive.base.ui.view.ToastManager;
import com.mibetro.midrive.base.ui.widget.refresh.CommonRefreshHeader;
import com.mibetro.midrive.base.ui.widget.refresh.SmartRefreshLayout;
import com.mibetro.midrive.base.utils.LogUtils;
import com.mibetro.midrive.base.utils.StatusBarUtils;
import com.mibetro.midrive.base.utils.WifiNetworkUtils;

import callback.ResultCallback;
import refresh.RefreshLayout;
import constant.RefreshState;

import java.util.List;

public class TirePressureMainFragment extends BaseFragment implements View.OnClickListener {

    private ImageView leftFrontBattery;
    private ImageView rightFrontBattery;
    private ImageView leftRearBattery;
    private ImageView rightRearBattery;
    private ImageView carBody;

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private TirePressureMainActivity activity;
    private SmartRefreshLayout refreshLayout;
    private TirePressureDataView leftFrontData;
    private TirePressureDataView rightFrontData;
    private TirePressureDataView leftRearData;
    private TirePressureDataView rightRearData;

    private ImageView leftFrontWheel;
    private ImageView rightFrontWheel;
    private ImageView leftRearWheel;
    private ImageView rightRearWheel;
    /**
     * Limits the sensor-ID check to the first successful response; it is cleared there and
     * restored from saved state in onViewCreated.
     */
    private Boolean isFirst=true;

    private View moreButton;

    /**
     * Kept across view recreation so createView inflates the layout only once and later calls only
     * look up the views again.
     */
    private View rootView;

    /**
     * Each call starts one query; both callbacks touch refreshLayout and moreButton, so initViews
     * must already have run.
     */
    private void loadPressureData() {
        new PressureTempBatteryQuery(activity, new ResultCallback<PressureTempBattery>() {
            @Override
            public void onFailure(int code, String msg) {
                showSnack(R.string.dc_net_error);
                // Loads also come from onVisible without a pull gesture, so the refresh is
                // finished only when one is actually running.
                if (RefreshState.Refreshing.equals(refreshLayout.getState())) {
                    refreshLayout.finishRefresh();
                }

                // A failed query disables settings again, even if an earlier query had enabled it.
                moreButton.setEnabled(false);
            }

            @Override
            public void onResponse(PressureTempBattery pressureTempBattery) {
                if (RefreshState.Refreshing.equals(refreshLayout.getState())) {
                    refreshLayout.finishRefresh();
                }

                moreButton.setEnabled(true);

                // The flag is cleared before binding, so the reload that follows a successful bind
                // does not run the check again and cannot start a bind loop.
                if (isFirst) {
                    isFirst = false;
                    if (isSensorChanged(pressureTempBattery)) {
                        bindSensors();
                    }
                }


                // A null entry leaves that wheel's previous values and icons as they were.
                if (pressureTempBattery.mLeftFront != null) {
                    leftFrontData.bindSensorData(pressureTempBattery.mLeftFront);
                    updateStatusIcons(leftFrontWheel, leftFrontBattery, pressureTempBattery.mLeftFront);
                }
                if (pressureTempBattery.mLeftRear != null) {
                    leftRearData.bindSensorData(pressureTempBattery.mLeftRear);
                    updateStatusIcons(leftRearWheel, leftRearBattery, pressureTempBattery.mLeftRear);
                }
                if (pressureTempBattery.mRightFront != null) {
                    rightFrontData.bindSensorData(pressureTempBattery.mRightFront);
                    updateStatusIcons(rightFrontWheel, rightFrontBattery, pressureTempBattery.mRightFront);
                }
                if (pressureTempBattery.mRightRear != null) {
                    rightRearData.bindSensorData(pressureTempBattery.mRightRear);
                    updateStatusIcons(rightRearWheel, rightRearBattery, pressureTempBattery.mRightRear);
                }
            }

        }).fetchPressureTempBattery();
    }


    public TirePressureMainFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (null == rootView) {
            // Because attachToRoot is true, inflate returns the container itself, so rootView and
            // every lookup in initViews refer to the container.
            rootView = inflater.inflate(R.layout.dc_fragment_main_tire_pressure, container, true);
        }
        initViews(rootView);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The fragment must be attached to a TirePressureMainActivity; any other host makes this
        // cast throw ClassCastException.
        activity = (TirePressureMainActivity) context;
    }

    private void initViews(View v) {
        TextView title = (TextView) v.findViewById(R.id.title_bar_title);
        ImageView back = (ImageView) v.findViewById(R.id.title_bar_return);
        back.setOnClickListener(this);

        moreButton = v.findViewById(R.id.title_bar_more);
        moreButton.setOnClickListener(this);
        // Stays disabled until a query succeeds in loadPressureData.
        moreButton.setEnabled(false);

        refreshLayout = v.findViewById(R.id.pull_refresh_frame);
        CommonRefreshHeader refreshHeader = new CommonRefreshHeader(requireContext());
        refreshHeader.getRefreshText().setTextColor(getResources().getColor(R.color.white));
        refreshHeader.getRefreshing().setImageResource(R.mipmap.ic_loading_white);
        refreshLayout.setRefreshHeader(refreshHeader);
        // Only pull-down refresh is used; each pull calls loadPressureData through onRefresh.
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setOnRefreshListener((layout) -> onRefresh(layout));

        carBody = v.findViewById(R.id.car_body);
        leftFrontData = v.findViewById(R.id.car_left_front_data);
        rightFrontData = v.findViewById(R.id.car_right_front_data);
        leftRearData = v.findViewById(R.id.car_left_rear_data);
        rightRearData = v.findViewById(R.id.car_right_rear_data);

        leftFrontWheel = v.findViewById(R.id.car_left_front_wheel);
        rightFrontWheel = v.findViewById(R.id.car_right_front_wheel);
        leftRearWheel = v.findViewById(R.id.car_left_rear_wheel);
        rightRearWheel = v.findViewById(R.id.car_right_rear_wheel);

        leftFrontBattery = v.findViewById(R.id.car_left_front_battery);
        rightFrontBattery = v.findViewById(R.id.car_right_front_battery);
        leftRearBattery = v.findViewById(R.id.car_left_rear_battery);
        rightRearBattery = v.findViewById(R.id.car_right_rear_battery);

        View rootl= v.findViewById(R.id.root);
        // The cast requires the root view's parent to be a RelativeLayout. The top margin is then
        // set to the status bar height, shifting the content down by that amount.
        RelativeLayout.LayoutParams lp=     (RelativeLayout.LayoutParams)rootl.getLayoutParams();

        int statusBarHeight = StatusBarUtils.getStatusBarHeight(activity);//获取状态栏高度
        lp.topMargin=statusBarHeight;
    }

    private void onRefresh(RefreshLayout layout) {
        loadPressureData();
    }

    /**
     * Returns true when the reading is null, or when any configured position from 1 to 4 has no
     * reading or a different sensorId. For example, position 1 with code "A" against a left-front
     * sensorId "B" gives true. Other positions are ignored, and a null list gives false. Unboxing
     * requires each position to be non-null, and each reading checked must have a non-null
     * sensorId.
     */
    private boolean isSensorChanged(PressureTempBattery bat) {
        List<SubDevice.ContentBean> contentBeans = activity.contentBeans;
        boolean changed = false;
        if (bat == null) {
            changed = true;
        } else if (contentBeans != null) {
            for (SubDevice.ContentBean contentBean : contentBeans) {
                Integer position = contentBean.getPosition();
                String code = contentBean.getCode();
                if (position == 1) {
                    if (bat.mLeftFront == null || !bat.mLeftFront.sensorId.equals(code)) {
                        changed = true;
                    }
                } else if (position == 2) {
                    if (bat.mRightFront == null || !bat.mRightFront.sensorId.equals(code)) {
                        changed = true;
                    }
                } else if (position == 3) {
                    if (bat.mLeftRear == null || !bat.mLeftRear.sensorId.equals(code)) {
                        changed = true;
                    }
                } else if (position == 4) {
                    if (bat.mRightRear == null || !bat.mRightRear.sensorId.equals(code)) {
                        changed = true;
                    }
                }
            }
        }
        return changed;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.title_bar_return) {
            confirmExit();
        } else if (v.getId() == R.id.title_bar_more) {
            // Opens settings for the device and sub-device IDs held by the host activity.
            startActivity(TirePressureSettingActivity.newIntent(activity,activity.deviceId,activity.subDeviceId));

        }
    }

    @Override
    public boolean onBackPressedSupport() {
        confirmExit();
        // Returning true consumes the back press, so leaving always goes through confirmExit.
        return true;
    }

    /**
     * When the phone is on the BSSID derived from the device ID, a dialog asks first. Otherwise
     * the process is unbound from the network and the activity finishes at once.
     */
    private void confirmExit() {
        final String deviceId = activity.deviceId;
        if (WifiNetworkUtils.isConnectedToBssid(activity, CalveRelUtils.getDeviceIdById(deviceId))) {
            ActionDialog dialog = new ActionDialog(activity);
            dialog.setMessage(getString(R.string.dc_confirm_close_wifi));
            dialog.setLeftButton(getString(R.string.cancel), null);
            dialog.setRightButton(getString(R.string.confirm), (v) -> {
                closeWifiAndFinish(v);
            });
            dialog.show();
        } else {
            WifiNetworkUtils.unbindProcessFromNetwork(activity);
            activity.finish();
        }

    }

    private void closeWifiAndFinish(View v) {
        // The process is unbound from the device network before the connection check runs, and
        // only then does the activity finish.
        WifiNetworkUtils.unbindProcessFromNetwork(requireContext());
        CalveRelUtils.checkWifiConnection(requireContext());
        activity.finish();
    }


    /**
     * Sends the configured sensor codes to the device, but only when exactly four entries exist.
     * Codes are collected by position, and a repeated position keeps its last code. A missing
     * position stays null and is passed as null.
     */
    private void bindSensors() {
        List<SubDevice.ContentBean> contentBeans = activity.contentBeans;
        if (contentBeans == null || contentBeans.size() != 4) {
            return;
        }
        // position: 1 left front, 2 right front, 3 left rear, 4 right rear
        String la = null, ra = null, lb = null, rb = null;
        for (SubDevice.ContentBean contentBean : contentBeans) {
            int position = contentBean.getPosition();
            String code = contentBean.getCode();
            if (position == 1) {
                la = code;
            } else if (position == 2) {
                ra = code;
            } else if (position == 3) {
                lb = code;
            } else if (position == 4) {
                rb = code;
            }

        }
        // On success the reload shows the readings under the new binding, and isFirst is already
        // false, so no further bind follows. On failure the dialog tells the user and nothing is
        // retried.
        TirePressureBindCommand tirePressureBindCommand = new TirePressureBindCommand(activity, new ResultCallback<TirePressureBind>() {
            @Override
            public void onFailure(int code, String msg) {
                ActionDialog dialog = new ActionDialog(activity);
                dialog.setMessage(getString(R.string.dc_bind_failure));
                dialog.setSingleButton(getString(R.string.know), (v) -> {
                    dialog.dismiss();
                });
                dialog.show();

            }

            @Override
            public void onResponse(TirePressureBind tirePressureBind) {
                ToastManager.makeSuccessToast(BaseApplication.getAppContext(), getString(R.string.dc_bind_success)).show();
                loadPressureData();

            }
        });
        // The argument order is left front, right front, left rear, right rear, matching positions
        // 1 to 4.
        tirePressureBindCommand.sendBind(la, ra, lb, rb);

    }

    /**
     * The wheel icon shows when any of the four pressure or temperature flags equals "1", and the
     * battery icon when lowBattery does. Any other value, including null, hides the icon, because
     * the comparison starts from the literal.
     */
    private void updateStatusIcons(ImageView wheelView, ImageView batteryView, PressureTempBattery.SensorData data) {
        if ("1".equals(data.lowPressure) || "1".equals(data.highPressure) || "1".equals(data.lowTemperature) || "1".equals(data.highTemperature)) {
            wheelView.setVisibility(View.VISIBLE);
        } else {
            wheelView.setVisibility(View.GONE);
        }

        if ("1".equals(data.lowBattery)) {
            batteryView.setVisibility(View.VISIBLE);
        } else {
            batteryView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("isFirst",isFirst);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (savedInstanceState!=null){
            // If the key is missing, the flag becomes false and the sensor check is skipped.
            isFirst = savedInstanceState.getBoolean("isFirst",false);
        }
    }

    @Override
    public void onVisible() {
        super.onVisible();
        // Each time the fragment becomes visible it fetches fresh readings, so data reloads on
        // every return to this screen.
        loadPressureData();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LogUtils.i("sss", "===> : TirePressureMainFragment  onDestroyView");

    }

    /**
     * The arguments bundle is empty; the fragment reads everything it needs from the host
     * activity.
     */
    public static TirePressureMainFragment newInstance() {
        TirePressureMainFragment fragment = new TirePressureMainFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }
}
