/*
 * Shows the BLE devices found by an earlier scan and lets the user pick one to open or connect to.
 * The list arrives as a parcelable ArrayList under SCAN_RESULT_LIST, taken from saved state when
 * the activity is recreated and otherwise from the launching intent, and the adapter and view
 * holder read that field directly. Tapping a row either opens a device already stored for the
 * current plugin and closes the guide screens, or shows a cancellable loading dialog and starts a
 * GATT connection 300 ms later. On success the connection leads to BindActivity. pendingConnect
 * and loadingDialog2 are shared by the click handler, the cancel listener and the connection
 * callback, so cancelling can stop a connect that has not started yet.
 */
package com.mibetro.airpurifier.ui.activity.guide;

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

import app.airpurifier.AirPurifierUtils;

import com.mibetro.airpurifier.R;
import com.mibetro.airpurifier.manager.BleConnectionManager;
import com.mibetro.airpurifier.manager.DeviceManager;
import com.mibetro.airpurifier.model.DBDevice;
import com.mibetro.midrive.base.ui.BaseProjectActivity;
import com.mibetro.midrive.base.ui.view.LoadingDialog2;
import com.inuker.bluetooth.library.connect.options.BleConnectOptions;
import com.inuker.bluetooth.library.connect.response.BleConnectResponse;
import com.inuker.bluetooth.library.model.BleGattProfile;
import com.inuker.bluetooth.library.search.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class ScanResultActivity extends GuideBaseActivity {

    private static final String TAG = ScanActivity.class.getSimpleName();

    /**
     * Null when neither the saved state nor the intent carried a list; the adapter then reports
     * zero rows.
     */
    private ArrayList<SearchResult> scanResults;

    private RecyclerView recyclerView;
    private View refreshView;
    private ScanResultAdapter adapter;
    private DeviceManager deviceManager;
    private LoadingDialog2 loadingDialog2;

    /**
     * Set on every non-bound row click and read by the dialog's cancel listener when the cancel
     * happens, so the listener always removes the latest scheduled connect.
     */
    private Runnable pendingConnect;

    /**
     * Connects with a 5000 ms connect timeout, one service discovery retry and a 5000 ms discovery
     * timeout. Code 0 counts as success and opens BindActivity with the scanned result as the
     * "device" extra. Any other code shows a failure snack. Both branches close the connecting
     * dialog first.
     */
    private void connectDevice(SearchResult searchResult) {

        BleConnectOptions options = new BleConnectOptions.Builder()
                .setConnectTimeout(5000)
                .setServiceDiscoverRetry(1)
                .setServiceDiscoverTimeout(5000)
                .build();

        BleConnectionManager.getClient().connect(searchResult.getAddress(), options,
                new BleConnectResponse() {
                    @Override
                    public void onResponse(int code, BleGattProfile data) {
                        if (code == 0) {
                            dismissProgressDialog();
                            Intent intent = createIntent(BindActivity.class);
                            intent.putExtra("device", searchResult);
                            startActivity(intent);
                        } else {
                            dismissProgressDialog();
                            showSnack(getString(R.string.ap_guide_connect_fail));
                        }
                    }
                });
    }

    private void initViews() {
        refreshView = findViewById(R.id.refresh);
        recyclerView = findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new ScanResultAdapter();
        recyclerView.setAdapter(adapter);

        refreshView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Also closes and forgets the connecting dialog, so calling this twice, or after a cancel,
     * does nothing more.
     */
    @Override
    public void dismissProgressDialog() {
        super.dismissProgressDialog();
        if (loadingDialog2 != null) {
            loadingDialog2.dismiss();
            loadingDialog2 = null;
        }
    }

    /**
     * Any earlier dialog is closed before the new one is created, so at most one connecting dialog
     * is held.
     */
    public void showConnectingDialog(final SearchResult searchResult) {
        if (null != loadingDialog2) {
            loadingDialog2.dismiss();
            loadingDialog2 = null;
        }

        loadingDialog2 = new LoadingDialog2(this);
        // Cancelling the dialog aborts the pending connection and leaves the screen
        loadingDialog2.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // If the 300 ms delay has not passed yet, removing the runnable means the
                // connection never starts. The disconnect covers a connection that is already
                // under way.
                handler.removeCallbacks(pendingConnect);
                BleConnectionManager.getClient().disconnect(searchResult.getAddress());
                finish();
            }
        });
        loadingDialog2.show();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ap_activity_guide_scan_result);
        setTitle(getString(R.string.ap_add_device, AirPurifierUtils.getPluginName(this, getPlugin())));

        this.deviceManager = DeviceManager.getInstance(this);

        // Saved state is preferred over the intent extra when the activity is recreated.
        if (null != savedInstanceState) {
            this.scanResults = savedInstanceState.getParcelableArrayList(SCAN_RESULT_LIST);
        } else {
            this.scanResults = getIntent().getParcelableArrayListExtra(SCAN_RESULT_LIST);
        }

        initViews();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The key is only written when there is a list, so a restore can still yield null.
        if (null != scanResults) {
            outState.putParcelableArrayList(SCAN_RESULT_LIST, scanResults);
        }
    }

    @Override
    public void onBackPressedSupport() {
        super.onBackPressedSupport();
    }

    public class ScanResultAdapter extends RecyclerView.Adapter<ScanResultViewHolder> {

        @Override
        public ScanResultViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return new ScanResultViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.ap_item_guide_scan_result, viewGroup, false));
        }

        @Override
        public void onBindViewHolder(ScanResultViewHolder holder, int i) {
            holder.bind();
        }

        @Override
        public int getItemCount() {
            return scanResults == null ? 0 : scanResults.size();
        }

    }

    public class ScanResultViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView titleView;
        private TextView addressView;
        private View dividerView;

        public ScanResultViewHolder(View itemView) {
            super(itemView);
            this.titleView = (TextView) itemView.findViewById(R.id.title);
            this.addressView = (TextView) itemView.findViewById(R.id.address);
            this.dividerView = itemView.findViewById(R.id.divide);
            itemView.setOnClickListener(this);

            addressView.setVisibility(View.GONE);
        }

        /**
         * Reads the row's item by adapter position. The divider is hidden on the first row only,
         * so there is no line above the top entry.
         */
        public void bind() {
            int position = getAdapterPosition();
            final SearchResult searchResult = scanResults.get(position);

            if (!TextUtils.isEmpty(searchResult.getName())) {
                titleView.setText(searchResult.getName());
            }

            if (!TextUtils.isEmpty(searchResult.getAddress())) {
                addressView.setText(searchResult.getAddress());
            }

            if (position == 0) {
                dividerView.setVisibility(View.GONE);
            } else {
                dividerView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onClick(View view) {
            // The row's address is compared case-insensitively with the ids of devices stored for
            // the same plugin.
            final SearchResult searchResult = scanResults.get(getAdapterPosition());

            String pulgin = getPlugin();
            List<DBDevice> devices = deviceManager.getDevicesByPlugin(pulgin);

            // An already bound device opens directly instead of connecting again
            if (null != devices && devices.size() > 0) {
                for (DBDevice device : devices) {
                    if (device.getDeviceId().equalsIgnoreCase(searchResult.getAddress())) {

                        // On a match the main screen opens for that id, and a finish broadcast
                        // closes StepOneActivity and ScanActivity as well as this screen. The
                        // return skips the connection path.
                        AirPurifierUtils.openMainActivity(ScanResultActivity.this, device.getDeviceId());
                        BaseProjectActivity.sendFinishActivityBroadcast(ScanResultActivity.this,
                                true, StepOneActivity.class.getName(), ScanActivity.class.getName());

                        finish();
                        return;
                    }
                }
            }

            // The dialog is shown before the runnable is stored and posted. The 300 ms delay
            // leaves a window in which cancelling prevents the connect entirely.
            showConnectingDialog(searchResult);
            pendingConnect = new Runnable() {
                @Override
                public void run() {
                    connectDevice(searchResult);
                }
            };
            handler.postDelayed(pendingConnect, 300);
        }
    }

    /**
     * Shared key for the intent extra that delivers the list and for the saved instance state.
     */
    public static final String SCAN_RESULT_LIST = "scanResultList";
}
