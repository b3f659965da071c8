/*
 * Lists the BLE devices passed in from the scan and lets the user pick one to add. The list comes
 * from the intent extra or, after recreation, from saved state under the same key, and the adapter
 * reads it directly. Tapping a row maps the device name to a plugin type. A device already stored
 * under that plugin with the same address is selected at once, and earlier guide screens are told
 * to finish. A new device gets a connecting dialog and a delayed connect; success opens the bind
 * screen, and cancelling the dialog drops the pending connect, disconnects and closes.
 */
package com.mibetro.tirepressure.ui.activity.guide;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.midrive.base.ui.BaseProjectActivity;
import com.mibetro.midrive.base.ui.view.LoadingDialog2;
import com.mibetro.tirepressure.R;
import com.mibetro.tirepressure.manager.BleManager;
import com.mibetro.tirepressure.manager.DeviceManager;
import com.mibetro.tirepressure.model.DBDevice;
import com.inuker.bluetooth.library.connect.options.BleConnectOptions;
import com.inuker.bluetooth.library.connect.response.BleConnectResponse;
import com.inuker.bluetooth.library.model.BleGattProfile;
import com.inuker.bluetooth.library.search.SearchResult;

import java.util.ArrayList;
import java.util.List;

import app.tirepressure.DeviceHelper;

public class ScanResultActivity extends GuideBaseActivity {
    public static final String EXTRA_SCAN_RESULTS = "scanResultList";

    private ArrayList<SearchResult> scanResults;

    private RecyclerView resultList;

    private View refreshButton;

    private ScanResultAdapter resultAdapter;

    private DeviceManager deviceManager;

    /**
     * Set on each row tap and read again in the connect callback to open the bind screen, so it
     * holds the type of the last tapped row.
     */
    private String deviceType;

    private static final String logTag = ScanActivity.class.getSimpleName();

    private LoadingDialog2 connectingDialog;

