/*
 * Shows one sub-device, passed in as JSON, and lets the user open its sensor entries or unbind it.
 * onCreate parses the device from the arguments into subDevice, and the details, unbind and status
 * requests all start from that copy. The details tap reads the stored copy back from
 * DeviceDatabase and opens AddSensorIdFragment only for a type 1 device with content. Unbinding
 * goes through a confirmation dialog, SubDeviceDeleteInteractor and UnbindCallback, which reads
 * hostActivity and subDevice and then calls popOrFinish to leave this screen.
 */
package com.mibetro.calverel.ui.activity.tirepressure.bind;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.mibetro.calverel.R;
import com.mibetro.calverel.interactor.calverelApi.SubDeviceDeleteInteractor;
import com.mibetro.calverel.interactor.calverelApi.SubDeviceInteractor;
import com.mibetro.calverel.manager.DeviceDatabase;
import com.mibetro.calverel.model.DBSubDeviceInfo;
import com.mibetro.calverel.model.SubDevice;
import com.mibetro.calverel.utils.CalveRelUtils;
import com.mibetro.calverel.utils.JsonUtils;
import com.mibetro.midrive.base.ui.BaseFragment;
import com.mibetro.midrive.base.ui.BaseProjectActivity;
import com.mibetro.midrive.base.ui.ClickThrottle;
import com.mibetro.midrive.base.ui.view.ActionDialog;
import com.mibetro.midrive.base.utils.HashUtils;

import com.google.gson.reflect.TypeToken;

import callback.ResultCallback;

import java.util.List;

public class SubDeviceDetailsFragment extends BaseFragment {

    private static final String ARG_PARAM2 = "param2";
    private String param2Value;
    /**
     * Argument key for the sub-device JSON; newInstance writes it, onCreate reads it and
     * onSaveInstanceState writes the current device under it again.
     */
    public static final String ARG_SUB_DEVICE = "SubDeviceDetailsFragment_subDevice";
    public static final String UPDATE_ACTION = "update_sub_device_details";

