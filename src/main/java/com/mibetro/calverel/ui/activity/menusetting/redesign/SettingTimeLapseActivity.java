/*
 * Shows the time-lapse choices as a selectable list and sends the chosen one to the device through
 * a presenter picked by the connection type. Display names and sent values come from two parallel
 * string arrays, and the highlighted row is found by matching the menu's current lapserec_on value
 * against the values array. A tap either closes the screen when the row is already selected, sends
 * the value at once, or, for OPTION_36 with a non-zero value, first observes a yes/no result and
 * asks the user through a dialog. Presenter callbacks then update the menu, refresh the list,
 * store the menu as JSON for the caller and finish the screen.
 */
package com.mibetro.calverel.ui.activity.menusetting.redesign;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.mibetro.calverel.R;
import com.mibetro.calverel.ble.BleDeviceManager;
import com.mibetro.calverel.constants.CalveRelConstants;
import com.mibetro.calverel.manager.DeviceDatabase;
import com.mibetro.calverel.ui.activity.menusetting.base.BleSettingActivity;
import com.mibetro.calverel.ui.activity.menusetting.present.TimeLapsePresenter;
import com.mibetro.calverel.ui.activity.menusetting.present.TimeLapsePresenter2;
import com.mibetro.calverel.utils.AlertDialogs;
import com.mibetro.calverel.utils.CalveRelUtils;
import com.mibetro.midrive.base.ui.view.ActionDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import contract.TimeLapsePresenterApi;
import functions.ThrowingRunnable;

public class SettingTimeLapseActivity extends BleSettingActivity {

    /**
     * Parallel to values: the label at index i is shown for the value at index i, so both arrays
     * must keep the same order, and values must be at least as long as names.
     */
    private String[] names;
    private String[] values;
    /**
     * Row index of the option now in effect; bindView compares each row against it, and the
     * success callbacks move it after a change.
     */
    private int selectedIndex;
    /**
     * Starts empty and is replaced in initData by a fixed-size list backed by names; getItemCount
     * reads it only when the list is laid out, so the adapter built in initViews still shows the
     * filled list.
     */
    private List<String> optionNames = new ArrayList<>();
    private SettingTimeLapseActivity.TimeLapseAdapter adapter;
    /**
     * Assigned in onCreate before initViews; row backgrounds and the dialogs load resources
     * through it.
     */
    private Context context ;

    /**
     * Request code passed to startActivityForResult; the calling activity receives the menu result
     * under this code.
     */
    private static final int requestCode = 0x01;
    private RecyclerView recyclerView;
    /**
     * Assigned in initData according to conType: TimeLapsePresenter for OPTION_36, and
     * TimeLapsePresenter2 built around the Bluetooth device for deviceId for OPTION_37.
     */
    TimeLapsePresenterApi presenter;

