/*
 * SD card settings screen built on a SettingsAdapter list. Its status action opens
 * DeviceSDStatusActivity, and its format action sends a format command after the user confirms.
 * When the device accepts the command, two delayed handler messages start: a status poll every two
 * seconds and a ten-second timeout, both processed in onHandleMessage. formatPending, which only
 * the timeout clears, makes poll replies that arrive after the timeout do nothing. The progress
 * dialog and keep-screen-on flag set in startFormat are cleared by the READY branch or by
 * showFormatFailed.
 */
package com.mibetro.calverel.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.calverel.R;
import com.mibetro.calverel.interactor.cardvapi.RetryBoolCommand;
import com.mibetro.calverel.interactor.cardvapi.StringResultCommandC;
import com.mibetro.calverel.ui.adapter.SettingsAdapter;
import com.mibetro.midrive.base.ui.view.ActionDialog;
import callback.ResultCallback;

public class DeviceSDCardActivity extends BaseDeviceActivity {

    /**
     * Handler code for one status query during formatting; only a reply or error schedules the
     * next one, so queries never overlap.
     */
    private static final int MSG_POLL_FORMAT_STATUS = 1;
    /**
     * Handler code that ends a format attempt as failed if no READY or ERROR arrives first.
     */
    private static final int MSG_FORMAT_TIMEOUT = 2;

    private RecyclerView recyclerView;
    private SettingsAdapter sdCardAdapter;
    /**
     * Set once the device accepts the format command and cleared only by the timeout; poll
     * callbacks return early while it is false.
     */
    private boolean formatPending;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dc_activity_sdcard);
        setTitle(getString(R.string.dc_sd));
        initRecyclerView();
    }

    private void initRecyclerView() {
        recyclerView = findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        sdCardAdapter = new SettingsAdapter(new SettingsAdapter.SettingsActionListener() {
            @Override
            public void onStatusClick() {
                Intent intent = createDeviceIntent(DeviceSDStatusActivity.class);
                startActivity(intent);
            }

            @Override
            public void format() {
                ActionDialog dialog = new ActionDialog(DeviceSDCardActivity.this);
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
        recyclerView.setAdapter(sdCardAdapter);
    }

    private void startFormat() {
        showProgressDialog(getString(R.string.dc_sd_formating));
        // Keeps the screen on for the whole format; the READY branch and showFormatFailed turn it
        // off again.
        recyclerView.setKeepScreenOn(true);
        RetryBoolCommand retryBoolCommand = new RetryBoolCommand(DeviceSDCardActivity.this, new ResultCallback<Boolean>() {
            @Override
            public void onResponse(Boolean value) {
                if (value) {
                    formatPending = true;
                    // Poll the card status and give up after a timeout
                    handler.sendEmptyMessageDelayed(MSG_POLL_FORMAT_STATUS, 2000);
                    // The timeout fires 10 s after acceptance, so with instant replies at most
                    // four polls run, at 2, 4, 6 and 8 s; slower replies mean fewer polls.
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
     * Shared failure path for a rejected command, a command error, an ERROR status and the
     * timeout.
     */
    private void showFormatFailed() {
        dismissProgressDialog();
        recyclerView.setKeepScreenOn(false);
        ActionDialog actionDialog = new ActionDialog(DeviceSDCardActivity.this);
        actionDialog.setMessage(getString(R.string.dc_sd_format_fail));
        actionDialog.setSingleButton(getString(R.string.know), null);
        actionDialog.show();
    }

    @Override
    public void onHandleMessage(Message msg) {
        super.onHandleMessage(msg);
        switch (msg.what) {
            // Each message sends exactly one status query, and only its callback posts the next
            // message.
            case MSG_POLL_FORMAT_STATUS:
                StringResultCommandC stringResultCommandC = new StringResultCommandC(this, new ResultCallback<String>() {
                    @Override
                    public void onResponse(String value) {
                        if (!formatPending) {
                            return;
                        }
                        // Any value other than READY or ERROR, including null, means the format is
                        // still running and schedules another poll.
                        if ("READY".equals(value)) {
                            // Removing the pending timeout keeps it from reporting failure after a
                            // success.
                            handler.removeMessages(MSG_FORMAT_TIMEOUT);
                            dismissProgressDialog();
                            recyclerView.setKeepScreenOn(false);
                            showSnack(getString(R.string.dc_sd_format_success));
                        } else if ("ERROR".equals(value)) {
                            handler.removeMessages(MSG_FORMAT_TIMEOUT);
                            showFormatFailed();
                        } else {
                            handler.sendEmptyMessageDelayed(MSG_POLL_FORMAT_STATUS, 2000);
                        }
                    }

                    @Override
                    public void onError(int code, String info) {
                        if (!formatPending) {
                            return;
                        }
                        // A query error is treated as transient and only reschedules the poll; the
                        // timeout still bounds the total wait.
                        handler.sendEmptyMessageDelayed(MSG_POLL_FORMAT_STATUS, 2000);
                    }
                });
                stringResultCommandC.send();
                break;
            case MSG_FORMAT_TIMEOUT:
                // The flag is cleared first so that a poll reply still in flight returns without
                // acting; both message types are then removed so nothing more fires.
                formatPending = false;
                handler.removeMessages(MSG_POLL_FORMAT_STATUS);
                handler.removeMessages(MSG_FORMAT_TIMEOUT);
                showFormatFailed();
                break;
        }
    }

}
