/*
 * Shows a tire-pressure device's settings as a RecyclerView list whose rows are driven by a list
 * of type codes. On create, three fixed rows are added and the device is queried over BLE for
 * three optional settings in turn; each query that returns a non-negative value appends its row,
 * and the list is redrawn once the chain ends. Tapping a row opens a sub-screen, a confirm dialog,
 * or a choice dialog whose pick is written to the device and shown in the row when the reply
 * matches. Five quick taps on the title-bar button reveal a reset row, and the connection is
 * dropped on back press and on destroy.
 */
package com.mibetro.tirepressure.ui.activity;

import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.midrive.base.ui.view.ActionDialog;
import com.mibetro.midrive.base.ui.view.SelectDialog;
import com.mibetro.tirepressure.R;
import com.mibetro.tirepressure.manager.BleCallbacks;
import com.mibetro.tirepressure.manager.DeviceManager;
import com.mibetro.tirepressure.model.BleNotifyResult;
import com.mibetro.tirepressure.model.DBDeviceInfo;

import app.tirepressure.device.BleCommandUtil;

import java.util.ArrayList;
import java.util.List;

public class DeviceSettingActivity extends BaseDeviceConnectActivity implements View.OnClickListener {
    private RecyclerView recyclerView;
    private SettingAdapter adapter;
    /**
     * Row type codes in display order. The adapter's count and each holder's bind and click all
     * read this list, so an append only shows after an adapter notify.
     */
    private List<Integer> items = new ArrayList<>();
    private DeviceManager deviceManager;
    private DBDeviceInfo deviceInfo;
    /**
     * Set once the tap gesture has added the reset row, so that row is added at most once per
     * activity instance.
     */
    private boolean resetTriggered;
    /**
     * Null until the gsensor query returns 0 or more. The gsensor row exists only after this is
     * set, so bind and the choice dialog can unbox it without a null check.
     */
    private Integer gsensorValue;
    /**
     * Null until the LCD query returns 0 or more; the LCD row is appended in the same callback
     * that sets it.
     */
    private Integer lcdValue;
    /**
     * Uptimes of the last five title-bar taps, oldest first. Until five taps are recorded the
     * oldest slot is 0, which passes the three-second test only while uptime is under 3000 ms.
     */
    long[] clickTimes = new long[5];

    /**
     * Rows appear in the order their codes are appended, not in numeric order: with every optional
     * setting supported the list runs 0, 1, 2, 5, 4, 6, then 3 once revealed.
     */
    private static final int TYPE_PRESSURE = 0;
    private static final int TYPE_TEMPERATURE = 1;
    private static final int TYPE_TIRE = 2;
    private static final int TYPE_RESET = 3;
    private static final int TYPE_GSENSOR = 4;
    private static final int TYPE_LCD = 5;
    private static final int TYPE_LEARN = 6;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        deviceManager = DeviceManager.getInstance(this);
        deviceInfo = deviceManager.getDeviceInfo(getPluginDeviceId());
        setContentView(R.layout.tp_activity_setting);

        setTitle(R.string.tp_setting);
        // The title-bar button gets blank text and this activity as its listener; onClick counts
        // its taps toward the hidden reset gesture.
        setTitleBarNext("  ", this);
        initList();

