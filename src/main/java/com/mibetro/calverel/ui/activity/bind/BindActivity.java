/*
 * Drives the device binding screen as a message-driven state machine: an authorisation countdown,
 * connection progress, and the timeout, denial, failure, channel-error and success screens.
 * onCreate picks a DeviceConnector by the plugin's model type and posts the first authorising
 * message. onHandleMessage advances timed progress ticks through the inherited handler and calls
 * showState, which records the new state in currentState and sets each view's visibility for it.
 * From here the connector is told to close, connect, reconnect or cancel, and checkWifiAndBind
 * fills its device records from the phone's current Wi-Fi. Once cancelBinding sets cancelled,
 * later messages and state changes are ignored.
 */
package com.mibetro.calverel.ui.activity.bind;

import android.net.wifi.WifiInfo;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.mibetro.calverel.R;
import com.mibetro.calverel.manager.CalveRelManager;
import com.mibetro.calverel.ui.presenter.DeviceConnector;
import com.mibetro.calverel.ui.presenter.impl.BindDevicePresenter;
import com.mibetro.calverel.ui.presenter.impl.DeviceBindPresenter;
import com.mibetro.calverel.utils.CalveRelUtils;
import com.mibetro.midrive.base.ui.view.ActionDialog;
import com.mibetro.midrive.base.ui.widget.RoundProgressBar;
import com.mibetro.midrive.base.utils.ActivityNavigator;
import com.mibetro.midrive.base.utils.WifiNetworkUtils;

public class BindActivity extends GuideBaseActivity {
    /**
     * Screen states stored in currentState. The message codes below use the same numbers, and
     * onHandleMessage uses these state constants as its message case labels.
     */
    public static final int STATE_AUTHORIZING = 0;
    public static final int STATE_AUTH_TIMEOUT = 1;
    public static final int STATE_AUTH_DENIED = 2;
    public static final int STATE_CONNECTING = 3;
    public static final int STATE_CONNECT_FAIL = 4;
    public static final int STATE_CHANNEL_ERROR = 5;
    public static final int STATE_CONNECT_SUCCESS = 6;
    /**
     * Message codes for handler. Codes 0 and 3 carry a progress value in arg1, where 0 restarts
     * that sequence.
     */
    private static final int MSG_AUTHORIZING = 0;
    private static final int MSG_AUTH_TIMEOUT = 1;
    private static final int MSG_AUTH_DENIED = 2;
    private static final int MSG_CONNECTING = 3;
    private static final int MSG_CONNECT_FAIL = 4;
    private static final int MSG_CHANNEL_ERROR = 5;
    /**
     * Handled under the STATE_CONNECT_SUCCESS label: it marks the device authorised and
     * reconnects.
     */
    private static final int MSG_AUTHORIZED = 6;
    private View progressContainer;
    private RoundProgressBar progressBar;
    private View progressText;
    private TextView timerText;
    private ImageView statusIcon;
    private TextView statusInfo;
    private View statusWarn;
    private View statusConnecting;
    private View authInfoContainer;
    private View connectTipView;
    private View enterButton;

    private View buttonContainer;
    private TextView cancelText;
    private TextView retryText;

    private View authFailContainer;

    private TextView authFailTip1;

    private TextView authFailTip2;

    private TextView authFailDesc;

    /**
     * Changed only by showState. The authorising tick loop keeps going only while this stays
     * STATE_AUTHORIZING.
     */
    private int currentState = STATE_AUTHORIZING;
    /**
     * Set by cancelBinding and never cleared here. It turns showState and onHandleMessage into
     * no-ops, so pending delayed ticks die out.
     */
    private boolean cancelled;
    /**
     * Set when message 6 arrives. It lets the connecting animation end on the success screen when
     * the animation finishes after authorisation.
     */
    private boolean authorized;

    private DeviceConnector presenter;

