/*
 * Shows the faults encoded in an integer error code as a list. start puts the device id and the
 * code into the intent. onCreate reads them, looks up the device's plugin, and turns each set bit
 * into one formatted string in faultCodes. It then attaches FaultAdapter, which reads that shared
 * list for its row count and each row's text. A button opens the fault help page in
 * WebViewActivity when the plugin carries a config model.
 */
package com.mibetro.powerstation.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.midrive.base.service.IPlatformPlugin;
import com.mibetro.midrive.base.ui.BaseProjectActivity;
import com.mibetro.powerstation.PowerStationPlugin;
import com.mibetro.powerstation.R;
import com.mibetro.powerstation.utils.DeviceUtils;

import java.util.ArrayList;
import java.util.List;

public class FaultActivity extends BaseProjectActivity {
    /**
     * Intent key for the error code; start writes it and onCreate reads it with a default of 0,
     * which leaves the list empty.
     */
    private static final String EXTRA_ERROR_CODE = "ERROR_CODE";
    /**
     * Filled once in onCreate before the adapter is attached, so no change notification is needed;
     * entries come in bit order from bit 0 to bit 31.
     */
    private List<String> faultCodes = new ArrayList<>();
    private RecyclerView recyclerView;
    private IPlatformPlugin platformPlugin;

    private String deviceId;

    /**
     * Builds a fixed 32-character string with the most significant bit first, so character 31 - i
     * holds bit i. Negative codes work too, because 1 << 31 tests the sign bit. Example: 5 gives
     * 29 zeros followed by "101".
     */
    public static String toBinaryString(int decimal) {
        char[] binaryChars = new char[32];

        for (int i = 31; i >= 0; i--) {
            int mask = 1 << i;
            binaryChars[31 - i] = ((decimal & mask) == 0) ? '0' : '1';
        }

        return new String(binaryChars);
    }

    /**
     * Launches the fault screen; deviceId selects the plugin and errorCode is the bit field to
     * decode.
     */
    public static void start(Context context, String deviceId, int errorCode) {
        Intent starter = new Intent(context, FaultActivity.class);
        starter.putExtra("deviceId", deviceId);
        starter.putExtra(EXTRA_ERROR_CODE, errorCode);
        context.startActivity(starter);
    }

    private void openFaultHelpPage() {
        // When the plugin is missing, of another type, or has no config model, the click does
        // nothing.
        if (platformPlugin instanceof PowerStationPlugin && ((PowerStationPlugin) platformPlugin).getConfigModel() != null) {
            WebViewActivity.start(this, ((PowerStationPlugin) platformPlugin).getConfigModel().h5FaultHelpPage, getString(R.string.ps_fault_title));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.ps_fault_title));
        setContentView(R.layout.ps_activity_fault);
        recyclerView = findViewById(R.id.rv_fault);
        findViewById(R.id.tv_check_fault_book).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFaultHelpPage();
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        int errorCode = getIntent().getIntExtra(EXTRA_ERROR_CODE, 0);

        deviceId = getIntent().getStringExtra("deviceId");
        // platformPlugin may be null here; the plugin-name check below tests for that before
        // calling getPlugin.
        platformPlugin = DeviceUtils.getPluginByDeviceId(this, deviceId);
        if (errorCode != 0) {
            String stateString = toBinaryString(errorCode);
            // i indexes the string, so the bit is 31 - i and the loop walks from bit 0 upward;
            // length is always 32. For the low half the number is 32 - i, that is bit + 1, or 48 -
            // i, that is bit + 17, for the MaiPowerStation1001 plugin with ps_fault_code_e.
            // Example: errorCode 5 sets bits 0 and 2, which gives ps_fault_code_a entries numbered
            // 1 and 3.
            for (int i = stateString.length() - 1; i >= 0; i--) {
                int length = stateString.length();
                if (i >= 16 && stateString.charAt(i) == '1') {
                    // Bits 0-15
                    if (platformPlugin != null && platformPlugin.getPlugin().equals("MaiPowerStation1001")) {
                        faultCodes.add(String.format(getString(R.string.ps_fault_code_e), length - i + 16));
                    } else {
                        faultCodes.add(String.format(getString(R.string.ps_fault_code_a), length - i));
                    }
                }
                // The high half uses 16 - i, that is bit - 15, so bit 16 becomes 1 and bit 31
                // becomes 16, always with ps_fault_code_e.
                if (i < 16 && stateString.charAt(i) == '1') {
                    // Bits 16-31
                    faultCodes.add(String.format(getString(R.string.ps_fault_code_e), 16 - i));
                }
            }
        }
        FaultAdapter adapter = new FaultAdapter();
        recyclerView.setAdapter(adapter);
    }

    /**
     * The row count is the size of faultCodes, and each row shows the string at its own position.
     */
    class FaultAdapter extends RecyclerView.Adapter<FaultViewHolder> {
        @NonNull
        @Override
        public FaultViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // attachToRoot is false because the RecyclerView attaches the row itself.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ps_item_fault, parent, false);
            return new FaultViewHolder(view);
        }

        @Override
        public void onBindViewHolder(FaultViewHolder holder, int position) {
            holder.bind(faultCodes.get(position));
        }

        @Override
        public int getItemCount() {
            return faultCodes.size();
        }
    }

    public class FaultViewHolder extends RecyclerView.ViewHolder {
        TextView codeText;

        public FaultViewHolder(View itemView) {
            super(itemView);
            codeText = (TextView) itemView.findViewById(R.id.tv_fault_code);
        }

        public void bind(String value) {
            codeText.setText(value);
        }
    }
}