    /**
     * Kept so that cancelling the dialog can remove the delayed connect before it runs.
     */
    private Runnable pendingConnect;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tp_activity_guide_scan_result);

        setTitle(getString(R.string.tp_add_device, DeviceHelper.getDeviceName(this, getPlugin())));

        deviceManager = DeviceManager.getInstance(this);

        // Saved state takes priority over the intent, so a recreated screen keeps the list it
        // saved; either read may give null, which the adapter treats as zero rows.
        if (savedInstanceState != null) {
            scanResults = savedInstanceState.getParcelableArrayList(EXTRA_SCAN_RESULTS);
        } else {
            scanResults = getIntent().getParcelableArrayListExtra(EXTRA_SCAN_RESULTS);
        }

        initRecyclerView();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Nothing is written for a null list, so restoring reads null again and shows an empty
        // list.
        if (scanResults != null) {
            outState.putParcelableArrayList(EXTRA_SCAN_RESULTS, scanResults);
        }
    }

    private void initRecyclerView() {
        refreshButton = findViewById(R.id.refresh);

        resultList = (RecyclerView) findViewById(R.id.list);
        resultList.setLayoutManager(new LinearLayoutManager(this));
        resultList.setItemAnimator(new DefaultItemAnimator());
        resultAdapter = new ScanResultAdapter();
        resultList.setAdapter(resultAdapter);
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public class ScanResultAdapter extends RecyclerView.Adapter<ResultViewHolder> {

        @Override
        public ResultViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ResultViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.tp_item_guide_scan_result, parent, false));
        }

        @Override
        public void onBindViewHolder(ResultViewHolder holder, int position) {
            holder.bindData();
        }

        @Override
        public int getItemCount() {
            // A null list counts as empty, so the adapter is safe to attach before any results
            // exist.
            return scanResults == null ? 0 : scanResults.size();
        }
    }

    public class ResultViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView titleView;
        private TextView addressView;
        private View divider;

        public ResultViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.title);
            addressView = (TextView) itemView.findViewById(R.id.address);
            divider = itemView.findViewById(R.id.divide);

            itemView.setOnClickListener(this);
            // The address line is hidden for every row, so the text set in bindData stays out of
            // view.
            addressView.setVisibility(View.GONE);
        }

        /**
         * Takes the row from getAdapterPosition instead of a passed position. An empty name or
         * address leaves whatever text the view already holds.
         */
        public void bindData() {
            int position = getAdapterPosition();
            SearchResult result = scanResults.get(position);

            if (!TextUtils.isEmpty(result.getName())) {
                titleView.setText(result.getName());
            }
            if (!TextUtils.isEmpty(result.getAddress())) {
                addressView.setText(result.getAddress());
            }

            // Only the first row hides its divider, so dividers appear between rows.
            if (position == 0) {
                divider.setVisibility(View.GONE);
            } else {
                divider.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onClick(View v) {
            final SearchResult searchResult = scanResults.get(getAdapterPosition());

            // Only a name that maps to a plugin type goes on; an empty type makes the tap do
            // nothing.
            deviceType = DeviceHelper.getPluginFromName(searchResult.getName());

            if (TextUtils.isEmpty(deviceType)) {
                return;
            }

            List<DBDevice> devices = deviceManager.queryByPlugin(deviceType);
            if (devices != null && devices.size() > 0) {
                // Stored ids are compared with the scan address ignoring case. A match saves that
                // id, broadcasts a finish to the step-one and scan screens, and returns without
                // connecting.
                for (DBDevice device : devices) {
                    if (device.getDeviceId().equalsIgnoreCase(searchResult.getAddress())) {
                        DeviceHelper.saveDeviceId(ScanResultActivity.this, device.getDeviceId());
                        BaseProjectActivity.sendFinishActivityBroadcast(ScanResultActivity.this, true, StepOneActivity.class.getName(), ScanActivity.class.getName());
                        finish();
                        return;
                    }
                }
            }

            // The dialog appears first and the connect runs 300 ms later on the shared handler, so
            // a cancel within that time removes the callback before any connect starts.
            showConnectingDialog(searchResult);

            pendingConnect = new Runnable() {
                @Override
                public void run() {
                    connectToDevice(searchResult);
                }
            };
            handler.postDelayed(pendingConnect, 300);
        }
    }

    /**
     * The callback treats code 0 as connected and opens the bind screen for deviceType, carrying
     * the SearchResult under the device key. Any other code closes the dialog and shows a
     * connect-failed message. The dialog is dismissed in both cases.
     */
    private void connectToDevice(final SearchResult result) {
        BleConnectOptions options = new BleConnectOptions.Builder()
                .setConnectTimeout(5000)   // 连接超时5s
                .setServiceDiscoverRetry(1)  // 服务搜索重试1次
                .setServiceDiscoverTimeout(5000)  // 服务搜索超时5s
                .build();
        BleManager.getInstance().connect(result.getAddress(), options, new BleConnectResponse() {
            @Override
            public void onResponse(int code, BleGattProfile data) {
                if (code == 0) {
                    dismissProgressDialog();
                    Intent intent = newIntentForPlugin(BindActivity.class, deviceType);
                    intent.putExtra("device", result);
                    startActivity(intent);
                } else {
                    dismissProgressDialog();
                    showSnack(getString(R.string.tp_guide_connect_fail));
                }
            }
        });
    }

    @Override
    public void onBackPressedSupport() {
        super.onBackPressedSupport();
    }

    /**
     * Also dismisses and clears the connecting dialog, which is how both branches of the connect
     * callback remove it.
     */
    @Override
    public void dismissProgressDialog() {
        super.dismissProgressDialog();
        if (connectingDialog != null) {
            connectingDialog.dismiss();
            connectingDialog = null;
        }
    }

    /**
     * Dismisses any dialog still open first, so at most one exists. Cancelling removes the pending
     * connect, disconnects the chosen address and finishes the screen.
     */
    public void showConnectingDialog(final SearchResult result) {
        if (connectingDialog != null) {
            connectingDialog.dismiss();
            connectingDialog = null;
        }
        connectingDialog = new LoadingDialog2(this);
        connectingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                handler.removeCallbacks(pendingConnect);
                BleManager.getInstance().disconnect(result.getAddress());
                finish();
            }
        });
        connectingDialog.show();
    }
}