    /**
     * Opens the screen for a result, passing the serialized menu, the connection type under
     * con_type and the device id as extras.
     */
    public static void start(Activity context, String deviceId, String menu,int contype) {
        Intent intent = new Intent(context, SettingTimeLapseActivity.class);
        intent.putExtra("menu", menu);
        intent.putExtra("con_type",contype);
        intent.putExtra("deviceId", deviceId);
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_setting_common);
        setTitle(R.string.dc_time_lapse_title);
        context = this;
        // Views are set up before the data is loaded; this works because rows are bound only on
        // the first layout pass after onCreate returns, by which time initData has filled names,
        // values and selectedIndex.
        initViews();
        initData();

    }

    private void initData() {
        names = getResources().getStringArray(R.array.time_lapse_names);
        values = getResources().getStringArray(R.array.hisi_time_lapse_valuse);
        selectedIndex = CalveRelUtils.indexOfString(values, hisiMenu.getLapserec_on());
        optionNames = Arrays.asList(names);
        if(conType == CalveRelConstants.OPTION_36) {
            presenter = new TimeLapsePresenter(this);
        }
        if(conType == CalveRelConstants.OPTION_37) {
            // The device object comes from BleDeviceManager for deviceId, using the record stored
            // in DeviceDatabase for the same id.
            presenter = new TimeLapsePresenter2(this, BleDeviceManager.getInstance().getOrCreateDevice(deviceId, DeviceDatabase.getInstance(this).getDevice(deviceId)));
        }
    }

    private void initViews() {
        ((ImageView) findViewById(R.id.setting_top_iv)).setImageResource(R.mipmap.dc_ic_time_lapse);
        ((TextView) findViewById(R.id.setting_top_tv)).setText(R.string.dc_setting_time_lapse_explain);
        ((TextView) findViewById(R.id.setting_desc)).setText(R.string.dc_setting_time_lapse_explain2);

        recyclerView = findViewById(R.id.recycleView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        RecyclerView.ItemAnimator itemAnimator = new DefaultItemAnimator();
        recyclerView.setItemAnimator(itemAnimator);

        adapter = new TimeLapseAdapter();
        recyclerView.setAdapter(adapter);
    }


    /**
     * Serializes the whole current menu with fastjson under "menu" and marks RESULT_OK; it does
     * not finish, so each caller closes the screen afterwards.
     */
    private void returnMenuResult() {
        Intent intent = new Intent();
        intent.putExtra("menu", JSON.toJSONString(hisiMenu));
        setResult(Activity.RESULT_OK, intent);
    }

    /**
     * Each row shows one name; the row at selectedIndex gets a visible check icon, accent text
     * color and the selected background.
     */
    public class TimeLapseAdapter extends RecyclerView.Adapter<TimeLapseAdapter.TimeLapseViewHolder> {

        @Override
        public TimeLapseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new TimeLapseViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.dc_item_setting2, parent, false));
        }

        @Override
        public void onBindViewHolder(TimeLapseViewHolder holder, int position) {
            holder.bindView(position);
        }

        @Override
        public int getItemCount() {
            return optionNames == null ? 0 : optionNames.size();
        }

        public class TimeLapseViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            TextView nameView;
            ImageView selectedView;
            /**
             * Adapter position recorded at bind time so the click handler can index values
             * directly.
             */
            int position;

            public TimeLapseViewHolder(View itemView) {
                super(itemView);
                nameView = itemView.findViewById(R.id.name);
                selectedView = itemView.findViewById(R.id.selected_iv);
                itemView.setOnClickListener(this);
            }

            public void bindView(int position) {
                this.position = position;
                String name = optionNames.get(position);
                nameView.setText(name);

                // Both branches set every view property, because holders are recycled and would
                // otherwise keep another row's highlight.
                if (selectedIndex == position) {
                    selectedView.setVisibility(View.VISIBLE);
                    nameView.setTextColor(getResources().getColor(R.color.colorAccent));
                    itemView.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_setting_item_selected));
                } else {
                    selectedView.setVisibility(View.INVISIBLE);
                    nameView.setTextColor(getResources().getColor(R.color.textColorTertiary));
                    itemView.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_setting_item_unselected));
                }
            }

            @Override
            public void onClick(View v) {
                // Tapping the option already in effect sends nothing; it reports success and
                // closes.
                if (selectedIndex == position) {
                    showSnack(getString(R.string.modify_success));
                    CalveRelUtils.finishActivity(SettingTimeLapseActivity.this);
                    return;
                }

                final String value = values[position];
                checkConnection();

                if(conType == CalveRelConstants.OPTION_36) {
                    // For OPTION_36 the zero value is sent straight away; any other value first
                    // subscribes to observeTimeLapse and waits for its Boolean before anything is
                    // sent, with the subscription handed to addDisposable.
                    if (CalveRelConstants.STRING_ZERO.equals(value)) {
                        presenter.setTimeLapse(value);
                    } else {
                        addDisposable(presenter.observeTimeLapse().subscribe(b -> onOptionConfirmed(value, b), throwable -> onOptionError(throwable)));
                    }
                }

                else if(conType == CalveRelConstants.OPTION_37) {
                    presenter.setTimeLapse(value);
                }

            }

            /**
             * True shows the wire-open dialog, whose first action ends the screen and whose second
             * sends the value; false shows the not-connected notice and sends nothing. The first
             * line names the activity explicitly because inside this holder the bare name
             * dismissProgressDialog resolves to the holder's own method, which finishes the
             * activity instead.
             */
            private void onOptionConfirmed(String value, Boolean b) throws Exception{
                SettingTimeLapseActivity.this.dismissProgressDialog();
                if (b) {
                    AlertDialogs
                            .showWireOpenDialog(context,
                                    () -> dismissProgressDialog(),
                                    () -> sendOption(value));
                } else {
                    AlertDialogs.showTimelapseNotConnected(context);
                }
            }

            /**
             * Checks the connection again at the moment the user confirms, then sends the value.
             */
            private void sendOption(String value) throws Exception {
                checkConnection();
                presenter.setTimeLapse(value);
            }

            /**
             * Hides the activity's method of the same name inside this holder; calling it here
             * finishes the activity.
             */
            private void dismissProgressDialog() throws Exception {
                CalveRelUtils.finishActivity(SettingTimeLapseActivity.this);
            }

            /**
             * An error from observeTimeLapse closes the screen and shows the failure message;
             * nothing is sent.
             */
            private void onOptionError(Throwable throwable) throws Exception {
                dismissProgressDialog();
                showSnack(getString(R.string.modify_fail));
            }
        }
    }

    /**
     * Lets a ThrowingRunnable serve as a click action: any Exception it throws is caught and its
     * stack trace printed instead of leaving the listener.
     */
    private static void runSafely(ThrowingRunnable action, View v) {
        try {
            action.run();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Presenter callback. On success it stores the value in the menu, moves the highlight to that
     * row, refreshes the list and records the result; on failure it only shows the failure
     * message. The screen finishes in both cases.
     */
    public void onLapseSet(Boolean success,String value) {
        dismissProgressDialog();
        if (success) {
            hisiMenu.setLapserec_on(value);
            selectedIndex = CalveRelUtils.indexOfString(values, value);
            adapter.notifyDataSetChanged();
            returnMenuResult();
        } else {
            showSnack(getString(R.string.modify_fail));
        }
        CalveRelUtils.finishActivity(this);
    }

    /**
     * Same flow as onLapseSet, plus a success message when the change succeeds.
     */
    public void onLapseSetWithToast(Boolean success,String value) {
        dismissProgressDialog();
        if (success) {
            hisiMenu.setLapserec_on(value);
            selectedIndex = CalveRelUtils.indexOfString(values, value);
            adapter.notifyDataSetChanged();
            showSnack(getString(R.string.modify_success));
            returnMenuResult();
        } else {
            showSnack(getString(R.string.modify_fail));
        }
        CalveRelUtils.finishActivity(this);
    }


    /**
     * Unlike the two callbacks above, leaves the screen open so another option can be picked.
     */
    public void onSetFailed() {
        dismissProgressDialog();
        showSnack(getString(R.string.modify_fail));
    }

    /**
     * With a wire, the alert's button applies the value "1"; without one, a notice with a single
     * button is shown and nothing is sent.
     */
    public void checkWireAndRun(boolean hasWire) {
        if (hasWire) {
            showWireOpenAlert(()->applyDefaultSetting());
        } else {
            showWireNotConnectedAlert();
        }

    }

    public void showWireNotConnectedAlert(){
        ActionDialog dialog = new ActionDialog(context);
        dialog.setMessage(context.getString(R.string.dc_parking_wire_not_connect_timelapse_alert));
        dialog.setSingleButton(context.getString(R.string.know), null);
        dialog.show();
    }

    /**
     * The button runs the action through runSafely, since a ThrowingRunnable may throw checked
     * exceptions that a click listener cannot.
     */
    public void showWireOpenAlert(ThrowingRunnable r){
        ActionDialog dialog = new ActionDialog(context);
        dialog.setMessage(context.getString(R.string.dc_parking_wire_open_alert));
        dialog.setSingleButton(context.getString(R.string.know),v->runSafely(r,v));
        dialog.show();
    }

    /**
     * Sends the literal value "1" regardless of which row was tapped, after checking the
     * connection.
     */
    private void applyDefaultSetting() throws Exception {
        checkConnection();
        presenter.setTimeLapse("1");
    }
}
