/*
 * Drives a bottom panel with two entries, an album browser and a settings shortcut, for the device
 * shown by the host activity. createView inflates the layout, binds the views and, when the host
 * is a BaseDeviceActivity, keeps it and asks whether the device supports a timeline. Both entries
 * start disabled. onLoadingChanged then stores the connection flag and onSwitchChanged the album
 * switch, and the album entry is enabled only while both are true. Tapping the album either opens
 * it at once or first shows a tip dialog, depending on a per-device preference.
 */
package com.mibetro.calverel.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mibetro.calverel.R;
import com.mibetro.calverel.constants.CalveRelConstants;
import com.mibetro.calverel.model.ComRdnIntentData;
import com.mibetro.calverel.ui.activity.BaseDeviceActivity;
import com.mibetro.calverel.ui.activity.DeviceAlbumActivity;
import com.mibetro.calverel.ui.activity.DeviceGalleryActivity;
import com.mibetro.calverel.ui.activity.MainActivity;
import com.mibetro.calverel.ui.activity.menusetting.CommonRedesignSettingActivity;
import com.mibetro.calverel.ui.presenter.LoadingListener;
import com.mibetro.calverel.ui.presenter.ToggleListener;
import com.mibetro.calverel.ui.view.FlowDialog;
import com.mibetro.calverel.ui.view.TipDialogContent;
import com.mibetro.midrive.base.bus.LiveDataBus;
import com.mibetro.midrive.base.ui.BaseFragment;
import com.mibetro.midrive.base.utils.PreferenceUtils;

import tv.danmaku.ijk.media.model.VideoPlayStatus;

public class AlbumEntryFragment extends BaseFragment implements View.OnClickListener, LoadingListener, ToggleListener {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private View albumIcon;
    protected View albumText;
    protected View browserView;
    protected View albumArrow;

    protected View setContainer;
    protected View setText;
    private View setIcon;
    protected View setArrow;


    /**
     * Set by onLoadingChanged; together with albumEnabled it decides whether the album entry can
     * be tapped.
     */
    private boolean connected = false;


    /**
     * Set by onSwitchChanged; starts true so that at first the album waits only on the connection.
     */
    private boolean albumEnabled = true;

    BaseDeviceActivity deviceActivity;

    /**
     * Chosen once in setupListeners; openAlbum picks DeviceAlbumActivity when true and
     * DeviceGalleryActivity otherwise.
     */
    boolean timeLineSupported = false;


    /**
     * Builds a one-step FlowDialog: ticking the do-not-remind box stores the choice for this
     * device via saveBrowserTip, Cancel has no action, and Confirm opens the album through
     * onConfirmBrowser.
     */
    private void showBrowserTipDialog(BaseDeviceActivity calveRelActivity, boolean timeline) {
        FlowDialog flowDialog = new FlowDialog(_mActivity);
        TipDialogContent tipDialogContent = new TipDialogContent(_mActivity);
        tipDialogContent.setMessage(_mActivity.getString(R.string.dc_tip_enter_browser));
        tipDialogContent.setTip(false, _mActivity.getString(R.string.remind_not_again), check -> saveBrowserTip(calveRelActivity, check));
        tipDialogContent.setLeftButton(_mActivity.getString(R.string.cancel), null);

        tipDialogContent.setRightButton(_mActivity.getString(R.string.confirm), v -> onConfirmBrowser(calveRelActivity, v));
        flowDialog.addStep(tipDialogContent);
        flowDialog.show();
    }

    private void bindViews(View rootView) {
        browserView = rootView.findViewById(R.id.browser);
        albumText = rootView.findViewById(R.id.tv_album);
        setContainer = rootView.findViewById(R.id.constraintLayout_container_set);
        setText = rootView.findViewById(R.id.tv_set);
        albumIcon = rootView.findViewById(R.id.iv_album);
        setIcon = rootView.findViewById(R.id.iv_set);
        albumArrow = rootView.findViewById(R.id.iv_album_arrow);
        setArrow = rootView.findViewById(R.id.iv_set_arrow);
    }

    /**
     * True when either the switch is off or the device is not connected.
     */
    private boolean isAlbumLocked() {
        return !albumEnabled || !connected;
    }

    /**
     * Posts playDisconnect on the live_con_status bus before starting the album screen, the same
     * signal the settings entry sends; deviceActivity must be non-null here, which every caller
     * checks first.
     */
    private void openAlbum() {
        LiveDataBus.getInstance().with("live_con_status", VideoPlayStatus.class)
                .postValue(VideoPlayStatus.playDisconnect);
        _mActivity.startActivity(deviceActivity.createDeviceIntent(timeLineSupported ? DeviceAlbumActivity.class : DeviceGalleryActivity.class));
    }