    /**
     * Set in onAttach; package-private so UnbindCallback can read it together with subDevice.
     */
    BaseProjectActivity hostActivity;
    /**
     * Stays null when the argument is missing or empty; the details, unbind and status paths all
     * read its ids, so they expect it to be set.
     */
    SubDevice subDevice;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // A null default plus the isEmpty check means both a missing key and an empty string
            // leave subDevice unset.
            String json = getArguments().getString(ARG_SUB_DEVICE, null);
            if (!TextUtils.isEmpty(json)) {
                subDevice = JsonUtils.fromJson(json, SubDevice.class);
            }
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The cast requires the host to be a BaseProjectActivity; any other host makes attach
        // throw ClassCastException.
        hostActivity = (BaseProjectActivity) context;
    }

    private void initViews(View view) {
        // Only international builds swap the background image; other builds keep the one from the
        // layout.
        if (CalveRelUtils.isIntlBuild()) {
            ImageView ivBg = view.findViewById(R.id.ivBg);
            ivBg.setImageResource(R.mipmap.dc_sub_device_tire_pressure_intl);
        }
        view.findViewById(R.id.tvDetails).setOnClickListener(this::onDetailsClick);
        view.findViewById(R.id.tvUnBind).setOnClickListener(this::showUnbindDialog);
    }

    private void showUnbindDialog(View view) {
        ActionDialog dialog = new ActionDialog(hostActivity);
        dialog.setMessage(getString(R.string.dc_confirm_unbind), 1);
        dialog.setLeftButton(getString(R.string.cancel), null);
        // Only the confirm button starts the unbind; cancel gets a null listener and just closes
        // the dialog.
        dialog.setRightButton(getString(R.string.confirm), this::onUnbindConfirm);
        dialog.show();
    }

    // 查看详情
    private void onDetailsClick(View view) {
        if (ClickThrottle.isFastClick()) return;
        // Reads the database copy rather than the argument copy, so the sensor screen shows what
        // was last stored locally; this local variable hides the field.
        SubDevice subDevice = loadLocalSubDevice();
        // Navigation happens only for type 1 with at least one content entry; otherwise the tap
        // does nothing.
        if (subDevice != null && subDevice.getType() == 1 && subDevice.getContent() != null && !subDevice.getContent().isEmpty()) {
            extraTransaction()
                    .setCustomAnimations(R.anim.v_fragment_enter, R.anim.v_fragment_pop_exit, R.anim.v_fragment_pop_enter, R.anim.v_fragment_exit)
                    .start(AddSensorIdFragment.newInstance(JsonUtils.toJson(subDevice), true, subDevice.getOfflineDeviceId()));
        }
    }

    private void onUnbindConfirm(View v) {
        // UnbindCallback hides this spinner in both onResponse and onError.
        showCircleProgress();

        UnbindCallback callback = new UnbindCallback(this);
        SubDeviceDeleteInteractor interactor = new SubDeviceDeleteInteractor(hostActivity, callback);
        interactor.requestDelete(subDevice);
    }

    private void fetchSubDeviceStatus() {
        SubDeviceInteractor interactor = new SubDeviceInteractor(hostActivity, new ResultCallback<SubDevice>() {
            @Override
            public void onResponse(SubDevice subDevice) {
            }

            @Override
            public void onError(int i, String s) {
            }
        });
        // The long id is narrowed to int for the request, so ids outside int range wrap.
        interactor.requestSubdevice((int) subDevice.getId(), subDevice.getOfflineDeviceId());
    }

    // 查询数据库保存的子设备
    private SubDevice loadLocalSubDevice() {
        // The lookup key is the offline device id followed by the numeric id as text, e.g. "abc"
        // and 7 give "abc7", which is then hashed to find the row.
        String id = subDevice.getOfflineDeviceId() + subDevice.getId();
        DeviceDatabase deviceDatabase = DeviceDatabase.getInstance(hostActivity);
        DBSubDeviceInfo dbSubDevice = deviceDatabase.getSubDeviceInfo(HashUtils.hash(id));
        if (dbSubDevice != null) {
            // Only id, type, content and offline device id are copied from the row; other fields
            // keep their defaults.
            SubDevice subDevice = new SubDevice();
            subDevice.setId(dbSubDevice.getId());
            subDevice.setType(dbSubDevice.getType());
            // The content column holds a JSON array of ContentBean entries.
            List<SubDevice.ContentBean> contents = JsonUtils.fromJson(dbSubDevice.getContent(), new TypeToken<List<SubDevice.ContentBean>>() {}.getType());
            subDevice.setContent(contents);
            subDevice.setOfflineDeviceId(dbSubDevice.getOfflineDeviceId());
            return subDevice;
        }
        return null;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(ARG_SUB_DEVICE, JsonUtils.toJson(subDevice));
    }

    public SubDeviceDetailsFragment() {
        // Required empty public constructor
    }

    public static SubDeviceDetailsFragment newInstance(String subDeviceJson) {
        SubDeviceDetailsFragment fragment = new SubDeviceDetailsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_SUB_DEVICE, subDeviceJson);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void createView(@NonNull LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // With attachToRoot true the layout is added to viewGroup, and the returned view is
        // viewGroup itself, which still finds the inner views.
        View rootView = layoutInflater.inflate(R.layout.dc_fragment_sub_device_details, viewGroup, true);
        initViews(rootView);
    }

    @Override
    public void onVisible() {
        super.onVisible();
        hostActivity.setTitle(getString(R.string.dc_details));
        hostActivity.hideTitleBarMore();
        // The status request is sent again every time the fragment becomes visible, not just once.
        fetchSubDeviceStatus();
    }

    final void popOrFinish() {
        // Inside ConnectedDevicesActivity this fragment sits on a fragment stack, so it pops back;
        // any other host activity is closed instead.
        if (hostActivity instanceof ConnectedDevicesActivity) {
            pop();
        } else {
            hostActivity.finish();
        }
    }
}