        // This loading state is hidden only when querySettings passes its last step.
        showLoading();
        // The fixed rows go in before querying, but nothing is drawn until refreshList runs at the
        // end of the chain.
        items.add(TYPE_PRESSURE);
        items.add(TYPE_TEMPERATURE);
        items.add(TYPE_TIRE);
        // Step 0 starts the chain; each callback calls the next step itself.
        querySettings(0);
    }

    // Queries the optional settings one after another; each supported one adds its list item
    private void querySettings(final int step) {
        // Steps 0, 1 and 2 query LCD, gsensor and learn mode. Step 3 ends the chain, hides loading
        // and draws all rows at once.
        if (step > 2) {
            hideLoading();
            refreshList();
            return;
        }
        if (step == 0) {
            sendCommand(BleCommandUtil.getLcdCommand(), new BleCallbacks.BleResponseCallback<byte[]>() {
                @Override
                public void onResponse(byte[] datas) {
                    BleNotifyResult result = new BleNotifyResult(datas);
                    // A null or negative value leaves the LCD row out; bind and the dialog label
                    // only 0 and 1.
                    if (result.getData() != null && (Integer) result.getData() >= 0) {
                        lcdValue = (Integer) result.getData();
                        items.add(TYPE_LCD);
                    }
                    // Advancing from both the response and the failure path means a failing query
                    // does not stop the later ones or leave loading on screen.
                    querySettings(step + 1);
                }

                @Override
                public void onFailure(int errno, String desc) {
                    querySettings(step + 1);
                }

                @Override
                public boolean isActive() {
                    // Reports the callback inactive once the activity's lifecycle has reached
                    // DESTROYED.
                    return getLifecycle().getCurrentState() != Lifecycle.State.DESTROYED;
                }
            });
        } else if (step == 1) {
            sendCommand(BleCommandUtil.getGsensorCommand(), new BleCallbacks.BleResponseCallback<byte[]>() {
                @Override
                public void onResponse(byte[] datas) {
                    BleNotifyResult result = new BleNotifyResult(datas);
                    // Same rule as LCD: a null or negative value keeps the gsensor row out and
                    // gsensorValue null.
                    if (result.getData() != null && (Integer) result.getData() >= 0) {
                        gsensorValue = (Integer) result.getData();
                        items.add(TYPE_GSENSOR);
                    }
                    querySettings(step + 1);
                }

                @Override
                public void onFailure(int errno, String desc) {
                    querySettings(step + 1);
                }

                @Override
                public boolean isActive() {
                    return getLifecycle().getCurrentState() != Lifecycle.State.DESTROYED;
                }
            });
        } else if (step == 2) {
            sendCommand(BleCommandUtil.getLearnModeCommand(), new BleCallbacks.BleResponseCallback<byte[]>() {
                @Override
                public void onResponse(byte[] datas) {
                    BleNotifyResult result = new BleNotifyResult(datas);
                    if (result.getData() != null && (Integer) result.getData() >= 0) {
                        // Learn mode keeps no value; only the presence of its row is recorded.
                        items.add(TYPE_LEARN);
                    }
                    querySettings(step + 1);
                }

                @Override
                public void onFailure(int errno, String desc) {
                    // Failure on the last query still moves to step 3, so loading is hidden and
                    // the list drawn.
                    querySettings(step + 1);
                }

                @Override
                public boolean isActive() {
                    return getLifecycle().getCurrentState() != Lifecycle.State.DESTROYED;
                }
            });
        }
    }

    private void initList() {
        recyclerView = findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Animates the row inserted when the reset row appears.
        recyclerView.setItemAnimator(new androidx.recyclerview.widget.DefaultItemAnimator());
        adapter = new SettingAdapter();
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onBackPressedSupport() {
        super.onBackPressedSupport();
        // Disconnects as soon as back is pressed; onDestroy also disconnects, covering exits that
        // skip this path.
        disconnect();
    }

    @Override
    public void onClick(View v) {
        // Only taps on the title-bar button count; other views using this listener are ignored.
        if (v.getId() == R.id.title_bar_next) {
            // After the reset row has been shown, further taps are not recorded.
            if (!resetTriggered) {
                System.arraycopy(clickTimes, 1, clickTimes, 0, clickTimes.length - 1);
                //实现数组的移位操作，点击一次左移一位，末尾补上当前开机时间（cpu的时间）
                clickTimes[clickTimes.length - 1] = SystemClock.uptimeMillis();
                //SystemClock.uptimeMillis()为开机时间(cpu的时间)，开机后用户无法更改，如果该数组内的数据都是在3秒内产生的点击事件，即连续点击。
                if (clickTimes[0] >= (SystemClock.uptimeMillis() - 3 * 1000)) {
                    // Example: taps at uptime 10000, 10400, 10900, 11500 and 12600 leave
                    // clickTimes[0] at 10000, which is at least 12600 − 3000 = 9600, so the row
                    // appears; a fifth tap at 13100 gives 13100 − 3000 = 10100, above 10000, and
                    // nothing happens.
                    resetTriggered = true;
                    // Appended after all other rows, so reset is always the last row.
                    items.add(TYPE_RESET);
                    // A full notify also rebinds the row that was last before, so its divider,
                    // hidden while it was last, now shows.
                    adapter.notifyDataSetChanged();
                    for (int i = 0; i < clickTimes.length; i++) {
                        clickTimes[i] = 0;
                    }
                    //清零，便于下一次判断
                }
            }
        }
    }

    private void refreshList() {
        // Called once, after all three queries, so the fixed and optional rows appear together.
        adapter.notifyDataSetChanged();
    }

    /**
     * Runs only from the reset dialog's confirm button; loading stays until the device replies or
     * the send fails.
     */
    private void resetSettings() {
        showLoading();
        sendCommand(BleCommandUtil.getResetCommand(), new BleCallbacks.BleResponseCallback<byte[]>() {
            @Override
            public void onResponse(byte[] datas) {
                hideLoading();
                // Success is judged by BleCommandUtil.isSuccessResponse on the raw reply; any
                // other reply shows the fail message.
                boolean result = BleCommandUtil.isSuccessResponse(datas);
                if (result) {
                    showSnack(getString(R.string.tp_device_setting_success));
                } else {
                    showSnack(getString(R.string.tp_device_setting_fail));
                }
            }

            @Override
            public void onFailure(int errno, String desc) {
                hideLoading();
                showSnack(getString(R.string.tp_device_setting_fail));
            }

            @Override
            public boolean isActive() {
                return getLifecycle().getCurrentState() != Lifecycle.State.DESTROYED;
            }
        });
    }

    /**
     * Uses one row layout for every type; all per-type differences are applied in
     * SettingViewHolder.bind.
     */
    public class SettingAdapter extends RecyclerView.Adapter<SettingViewHolder> {

        @Override
        public SettingViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            // The item view is inflated without attaching, as RecyclerView attaches it itself.
            return new SettingViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.tp_item_setting, viewGroup, false));
        }

        @Override
        public void onBindViewHolder(SettingViewHolder holder, int i) {
            holder.bind();
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    /**
     * Each holder is its own row click listener and, as an inner class, reads the activity's items
     * and setting values.
     */
    class SettingViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView titleView;
        TextView valueView;
        Switch switchView;
        ImageView arrowView;
        View dividerView;

        public SettingViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.title);
            valueView = itemView.findViewById(R.id.value);
            switchView = itemView.findViewById(R.id.switch_btn);
            arrowView = itemView.findViewById(R.id.list_arrow);
            dividerView = itemView.findViewById(R.id.divide);
            itemView.setOnClickListener(this);
        }

        public void bind() {
            // The adapter position maps straight to a type code in items, so list order and row
            // order always match.
            int type = items.get(getAdapterPosition());
            switch (type) {
                case TYPE_PRESSURE:
                    valueView.setVisibility(View.GONE);
                    switchView.setVisibility(View.GONE);
                    arrowView.setVisibility(View.VISIBLE);
                    titleView.setText(R.string.tp_device_setting_pressure);
                    break;
                case TYPE_TEMPERATURE:
                    valueView.setVisibility(View.GONE);
                    switchView.setVisibility(View.GONE);
                    arrowView.setVisibility(View.VISIBLE);
                    titleView.setText(R.string.tp_device_setting_temperature);
                    break;
                case TYPE_TIRE:
                    valueView.setVisibility(View.GONE);
                    switchView.setVisibility(View.GONE);
                    arrowView.setVisibility(View.VISIBLE);
                    titleView.setText(R.string.tp_device_setting_tire);
                    break;
                case TYPE_RESET:
                    valueView.setVisibility(View.GONE);
                    switchView.setVisibility(View.GONE);
                    arrowView.setVisibility(View.VISIBLE);
                    titleView.setText(R.string.tp_device_setting_reset);
                    break;
                case TYPE_LEARN:
                    valueView.setVisibility(View.GONE);
                    switchView.setVisibility(View.GONE);
                    arrowView.setVisibility(View.VISIBLE);
                    titleView.setText(R.string.tp_device_setting_learn_mode);
                    break;
                case TYPE_GSENSOR:
                    valueView.setVisibility(View.VISIBLE);
                    switchView.setVisibility(View.GONE);
                    arrowView.setVisibility(View.VISIBLE);
                    titleView.setText(R.string.tp_device_setting_gsener);
                    // Integer compared with int unboxes gsensorValue, which is set whenever this
                    // row exists. Values other than 0 and 1 set no text, so the view keeps
                    // whatever it showed before.
                    if (gsensorValue == 1) {
                        valueView.setText(R.string.tp_device_setting_gsener_value2);
                    } else if (gsensorValue == 0) {
                        valueView.setText(R.string.tp_device_setting_gsener_value1);
                    }
                    break;
                case TYPE_LCD:
                    valueView.setVisibility(View.VISIBLE);
                    switchView.setVisibility(View.GONE);
                    arrowView.setVisibility(View.VISIBLE);
                    titleView.setText(R.string.tp_device_setting_lcd);
                    // Same mapping as gsensor: 1 shows value2 and 0 shows value1.
                    if (lcdValue == 1) {
                        valueView.setText(R.string.tp_device_setting_lcd_value2);
                    } else if (lcdValue == 0) {
                        valueView.setText(R.string.tp_device_setting_lcd_value1);
                    }
                    break;
            }
            // Hides the divider only on the last row; with four rows, position 3 is at least 4 − 1
            // = 3, so it gets none.
            dividerView.setVisibility(getAdapterPosition() >= items.size() - 1 ? View.GONE : View.VISIBLE);
        }

        @Override
        public void onClick(View v) {
            // Reads the field items; further down this switch a local list of the same name
            // shadows it.
            int type = items.get(getAdapterPosition());
            switch (type) {
                case TYPE_PRESSURE:
                    startActivity(newIntentForDevice(DevicePressureSettingActivity.class));
                    break;
                case TYPE_TEMPERATURE:
                    startActivity(newIntentForDevice(DeviceTireTemperatureSettingActivity.class));
                    break;
                case TYPE_LEARN:
                    startActivity(newIntentForDevice(DeviceTireLearnActivity.class));
                    break;
                case TYPE_TIRE:
                    startActivity(newIntentForDevice(DeviceTireActivity.class));
                    break;
                case TYPE_RESET:
                    // Reset is sent only after confirm; the cancel button has no listener and just
                    // closes the dialog.
                    ActionDialog dialog = new ActionDialog(DeviceSettingActivity.this);
                    dialog.setMessage(getString(R.string.tp_device_setting_reset_alert));
                    dialog.setLeftButton(getString(R.string.cancel), null);
                    dialog.setRightButton(getString(R.string.confirm), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            resetSettings();
                        }
                    });
                    dialog.show();
                    break;
                case TYPE_GSENSOR:
                    SelectDialog selectDialog = new SelectDialog(DeviceSettingActivity.this);
                    selectDialog.setTitle(getString(R.string.tp_device_setting_gsener));
                    // From here to the end of the switch, items names these dialog labels, not the
                    // activity's row list.
                    List<String> items = new ArrayList<>();
                    List<String> subItems = new ArrayList<>();
                    items.add(getString(R.string.tp_device_setting_gsener_value1));
                    items.add(getString(R.string.tp_device_setting_gsener_value2));
                    subItems.add(getString(R.string.tp_device_setting_gsener_value1_detail));
                    subItems.add(getString(R.string.tp_device_setting_gsener_value2_detail));
                    selectDialog.setMultiStyle(true);
                    // Option index equals the device value, 0 for value1 and 1 for value2,
                    // matching bind, so passing gsensorValue preselects the current setting.
                    selectDialog.setSubItemsAndSelection(items, subItems, gsensorValue);
                    selectDialog.setOnSingleSelectListener(new SelectDialog.OnSingleSelectListener() {
                        @Override
                        public void onItemSelected(int which) {
                            // Picking the option already set sends nothing.
                            if (gsensorValue != which) {
                                setGsensor(which);
                            }
                        }
                    });
                    selectDialog.show();
                    break;
                case TYPE_LCD:
                    SelectDialog lcdDialog = new SelectDialog(DeviceSettingActivity.this);
                    lcdDialog.setTitle(getString(R.string.tp_device_setting_lcd));
                    List<String> items2 = new ArrayList<>();
                    List<String> subItems2 = new ArrayList<>();
                    items2.add(getString(R.string.tp_device_setting_lcd_value1));
                    items2.add(getString(R.string.tp_device_setting_lcd_value2));
                    subItems2.add(getString(R.string.tp_device_setting_lcd_value1_detail));
                    subItems2.add(getString(R.string.tp_device_setting_lcd_value2_detail));
                    lcdDialog.setMultiStyle(true);
                    // LCD options follow the same index-equals-value order, so lcdValue preselects
                    // the current choice.
                    lcdDialog.setSubItemsAndSelection(items2, subItems2, lcdValue);
                    lcdDialog.setOnSingleSelectListener(new SelectDialog.OnSingleSelectListener() {
                        @Override
                        public void onItemSelected(int which) {
                            // Sends a command only when the pick differs from the stored LCD
                            // value.
                            if (lcdValue != which) {
                                setLcd(which);
                            }
                        }
                    });
                    lcdDialog.show();
                    break;
            }
        }
    }

    /**
     * Writes the chosen gsensor mode and updates the row from the device's reply, not from the
     * requested value.
     */
    private void setGsensor(int gsensor) {
        showLoading();
        sendCommand(BleCommandUtil.setGsensorCommand(gsensor),
                new BleCallbacks.BleResponseCallback<byte[]>() {
                    @Override
                    public void onResponse(byte[] datas) {
                        hideLoading();
                        BleNotifyResult result = new BleNotifyResult(datas);
                        // Only a reply whose getCmd() is 0x13 updates state; any other reply hides
                        // loading with no message and keeps the old value.
                        if (result.getCmd() == 0x13) {
                            showSnack(getString(R.string.modify_success));
                            // The stored value comes from the reply's data, so the row shows what
                            // the device reports back.
                            gsensorValue = (Integer) result.getData();
                            // indexOf finds the gsensor row's position, which depends on which
                            // optional rows were added before it.
                            adapter.notifyItemChanged(items.indexOf(TYPE_GSENSOR));
                        }
                    }

                    @Override
                    public void onFailure(int errno, String desc) {
                        hideLoading();
                        showSnack(getString(R.string.modify_fail));
                    }

                    @Override
                    public boolean isActive() {
                        return getLifecycle().getCurrentState() != Lifecycle.State.DESTROYED;
                    }
                });
    }

    /**
     * Same flow as setGsensor for the LCD setting; the parameter named gsensor carries the LCD
     * choice, and only a reply with getCmd() 0x15 is accepted.
     */
    private void setLcd(int gsensor) {
        showLoading();
        sendCommand(BleCommandUtil.setLcdCommand(gsensor),
                new BleCallbacks.BleResponseCallback<byte[]>() {
                    @Override
                    public void onResponse(byte[] datas) {
                        hideLoading();
                        BleNotifyResult result = new BleNotifyResult(datas);
                        if (result.getCmd() == 0x15) {
                            showSnack(getString(R.string.modify_success));
                            // The LCD row shows the value the device returned, then only that row
                            // is rebound.
                            lcdValue = (Integer) result.getData();
                            adapter.notifyItemChanged(items.indexOf(TYPE_LCD));
                        }
                    }

                    @Override
                    public void onFailure(int errno, String desc) {
                        hideLoading();
                        showSnack(getString(R.string.modify_fail));
                    }

                    @Override
                    public boolean isActive() {
                        return getLifecycle().getCurrentState() != Lifecycle.State.DESTROYED;
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disconnects on every destroy, including ones after a back press that already
        // disconnected.
        disconnect();
    }
}
