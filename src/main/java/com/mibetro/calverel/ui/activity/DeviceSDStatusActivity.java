/*
 * SD card status screen. loadSdStatus fetches menu settings from the device and fills
 * FragmentDeviceSDStatus with the card state and the free space per category, and that state
 * decides whether the format button shows. Formatting sends a command after the user confirms,
 * then handler messages poll the status every two seconds under a ten-second timeout;
 * isPollingFormat makes late replies be ignored, and a READY status reloads the screen. A CHECKING
 * state starts a separate poll loop, guarded by isPollingOptimize, that repeats until the card
 * reports something other than Optimizing.
 */
package com.mibetro.calverel.ui.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.mibetro.calverel.R;
import com.mibetro.calverel.interactor.cardvapi.GetMenuSettingsInteractor;
import com.mibetro.calverel.interactor.cardvapi.RetryBoolCommand;
import com.mibetro.calverel.interactor.cardvapi.StringResultCommandA;
import com.mibetro.calverel.interactor.cardvapi.StringResultCommandC;
import com.mibetro.calverel.model.MenuSettings;
import com.mibetro.calverel.model.SDSTATUS;
import com.mibetro.calverel.model.SDSpace;
import com.mibetro.calverel.ui.fragment.FragmentDeviceSDStatus;
import com.mibetro.calverel.utils.CalveRelUtils;
import com.mibetro.midrive.base.ui.view.ActionDialog;

import callback.ResultCallback;

public class DeviceSDStatusActivity extends BaseDeviceActivity {

    /**
     * Same scheme as the format polling elsewhere: each query's callback posts the next one, so
     * queries never overlap.
     */
    private static final int MSG_POLL_FORMAT_STATUS = 1;
    private static final int MSG_FORMAT_TIMEOUT = 2;
    /**
     * Independent of the format messages; loadSdStatus starts this loop when the card state is
     * CHECKING.
     */
    private static final int MSG_POLL_OPTIMIZE_STATUS = 3;

    private FragmentDeviceSDStatus statusFragment;

