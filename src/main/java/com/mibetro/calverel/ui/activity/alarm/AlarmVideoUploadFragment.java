/*
 * Shows and edits a device's alarm video upload switches: a main crash switch, an optional second
 * crash switch that adds the rear video, and an optional detection switch. onCreate reads a device
 * id and an optional list of event types from the arguments. lazyInit fetches the current
 * DeviceSwitch, and applySwitchState maps it onto the switch images. A tap never flips a switch
 * locally: onClick works out all three wanted states, saveSwitches sends a whole new DeviceSwitch,
 * and only a successful reply re-renders the switches from what was sent. Whether eventTypes is
 * null decides between a single-switch layout and the per-event layout.
 */
package com.mibetro.calverel.ui.activity.alarm;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.mibetro.calverel.R;
import com.mibetro.calverel.interactor.calverelApi.DeviceSwitchInteractor;
import com.mibetro.calverel.interactor.calverelApi.DeviceSwitchUpdateInteractor;
import com.mibetro.calverel.model.DeviceSwitch;
import com.mibetro.midrive.base.ui.BaseFragment;
import com.mibetro.midrive.base.ui.BaseProjectActivity;

import java.util.ArrayList;
import java.util.List;

public class AlarmVideoUploadFragment extends BaseFragment implements View.OnClickListener {


    private View rootView;
    private TextView crashTitle;
    private ImageView crashSwitch1;
    private View crashSwitch2Name;
    private ImageView crashSwitch2;
    private View settingCrashContainer;

    private View detectionTitle;
    private ImageView detectionSwitch;
    private View settingDetectionContainer;

    private View detectionUploadTip;

    /**
     * Device the switches belong to; when the host is a BaseProjectActivity, onCreate finishes it
     * if the arguments carry no id.
     */
    private String deviceId;
    /**
     * Event types the device supports, taken from the arguments. Null selects the single-switch
     * layout and makes saveSwitches send no per-event details.
     */
    private List<Integer> eventTypes;

    private BaseProjectActivity activity;
    /**
     * Last DeviceSwitch the server accepted, as built by saveSwitches.
     */
    private DeviceSwitch currentSwitch;

    /**
     * Recomputed from eventTypes on each per-event render. They decide whether the second crash
     * switch and the detection switch take their state from the reply.
     */
    private boolean crashEnabled, detachEnabled;