    /**
     * Acts only while the block is visible, so the many calls from state changes play the fade
     * only on a real transition.
     */
    private void hideAuthInfo() {
        if (authInfoContainer.getVisibility() == View.VISIBLE) {
            authInfoContainer.clearAnimation();
            authInfoContainer.setVisibility(View.GONE);
            AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0.2f);
            alphaAnimation.setDuration(100);
            authInfoContainer.setAnimation(alphaAnimation);
            alphaAnimation.start();
        }
    }

    /**
     * Binds the views. With a non-empty plugin, categories 1 and 4 reveal an extra hint text, and
     * other categories pick an authorisation picture by plugin name. Plugins not listed leave the
     * icon as the layout defines it.
     */
    private void initViews() {
        progressContainer = findViewById(R.id.progress_container);
        progressBar = (RoundProgressBar) findViewById(R.id.progress_bar);
        progressText = findViewById(R.id.progress_text);
        timerText = (TextView) findViewById(R.id.timer);
        statusIcon = (ImageView) findViewById(R.id.status_icon);
        statusInfo = (TextView) findViewById(R.id.status_info);
        statusWarn = findViewById(R.id.status_warn);
        statusConnecting = findViewById(R.id.status_connecting);
        authInfoContainer = findViewById(R.id.auth_info_container);
        ImageView authIcon = (ImageView) findViewById(R.id.auth_icon);
        connectTipView = findViewById(R.id.connect_tip);
        enterButton = findViewById(R.id.enter);
        buttonContainer = findViewById(R.id.btn_container);
        cancelText = (TextView) findViewById(R.id.cancel);
        retryText = (TextView) findViewById(R.id.retry);

        authFailContainer = findViewById(R.id.auth_fail_container);
        authFailTip1 = (TextView) findViewById(R.id.auth_fail_tip1_tv);
        authFailTip2 = (TextView) findViewById(R.id.auth_fail_tip2_tv);
        authFailDesc = (TextView) findViewById(R.id.auth_fail_des_tv);
        String plugin = getPlugin();
        if (!TextUtils.isEmpty(plugin)) {
            if (getCategory() == 1 || getCategory() == 4) {
                TextView holdTextView = (TextView) findViewById(R.id.auth_info4);
                holdTextView.setVisibility(View.VISIBLE);
            } else {
                switch (plugin) {
                    case "MJMirrorCalveRel":
                    case "MJCalveRel1s":
                    case "MAIHisiMirrorCalveRel":
                        authIcon.setVisibility(View.VISIBLE);
                        authIcon.setImageResource(R.mipmap.dc_ic_hisi_mirror_device_auth);
                        break;
                    case "Mai10A04MstarDashCam":
                    case "Mai2500HisiDashCam":
                    case "MAIHisiCalveRel":
                    case "Mai2400HisiDashCam":
                    case "Mai2401HisiDashCam":
                    case "Mai2500HisiDashCamIntl":
                    case "Mai16HisDashCam":
                    case "MaiCalveRelLowCostDown":
                        authIcon.setVisibility(View.VISIBLE);
                        authIcon.setImageResource(R.mipmap.dc_ic_mailowcost_device_auth);
                        break;
                    case "MAIStreamMediaCalveRel":
                        authIcon.setVisibility(View.VISIBLE);
                        authIcon.setImageResource(R.mipmap.dc_hisi_stream_media_device_auth);
                        break;
                    case "MJCalveRel":
                        authIcon.setVisibility(View.VISIBLE);
                        authIcon.setImageResource(R.mipmap.dc_ic_device_auth);
                        break;
                }
            }
        }
    }

    /**
     * Called on every 300 ms authorising tick; the visibility check stops the fade-in from
     * restarting on each tick.
     */
    private void showAuthInfo() {
        if (authInfoContainer.getVisibility() != View.VISIBLE) {
            authInfoContainer.clearAnimation();
            authInfoContainer.setVisibility(View.VISIBLE);
            AlphaAnimation alphaAnimation = new AlphaAnimation(0.2f, 1);
            alphaAnimation.setDuration(100);
            authInfoContainer.setAnimation(alphaAnimation);
            alphaAnimation.start();
        }
    }

    /**
     * Each branch sets the status views' visibility itself, so the screen depends only on the new
     * state, not the previous one. Retry and cancel listeners are replaced each time a failure
     * state is shown.
     */
    private void showState(int state, int progress) {
        if (cancelled) {
            return;
        }

        currentState = state;

        switch (state) {
            case STATE_AUTHORIZING:
                setTitle(R.string.dc_guide_bind_title);
                authFailContainer.setVisibility(View.GONE);
                progressContainer.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                progressText.setVisibility(View.VISIBLE);
                statusIcon.setVisibility(View.GONE);
                statusInfo.setVisibility(View.GONE);
                statusWarn.setVisibility(View.GONE);
                statusConnecting.setVisibility(View.GONE);
                connectTipView.setVisibility(View.GONE);
                enterButton.setVisibility(View.GONE);
                buttonContainer.setVisibility(View.GONE);
                showAuthInfo();
                progressBar.setProgress(progress);
                // Scales progress to a 30 count: progress 50 gives 50*30/100 = 15, and 100 gives
                // 30. The 300 ms ticks reach 100 after about 30 seconds.
                timerText.setText("" + progress * 30 / 100);
                break;
            case STATE_AUTH_TIMEOUT:
            // Timeout and denial share one layout. The warning shows only on denial, and the
            // troubleshooting tips only on timeout.
            case STATE_AUTH_DENIED:
                setTitle(R.string.dc_guide_bind_title);
                progressContainer.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                progressText.setVisibility(View.GONE);
                statusIcon.setVisibility(View.VISIBLE);
                statusInfo.setVisibility(View.VISIBLE);
                statusWarn.setVisibility(state == STATE_AUTH_DENIED ? View.VISIBLE : View.GONE);
                statusConnecting.setVisibility(View.GONE);
                connectTipView.setVisibility(View.GONE);
                enterButton.setVisibility(View.GONE);
                buttonContainer.setVisibility(View.VISIBLE);
                authFailTip1.setText(getString(R.string.dc_retry_auth_after_device_confirm));
                authFailTip2.setText(getString(R.string.dc_close_wifi_vpn_assist));
                authFailContainer.setVisibility(state == STATE_AUTH_TIMEOUT ? View.VISIBLE : View.GONE);
                authFailDesc.setText(R.string.dc_try_following_actions);
                hideAuthInfo();
                statusIcon.setImageResource(R.mipmap.dc_ic_wifi_connect_warn);
                statusInfo.setText(state == STATE_AUTH_DENIED ? R.string.dc_guide_bind_auth_deny : R.string.dc_guide_bind_auth_timeout);
                cancelText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                });
                retryText.setText(R.string.dc_guide_bind_auth_retry);
                retryText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // An empty message 0 has arg1 0, which restarts authorisation from the
                        // beginning.
                        handler.sendEmptyMessage(MSG_AUTHORIZING);
                    }
                });
                break;
            case STATE_CONNECTING:
                authFailContainer.setVisibility(View.GONE);
                progressContainer.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                progressText.setVisibility(View.GONE);
                statusIcon.setVisibility(View.GONE);
                statusInfo.setVisibility(View.VISIBLE);
                statusWarn.setVisibility(View.GONE);
                statusConnecting.setVisibility(View.VISIBLE);
                connectTipView.setVisibility(View.GONE);
                enterButton.setVisibility(View.GONE);
                buttonContainer.setVisibility(View.GONE);
                hideAuthInfo();
                progressBar.setProgress(progress);
                statusInfo.setText(R.string.dc_guide_bind_connecting);
                break;
            // Keeps the current title, as STATE_CONNECTING does.
            case STATE_CONNECT_FAIL:
                progressContainer.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                progressText.setVisibility(View.GONE);
                statusIcon.setVisibility(View.VISIBLE);
                statusInfo.setVisibility(View.VISIBLE);
                statusWarn.setVisibility(View.GONE);
                statusConnecting.setVisibility(View.GONE);
                connectTipView.setVisibility(View.GONE);
                enterButton.setVisibility(View.GONE);
                buttonContainer.setVisibility(View.VISIBLE);
                hideAuthInfo();
                statusIcon.setImageResource(R.mipmap.dc_ic_wifi_connect_warn);
                statusInfo.setText(R.string.dc_guide_bind_connect_fail);
                authFailTip1.setText(getString(R.string.dc_do_not_turn_off_device));
                authFailTip2.setText(getString(R.string.dc_keep_phone_closer_device));
                authFailContainer.setVisibility(View.VISIBLE);
                cancelText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                });
                retryText.setText(R.string.retry);
                retryText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Message 3 with arg1 0 restarts the connecting animation and calls
                        // presenter.connect again.
                        handler.sendEmptyMessage(3);
                    }
                });
                break;
            case STATE_CHANNEL_ERROR:
                setTitle(R.string.device_guide_bind_channel_err);
                progressContainer.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                progressText.setVisibility(View.GONE);
                statusIcon.setVisibility(View.VISIBLE);
                statusInfo.setVisibility(View.VISIBLE);
                statusWarn.setVisibility(View.GONE);
                statusConnecting.setVisibility(View.GONE);
                connectTipView.setVisibility(View.GONE);
                enterButton.setVisibility(View.GONE);
                buttonContainer.setVisibility(View.GONE);
                hideAuthInfo();
                authFailContainer.setVisibility(View.GONE);
                statusIcon.setImageResource(R.mipmap.dc_ic_wifi_connect_warn);
                statusInfo.setText(R.string.device_guide_bind_channel_err_info);
                break;
            case STATE_CONNECT_SUCCESS:
                setTitle(R.string.dc_guide_bind_title);
                progressContainer.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                progressText.setVisibility(View.GONE);
                statusIcon.setVisibility(View.VISIBLE);
                statusInfo.setVisibility(View.VISIBLE);
                statusWarn.setVisibility(View.GONE);
                statusConnecting.setVisibility(View.GONE);
                authFailContainer.setVisibility(View.GONE);
                connectTipView.setVisibility(View.GONE);
                enterButton.setVisibility(View.VISIBLE);
                buttonContainer.setVisibility(View.GONE);
                hideAuthInfo();
                statusIcon.setImageResource(R.mipmap.dc_ic_wifi_connect_success_v2);
                statusInfo.setText(R.string.dc_ble_guide_bind_connect_success);
                break;
        }
    }

    @Override
    public void onHandleMessage(Message msg) {
        super.onHandleMessage(msg);
        if (cancelled) {
            return;
        }
        switch (msg.what) {
            case MSG_AUTHORIZING:
                // arg1 0 restarts. Pending ticks are dropped so two countdowns cannot run at once,
                // the connector is closed and the first tick is queued. After that, arg1 rises by
                // 1 every 300 ms while currentState stays authorising. Once 100 is shown, the
                // queued 101 matches neither branch, so the countdown stops without changing state
                // itself.
                if (msg.arg1 <= 0) {
                    handler.removeMessages(0);
                    showState(STATE_AUTHORIZING, 0);
                    presenter.close();
                    handler.sendMessageDelayed(handler.obtainMessage(0, 1, 0), 300);
                } else if (msg.arg1 <= 100 && currentState == STATE_AUTHORIZING) {
                    showState(STATE_AUTHORIZING, msg.arg1);
                    handler.sendMessageDelayed(handler.obtainMessage(0, msg.arg1 + 1, 0), 300);
                }
                break;
            // These labels are state constants whose values equal the matching message codes.
            case STATE_AUTH_TIMEOUT:
                showState(STATE_AUTH_TIMEOUT, 0);
                break;
            case STATE_AUTH_DENIED:
                showState(STATE_AUTH_DENIED, 0);
                break;
            case STATE_CONNECTING:
                // Connecting starts the connector and animates progress in steps of 5: the first
                // tick comes after 60 ms, then one every 50 ms, giving 5, 10 and so on up to 100
                // in about a second. The tick carrying 105 shows success only if authorisation has
                // already arrived; otherwise the screen stays on connecting until message 6.
                if (msg.arg1 <= 0) {
                    showState(STATE_CONNECTING, 0);
                    presenter.connect();
                    handler.sendMessageDelayed(handler.obtainMessage(3, 5, 0), 60);
                } else if (msg.arg1 <= 100) {
                    showState(STATE_CONNECTING, msg.arg1);
                    handler.sendMessageDelayed(handler.obtainMessage(3, msg.arg1 + 5, 0), 50);
                } else if (authorized) {
                    showState(STATE_CONNECT_SUCCESS, 0);
                }
                break;
            case STATE_CONNECT_FAIL:
                showState(STATE_CONNECT_FAIL, 0);
                break;
            case STATE_CHANNEL_ERROR:
                showState(STATE_CHANNEL_ERROR, 0);
                break;
            case STATE_CONNECT_SUCCESS:
                authorized = true;
                presenter.reconnect();
                // While a connecting tick is still queued, the success screen is left to that
                // animation's last tick; otherwise it is shown now.
                if (!handler.hasMessages(3)) {
                    showState(STATE_CONNECT_SUCCESS, 0);
                }
                break;
        }
    }

    /**
     * Blocks all later state changes before telling the connector to cancel.
     */
    public void cancelBinding() {
        cancelled = true;
        presenter.cancel();
    }

    /**
     * Returns true only when the phone is on a Wi-Fi network whose SSID the plugin accepts and
     * whose BSSID is usable; the network identity is then copied into the connector's records. A
     * matching SSID with an invalid BSSID shows a dialog whose two buttons both leave the guide.
     * Any other case opens the connection error screen. Both of those return false.
     */
    public boolean checkWifiAndBind() {
        String bssid = null;
        if (WifiNetworkUtils.hasWifiNetwork(this)) {
            WifiInfo currentWifiInfo = WifiNetworkUtils.getWifiInfo(this);
            String currentSSID = currentWifiInfo != null ? currentWifiInfo.getSSID() : null;
            bssid = currentWifiInfo != null && currentWifiInfo.getBSSID() != null ? currentWifiInfo.getBSSID().toLowerCase() : null;
            // Android reports UTF-8 SSIDs wrapped in double quotes, so they are stripped before
            // the comparison.
            if (currentSSID != null && currentSSID.startsWith("\"") && currentSSID.endsWith("\"")) {
                currentSSID = currentSSID.substring(1, currentSSID.length() - 1);
            }
            if (CalveRelManager.getInstance(this).findByPlugin(getPlugin()).compareWifiSSid(currentSSID)) {
                // An invalid BSSID is treated as a sign of missing location permission. Otherwise
                // the nickname takes the last two octets of the lowercase BSSID: in the
                // 17-character colon form, characters 12–13 and 15–16, giving four hex digits
                // after the plugin name and a dash.
                if (CalveRelUtils.isInvalidMac(bssid)) {
                    ActionDialog actionDialog = new ActionDialog(this);
                    actionDialog.setMessage(getString(R.string.cont_get_mac_may_no_location_permission));
                    actionDialog.setCancelable(false);
                    actionDialog.setLeftButton(getString(R.string.permission_denied_cancel), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            exitGuide(true);
                        }
                    });
                    actionDialog.setRightButton(getString(R.string.goto_set), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ActivityNavigator.openAppSettings(BindActivity.this);
                            exitGuide(true);
                        }
                    });
                    actionDialog.show();
                    return false;
                } else {
                    // nickname: plugin name followed by the last two bytes of the MAC
                    String nick = CalveRelUtils.getPluginName(this, getPlugin()) + "-" + bssid.substring(bssid.length() - 5, bssid.length() - 3) + bssid.substring(bssid.length() - 2);
                    // The BSSID becomes the device id only when none is set yet. MAC, SSID and
                    // nickname are always overwritten.
                    if (presenter.getDevice().getDeviceId() == null) {
                        presenter.getDevice().setDeviceId(bssid);
                    }
                    presenter.getDevice().setWifiMac(bssid);
                    presenter.getDevice().setSsid(currentSSID);
                    presenter.getDevice().setNickName(nick);
                    presenter.getDeviceInfo().setBssid(bssid);
                    if (presenter.getDeviceInfo().getDeviceId() == null) {
                        presenter.getDeviceInfo().setDeviceId(bssid);
                    }
                    return true;
                }
            }
        }
        // Reached when there is no Wi-Fi or the SSID does not match the plugin.
        startActivity(createIntent(ConectErrorActivity.class));
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dc_activity_guide_bind);
        setTitle(R.string.dc_guide_bind_title);
        initViews();

        // Model type code 1 selects DeviceBindPresenter and any other code selects
        // BindDevicePresenter. The rest of the class uses either one only through DeviceConnector.
        if (CalveRelUtils.getModelTypeCode(getPlugin()) == 1) {
            presenter = new DeviceBindPresenter(this);
        } else {
            presenter = new BindDevicePresenter(this);
        }
        // An empty message 0 after 300 ms starts the authorising sequence.
        handler.sendEmptyMessageDelayed(0, 300);
    }

    /**
     * True while the authorising countdown, or its screen, is the current state.
     */
    public boolean isProgressState() {
        return currentState == STATE_AUTHORIZING;
    }

    public boolean isConnectingState() {
        return currentState == STATE_CONNECTING;
    }

    /**
     * The enter button is visible only in STATE_CONNECT_SUCCESS.
     */
    public void setEnterClickListener(View.OnClickListener listener) {
        enterButton.setOnClickListener(listener);
    }
}