    private TextView formatButton;
    private SDSTATUS sdStatus;
    /**
     * Set by loadSdStatus for a CHECKING card and cleared by the first reply other than
     * Optimizing; optimize callbacks return early while it is false.
     */
    private boolean isPollingOptimize;
    /**
     * Set when format polling starts and cleared when it ends. Replies that arrive after it is
     * cleared are ignored.
     */
    private boolean isPollingFormat;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dc_activity_sdcard_status);
        setTitle(getString(R.string.dc_sd_status));
        formatButton = findViewById(R.id.sdcard_format);
        formatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActionDialog dialog = new ActionDialog(DeviceSDStatusActivity.this);
                dialog.setMessage(getString(R.string.dc_sd_format_msg));
                dialog.setLeftButton(getString(R.string.cancel), null);
                dialog.setRightButton(getString(R.string.dc_format), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startFormat();
                    }
                });
                dialog.show();
            }
        });
        // The fragment is taken from the layout; every status callback below calls it without a
        // null check.
        statusFragment = (FragmentDeviceSDStatus) getSupportFragmentManager().findFragmentById(R.id.fragment_content);
        // The first load shows the blocking progress dialog; the reload after a successful format
        // passes false because the format progress dialog is still open.
        loadSdStatus(true);
    }

    private void startFormat() {
        showProgressDialog(getString(R.string.dc_sd_formating));
        // The screen-on flag stays set until showFormatFailed or the callbacks of the next
        // loadSdStatus clear it.
        formatButton.setKeepScreenOn(true);
        RetryBoolCommand retryBoolCommand = new RetryBoolCommand(DeviceSDStatusActivity.this, new ResultCallback<Boolean>() {
            @Override
            public void onResponse(Boolean value) {
                if (value) {
                    // Poll the card status and give up after a timeout
                    isPollingFormat = true;
                    handler.sendEmptyMessageDelayed(MSG_POLL_FORMAT_STATUS, 2000);
                    // The timeout fires 10 s after acceptance; with instant replies, polls run at
                    // 2, 4, 6 and 8 s before it.
                    handler.sendEmptyMessageDelayed(MSG_FORMAT_TIMEOUT, 10000);
                } else {
                    showFormatFailed();
                }
            }

            @Override
            public void onError(int code, String info) {
                showFormatFailed();
            }
        });
        retryBoolCommand.send();
    }

    /**
     * Common failure end: closes the progress dialog, clears keep-screen-on and shows a one-button
     * message.
     */
    private void showFormatFailed() {
        dismissProgressDialog();
        formatButton.setKeepScreenOn(false);
        ActionDialog actionDialog = new ActionDialog(DeviceSDStatusActivity.this);
        actionDialog.setMessage(getString(R.string.dc_sd_format_fail));
        actionDialog.setSingleButton(getString(R.string.know), null);
        actionDialog.show();
    }

    @Override
    public void onHandleMessage(Message msg) {
        super.onHandleMessage(msg);
        switch (msg.what) {
            case MSG_POLL_FORMAT_STATUS:
                StringResultCommandC stringResultCommandC = new StringResultCommandC(this, new ResultCallback<String>() {
                    @Override
                    public void onResponse(String value) {
                        if (isPollingFormat == false) {
                            return;
                        }
                        // On READY the flag and the timeout are cleared, and the status is
                        // reloaded 100 ms later without a new dialog. That reload's callbacks call
                        // dismissProgressDialog and clear keep-screen-on, which closes the format
                        // progress.
                        if ("READY".equals(value)) {
                            isPollingFormat = false;
                            showSnack(getString(R.string.dc_sd_format_success));
                            handler.removeMessages(MSG_FORMAT_TIMEOUT);
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    loadSdStatus(false);
                                }
                            }, 100);
                        } else if ("ERROR".equals(value)) {
                            isPollingFormat = false;
                            handler.removeMessages(MSG_FORMAT_TIMEOUT);
                            showFormatFailed();
                        } else {
                            // Any other value, null included, keeps polling every 2 s until READY,
                            // ERROR or the timeout.
                            handler.sendEmptyMessageDelayed(MSG_POLL_FORMAT_STATUS, 2000);
                        }
                    }

                    @Override
                    public void onError(int code, String info) {
                        if (isPollingFormat == false) {
                            return;
                        }
                        // Errors only reschedule the poll; the ten-second timeout still ends the
                        // attempt.
                        handler.sendEmptyMessageDelayed(MSG_POLL_FORMAT_STATUS, 2000);
                    }
                });
                stringResultCommandC.send();
                break;
            case MSG_FORMAT_TIMEOUT:
                // The flag is cleared before anything else, so a poll reply still in flight is
                // dropped; both format messages are removed.
                isPollingFormat = false;
                handler.removeMessages(MSG_POLL_FORMAT_STATUS);
                handler.removeMessages(MSG_FORMAT_TIMEOUT);
                showFormatFailed();
                break;
            // Optimize polling has no timeout: it continues, after errors as well, until a reply
            // other than Optimizing arrives.
            case MSG_POLL_OPTIMIZE_STATUS:
                StringResultCommandA statusCommandA = new StringResultCommandA(this, new ResultCallback<String>() {
                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        if (isPollingOptimize == false) {
                            return;
                        }
                        handler.sendEmptyMessageDelayed(MSG_POLL_OPTIMIZE_STATUS, 2000);
                    }

                    @Override
                    public void onResponse(String value) {
                        if (isPollingOptimize == false) {
                            return;
                        }

                        // Any value not equal to Optimizing ends the loop and is converted with
                        // toSdStatus for display; the format button visibility is not updated
                        // here.
                        if (!"Optimizing".equals(value)) {
                            isPollingOptimize = false;
                            statusFragment.showSdStatus(CalveRelUtils.toSdStatus(value));
                        } else {
                            handler.sendEmptyMessageDelayed(MSG_POLL_OPTIMIZE_STATUS, 2000);
                        }
                    }
                });
                statusCommandA.send();
                break;
        }
    }

    /**
     * On an error or a null response, shows a fullscreen error whose action retries with the
     * progress dialog. On success it fills the fragment, sets the format button and may start
     * optimize polling. Both outcomes dismiss the progress dialog and clear keep-screen-on, which
     * also ends the screen-on state set by startFormat.
     */
    public void loadSdStatus(boolean needShowProgress) {
        if (needShowProgress) {
            showDefaultProgressDialog();
        }

        GetMenuSettingsInteractor getMenuSettingsInteractor = new GetMenuSettingsInteractor(this, new ResultCallback<MenuSettings>() {

            @Override
            public void onError(int code, String info) {
                dismissProgressDialog();
                formatButton.setKeepScreenOn(false);
                showFullscreenErrorWithAction(getResources().getDrawable(R.mipmap.ic_base_net_error), getString(R.string.dc_connect_device_error), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        loadSdStatus(true);
                    }
                });
            }

            @Override
            public void onResponse(MenuSettings response) {
                dismissProgressDialog();
                formatButton.setKeepScreenOn(false);
                if (response != null) {
                    hideFullscreenError();
                    // The converted state is kept in the sdStatus field and passed both to the
                    // fragment and to the button logic below.
                    sdStatus = CalveRelUtils.toSdStatus(response.getApkTFStatus());
                    SDSpace sdSpace = new SDSpace();
                    // Each space value is copied unchanged from the device's menu settings into
                    // the SDSpace passed to the fragment.
                    sdSpace.setTotalSpace(response.getApkStorage());
                    sdSpace.setPhotoSpace(response.getApkPhotoStorageAvailable());
                    sdSpace.setEventSpace(response.getApkEventStorageAvailable());
                    sdSpace.setNormalSpace(response.getApkNormalStorageAvailable());
                    sdSpace.setParkSpace(response.getApkParkStorageAvailable());

                    // The summary depends only on the plugin name: "16" for "MAICalveRel1s", "8"
                    // for every other name.
                    statusFragment.setSummary("MAIDashCam1s".equals(getPluginName()) ? "16" : "8");
                    statusFragment.updateSpace(sdSpace, sdStatus);
                    updateFormatButtonVisibility(sdStatus);
                    // The card is still being checked: keep polling until it settles
                    if (SDSTATUS.CHECKING == sdStatus) {
                        isPollingOptimize = true;
                        handler.sendEmptyMessageDelayed(MSG_POLL_OPTIMIZE_STATUS, 2000);
                    }
                } else {
                    showFullscreenErrorWithAction(getResources().getDrawable(R.mipmap.ic_base_net_error), getString(R.string.dc_connect_device_error), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            loadSdStatus(true);
                        }
                    });
                }
            }
        });
        getMenuSettingsInteractor.request();
    }

    /**
     * Hides the button for NONO, CHECKING, LOWCAP, BREAKEN, LOWCLASS and AGED, and shows it for
     * any other value, including null, because equals is called on the constants.
     */
    public void updateFormatButtonVisibility(SDSTATUS sdStatus) {
        if (!(SDSTATUS.NONO.equals(sdStatus)
                || SDSTATUS.CHECKING.equals(sdStatus)
                || SDSTATUS.LOWCAP.equals(sdStatus)
                || SDSTATUS.BREAKEN.equals(sdStatus)
                || SDSTATUS.LOWCLASS.equals(sdStatus)
                || SDSTATUS.AGED.equals(sdStatus))) {
            formatButton.setVisibility(View.VISIBLE);
        } else {
            formatButton.setVisibility(View.GONE);
        }
    }
}