    /**
     * The key joins a fixed prefix with the device id, so the do-not-remind choice is kept
     * separately for each device; onClick reads the same key.
     */
    private void saveBrowserTip(BaseDeviceActivity calveRelActivity, boolean check) {
        PreferenceUtils.putDefaultValue(_mActivity, "com.mibetro.calverel.browser.tip" + calveRelActivity.getDeviceIdOfDevice(), check);
    }

    /**
     * Must run after bindViews, since it touches browserView and setContainer. Both entries start
     * disabled and stay so until onLoadingChanged or onSwitchChanged enables them.
     */
    private void setupListeners() {
        if (_mActivity instanceof BaseDeviceActivity) {
            deviceActivity = (BaseDeviceActivity) _mActivity;
            timeLineSupported = deviceActivity.getCalveRel().supportTimeLine();
        }
        browserView.setEnabled(false);
        setContainer.setEnabled(false);
        browserView.setOnClickListener(this);
        setContainer.setOnClickListener(this);
    }

    private void setAlbumEnabled(boolean enabled) {
        // Callbacks can arrive before createView has bound the views; the early return skips them
        // then.
        if (browserView == null || albumText == null) {
            return;
        }
        browserView.setEnabled(enabled);
        albumText.setEnabled(enabled);
        albumIcon.setEnabled(enabled);
        albumArrow.setEnabled(enabled);
    }

    private void setSetEnabled(boolean enabled) {
        if (setContainer == null || setText == null) {
            return;
        }
        setContainer.setEnabled(enabled);
        setText.setEnabled(enabled);
        setIcon.setEnabled(enabled);
        setArrow.setEnabled(enabled);
    }

    /**
     * The parameter shadows the field, so the result only drives the views. Example: switch on and
     * connected true gives !false && true, enabling the album; with connected false it stays
     * disabled.
     */
    private void updateAlbumState(boolean albumEnabled) {
        albumEnabled = !isAlbumLocked() && albumEnabled;
        setAlbumEnabled(albumEnabled);
    }

    /**
     * The settings entry depends only on the connection, while the album also needs the switch.
     * Example: switch off and connected true leaves the album disabled but settings enabled.
     */
    private void refreshEnabled(boolean connected) {
        setAlbumEnabled(albumEnabled && connected);
        setSetEnabled(connected);
    }

    private void onConfirmBrowser(BaseDeviceActivity calveRelActivity, View v) {
        if (calveRelActivity != null) {
            openAlbum();
        }
    }

    @Override
    public void onLoadingChanged(boolean loading) {
        // The loading flag is stored as the connection state that isAlbumLocked and refreshEnabled
        // read.
        connected = loading;
        refreshEnabled(loading);
    }

    @Override
    public void createView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_main_bottom_album, container, true);
        initViews(root);
        setupListeners();
    }

    @Override
    public void onSwitchChanged(boolean enable) {
        // Written before updateAlbumState so that isAlbumLocked sees the new switch value.
        albumEnabled = enable;
        updateAlbumState(enable);
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.browser) {
            if (deviceActivity == null) {
                return;
            }
            // Reads the per-device flag written by saveBrowserTip, defaulting to false so the tip
            // shows until the user ticks the box.
            boolean tip = (boolean) PreferenceUtils.getDefaultValue(_mActivity, "com.mibetro.calverel.browser.tip" + deviceActivity.getDeviceIdOfDevice(), false);
            if (tip) {
                if (deviceActivity != null) {
                    openAlbum();
                }
                return;
            }
            // Closes the main screen's exit dialog before the tip dialog is shown.
            if (_mActivity instanceof MainActivity) {
                ((MainActivity) _mActivity).dismissExitDialog();
            }
            showBrowserTipDialog(deviceActivity, timeLineSupported);
        } else if (id == R.id.constraintLayout_container_set) {
            if (deviceActivity == null) {
                return;
            }
            // Same playDisconnect post as openAlbum, then opens the common settings screen for
            // this device with CalveRelConstants.OPTION_36.
            LiveDataBus.getInstance().with("live_con_status", VideoPlayStatus.class)
                    .postValue(VideoPlayStatus.playDisconnect);
            ComRdnIntentData intentData = new ComRdnIntentData(_mActivity, deviceActivity.getDeviceIdOfDevice(), false, CalveRelConstants.OPTION_36, 0);
            CommonRedesignSettingActivity.start(intentData);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    private void initViews(final View rootView) {
        bindViews(rootView);
    }

    public static AlbumEntryFragment newInstance() {
        AlbumEntryFragment fragment = new AlbumEntryFragment();
        return fragment;
    }
}