    /**
     * Relies on onCreate having set activity. The layout is attached straight to the container,
     * and its views are bound before any state is applied.
     */
    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View loadView = inflater.inflate(R.layout.dc_fragment_alarm_setting, container, true);
        activity.setTitle(getString(R.string.dc_alarm_video_upload_setting));
        activity.applyBarBackgroundColor(ContextCompat.getColor(requireActivity(), R.color.dc_bg_color_f7f7f7));
        initViews(loadView);
    }

    @Override
    public void lazyInit() {
        super.lazyInit();
        // Renders the empty state first, so the rows follow eventTypes and the switches show off
        // while the request is pending.
        applySwitchState(null);
        loadSwitches();
    }

    /**
     * Fetches the stored switches for deviceId behind a progress spinner. On error the placeholder
     * state stays and the message is shown as a snackbar.
     */
    private void loadSwitches() {
        showCircleProgress();
        new DeviceSwitchInteractor(_mActivity, new callback.ResultCallback<DeviceSwitch>() {
            @Override
            public void onResponse(DeviceSwitch response) {
                hideCircleProgress();
                applySwitchState(response);
            }

            @Override
            public void onError(int code, String msg) {
                hideCircleProgress();
                showSnack(msg);
            }
        }).requestDeviceSwitch(deviceId);
    }

    private void initViews(View root) {

        rootView = root.findViewById(R.id.rootView);

        crashTitle = root.findViewById(R.id.setting_crash_title);
        settingCrashContainer = root.findViewById(R.id.setting_crash);
        crashSwitch1 = root.findViewById(R.id.setting_crash_1_switch);
        crashSwitch2Name = root.findViewById(R.id.setting_crash_2_name);
        crashSwitch2 = root.findViewById(R.id.setting_crash_2_switch);

        settingDetectionContainer = root.findViewById(R.id.setting_detection);
        detectionUploadTip = root.findViewById(R.id.detection_upload_tip);
        detectionTitle = root.findViewById(R.id.setting_detection_title);
        detectionSwitch = root.findViewById(R.id.setting_detection_switch);


        // Only the three switch images get listeners, and onClick tells them apart by view id.
        crashSwitch1.setOnClickListener(this);
        crashSwitch2.setOnClickListener(this);
        detectionSwitch.setOnClickListener(this);
    }


    /**
     * Renders a DeviceSwitch, or null when nothing is known yet. Row visibility comes from
     * eventTypes alone; switch states come from the reply.
     */
    private void applySwitchState(DeviceSwitch deviceSwitch) {
        // Single-switch layout: the crash title text is cleared, the second crash row and the
        // detection block are hidden, and the first switch mirrors the overall upload flag.
        if (eventTypes == null) {
            crashTitle.setText("");
            crashTitle.setVisibility(View.VISIBLE);
            settingCrashContainer.setVisibility(View.VISIBLE);
            setCrashRowVisibility(View.GONE);
            setDetectionVisibility(View.GONE);
            setCrashSwitch1State(deviceSwitch != null && deviceSwitch.getMonitorVedioUpload() != null && deviceSwitch.getMonitorVedioUpload());
        } else {
            crashTitle.setVisibility(View.VISIBLE);
            settingCrashContainer.setVisibility(View.VISIBLE);

            crashEnabled = hasEventType(DeviceSwitch.SwitchDetail.CRASH);
            detachEnabled = hasEventType(DeviceSwitch.SwitchDetail.DETACH);

            setCrashRowVisibility(crashEnabled ? View.VISIBLE : View.GONE);
            setDetectionVisibility(detachEnabled ? View.VISIBLE : View.GONE);

            // Per-event states are read only when upload is on and at least one detail exists.
            // Otherwise every switch is shown off, so an upload flag that is on but has an empty
            // detail list still renders as off.
            if (deviceSwitch != null && deviceSwitch.getMonitorVedioUpload() != null && deviceSwitch.getMonitorVedioUpload() && deviceSwitch.getDetails() != null && deviceSwitch.getDetails().size() > 0) {
                // Event type 3 holds the crash resource keys and 6 the detection keys, the same
                // numbers saveSwitches writes.
                List<String> crashSwitchStates = findResourceKeys(deviceSwitch, 3);
                List<String> detectionSwitchStates = findResourceKeys(deviceSwitch, 6);
                setCrashSwitch2State(crashSwitchStates);
                setDetectionSwitchState(detectionSwitchStates);
            } else {
                showSwitchesOff();
            }
        }
    }

    /**
     * Also disables the second crash switch and dims its label, since the rear video can only be
     * added on top of the front one.
     */
    private void showSwitchesOff() {
        crashSwitch1.setImageResource(R.mipmap.ic_switch_close);
        crashSwitch1.setSelected(false);
        crashSwitch2.setImageResource(R.mipmap.ic_switch_close);
        crashSwitch2.setSelected(false);
        crashSwitch2.setEnabled(false);
        crashSwitch2Name.setAlpha(0.5f);
        detectionSwitch.setImageResource(R.mipmap.ic_switch_close);
        detectionSwitch.setSelected(false);
    }

    /**
     * Linear scan; it is reached only in the branch where eventTypes is non-null.
     */
    private boolean hasEventType(int type) {
        for (Integer eventType : eventTypes) {
            if (eventType == type) {
                return true;
            }
        }
        return false;
    }

    private void setCrashRowVisibility(int visibility) {
        crashSwitch2.setVisibility(visibility);
        crashSwitch2Name.setVisibility(visibility);
    }

    private void setCrashTitleVisibility(int visibility) {
        crashTitle.setVisibility(visibility);
        crashSwitch1.setVisibility(visibility);
    }

    private void setDetectionVisibility(int visibility) {
        detectionTitle.setVisibility(visibility);
        settingDetectionContainer.setVisibility(visibility);
        detectionUploadTip.setVisibility(visibility);
    }

    /**
     * Starts from the states on screen and inverts only the tapped switch, so every save carries
     * all three values. Example: first crash switch on, second off, detection off; tapping
     * detection gives saveSwitches(true, false, true).
     */
    @Override
    public void onClick(View view) {
        boolean crashSwitchState1 = crashSwitch1.isSelected();
        boolean crashSwitchState2 = crashSwitch2.isSelected();
        boolean mdSwitchState = detectionSwitch.isSelected();

        if (view.getId() == R.id.setting_crash_1_switch) {
            crashSwitchState1 = !crashSwitch1.isSelected();
        } else if (view.getId() == R.id.setting_crash_2_switch) {
            crashSwitchState2 = !crashSwitch2.isSelected();
        } else if (view.getId() == R.id.setting_detection_switch) {
            mdSwitchState = !detectionSwitch.isSelected();
        }
        saveSwitches(crashSwitchState1, crashSwitchState2, mdSwitchState);

    }


    /**
     * Builds a full replacement DeviceSwitch, not a change set. Upload is on when the first crash
     * switch or the detection switch is on; the second crash switch alone cannot turn it on.
     */
    private void saveSwitches(boolean crashSwitchState1, boolean crashSwitchState2, boolean mdSwitchState) {
        DeviceSwitch deviceSwitch = new DeviceSwitch();
        deviceSwitch.setMonitorVedioUpload(crashSwitchState1 || mdSwitchState);

        // Details are built only in the per-event layout. For (true, true, false) the list holds
        // one detail, type 3 with front_video and backend_video. For (false, true, true) it holds
        // only type 6 with front_video, because the rear key is added only under the first crash
        // switch.
        if (eventTypes != null) {
            List<String> crashRecRange = new ArrayList<>();
            List<String> detectionRecRange = new ArrayList<>();
            List<DeviceSwitch.SwitchDetail> details = new ArrayList<>();

            if (crashSwitchState1) {
                DeviceSwitch.SwitchDetail detail = new DeviceSwitch.SwitchDetail();
                detail.setEventType(3);
                crashRecRange.add("front_video");
                if (crashSwitchState2) {
                    crashRecRange.add("backend_video");
                }
                detail.setResourceKeys(crashRecRange);
                details.add(detail);
            }

            if (mdSwitchState) {
                DeviceSwitch.SwitchDetail detachRecRange = new DeviceSwitch.SwitchDetail();
                detachRecRange.setEventType(6);
                detectionRecRange.add("front_video");
                detachRecRange.setResourceKeys(detectionRecRange);
                details.add(detachRecRange);
            }

            deviceSwitch.setDetails(details);

        }


        // The display is not changed ahead of the reply. On success the sent object becomes
        // currentSwitch and is rendered; on error the switches stay as they were.
        showCircleProgress();
        new DeviceSwitchUpdateInteractor(requireContext(), new callback.ResultCallback<Boolean>() {
            @Override
            public void onResponse(Boolean response) {
                hideCircleProgress();
                currentSwitch = deviceSwitch;
                applySwitchState(deviceSwitch);
            }

            @Override
            public void onError(int code, String msg) {
                hideCircleProgress();
                showSnack(msg);
            }
        }).requestSetSwitch(deviceId, deviceSwitch.getMonitorVedioUpload(), deviceSwitch.getDetails());
    }


    /**
     * Reads the arguments before createView and lazyInit use them. If the host is not a
     * BaseProjectActivity, nothing is read. Otherwise a missing deviceId finishes the host.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!(requireActivity() instanceof BaseProjectActivity)) {
            return;
        }
        activity = (BaseProjectActivity) requireActivity();
        if (getArguments() != null) {
            deviceId = getArguments().getString("key_param1");
            eventTypes = getArguments().getIntegerArrayList("key_param2");
        }

        if (deviceId == null) {
            requireActivity().finish();
        }
    }

    private void setCrashSwitch1State(boolean enable) {
        crashSwitch1.setSelected(enable);
        crashSwitch1.setImageResource(crashSwitch1.isSelected() ? R.mipmap.ic_switch_open : R.mipmap.ic_switch_close);
    }

    /**
     * Sets both crash switches from the type 3 keys. The first is on when front_video is present;
     * the second only when front_video and backend_video are both present. The second is enabled,
     * with a fully opaque label, only while the first is on, so tapping it does nothing otherwise.
     */
    private void setCrashSwitch2State(List<String> crashSwitchStates) {
        crashSwitch1.setSelected(crashSwitchStates != null && crashSwitchStates.contains("front_video"));
        crashSwitch1.setImageResource(crashSwitch1.isSelected() ? R.mipmap.ic_switch_open : R.mipmap.ic_switch_close);

        if (crashEnabled) {
            crashSwitch2.setSelected(crashSwitchStates != null && crashSwitchStates.contains("front_video") && crashSwitchStates.contains("backend_video"));
            crashSwitch2.setImageResource(crashSwitch2.isSelected() ? R.mipmap.ic_switch_open : R.mipmap.ic_switch_close);

            crashSwitch2.setEnabled(crashSwitch1.isSelected());
            crashSwitch2Name.setAlpha(crashSwitch1.isSelected() ? 1f : 0.5f);
        }
    }

    /**
     * A null key list, meaning there is no type 6 detail, shows the switch off.
     */
    private void setDetectionSwitchState(List<String> detectionSwitchStates) {
        if (detachEnabled) {
            detectionSwitch.setSelected(detectionSwitchStates != null && detectionSwitchStates.contains("front_video"));
            detectionSwitch.setImageResource(detectionSwitch.isSelected() ? R.mipmap.ic_switch_open : R.mipmap.ic_switch_close);
        }
    }


    /**
     * Returns the keys of the first detail whose type equals eventType, or null when none matches;
     * details with a null type are skipped. getDetails() must be non-null, which applySwitchState
     * checks before calling.
     */
    List<String> findResourceKeys(DeviceSwitch currentSwitch, int eventType) {
        for (DeviceSwitch.SwitchDetail detail : currentSwitch.getDetails()) {
            Integer eventTyp = detail.getEventType();
            List<String> resourceKeys = detail.getResourceKeys();
            if (eventTyp != null && eventTyp == eventType) {
                return resourceKeys;
            }
        }
        return null;
    }
}
