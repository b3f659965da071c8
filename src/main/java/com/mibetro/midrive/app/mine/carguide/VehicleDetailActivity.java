/*
 * Shows and edits one account car, loaded from the local database by its id, in a single
 * RecyclerView: four editable fields first, then the devices bound to that car. Every row lives in
 * the items list, which the adapter reads directly: rows 0 to 3 are always the editable fields,
 * followed by a spacer, a label with an add button, and either device rows sorted by bind time or
 * one placeholder row. A field edit opens a dialog and sends the change to the server, and only on
 * success writes it to the cached car record and refreshes that field's fixed row. Binding,
 * unbinding and changing a device's ability go through other screens or the device's plugin, the
 * list is patched in place from their results, and several of these changes post an auto_refresh
 * event on LiveDataBus.
 */
package com.mibetro.midrive.app.mine.carguide;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.mibetro.midrive.app.BaseActivity;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.model.AccountDeviceDataPage;
import com.mibetro.midrive.app.model.DBCarserviceAccountcar;
import com.mibetro.midrive.app.service.DbService;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.bus.LiveDataBus;
import com.mibetro.midrive.base.model.DeviceType;
import com.mibetro.midrive.base.service.IPlatformPlugin;
import com.mibetro.midrive.base.service.PlatformDevice;
import com.mibetro.midrive.base.ui.view.ActionDialog;
import com.mibetro.midrive.base.ui.view.CarPlateEditDialog;
import com.mibetro.midrive.base.ui.view.FieldDateDialog;
import com.mibetro.midrive.base.ui.view.InputDialog;
import com.mibetro.midrive.base.ui.view.SwipeLayout;
import com.mibetro.midrive.base.ui.view.SwipeTouchHandler;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import callback.ResultCallback;
import functions.BiCallback;
import app.service.car.AccountDeviceService;
import app.service.car.UpdateAccountCarService;

public class VehicleDetailActivity extends BaseActivity {

    /**
     * Key for the car id, read both from the launching intent and from saved instance state.
     */
    public static final String EXTRA_CAR_ID = "carId";

    private static final int KIND_CAR_NAME = 0;
    private static final int KIND_MILEAGE = 1;
    private static final int KIND_DATE = 2;

    // --------- VIEW TYPES ---------
    /**
     * ListItem.value 为Integer,含义为{@link #FIELD_SERIES} {@link #FIELD_PLATE} {@link #FIELD_MILE} {@link #FIELD_BUY_TIME}
     */
    public static final int TYPE_EDIT = 0;
    /**
     * Blank spacer row placed between the field rows and the device label.
     */
    public static final int TYPE_EMPTY = 1;
    /**
     * ListItem.label 为String
     */
    public static final int TYPE_LABEL = 2;
    /**
     * ListItem.value 为PlatformDevice
     */
    public static final int TYPE_DEVICE = 3;
    /**
     * Single placeholder row shown in place of device rows when the car has none.
     */
    public static final int TYPE_DEVICE_EMPTY = 4;
    /**
     * Field ids stored as ListItem.value of TYPE_EDIT rows; they match the row positions 0 to 3
     * that the update callbacks refresh.
     */
    public static final int FIELD_SERIES = 0;
    public static final int FIELD_PLATE = 1;
    public static final int FIELD_MILE = 2;
    public static final int FIELD_BUY_TIME = 3;
    public static final int FIELD_COUNT = 4;

    /**
     * Plugins keyed by name, used to find the plugin that owns a device when it is unbound.
     */
    private Map<String, IPlatformPlugin> pluginsByName;
    /**
     * Reverse index from each supported DeviceType to its plugin, filled in onCreate and used to
     * turn server JSON into devices.
     */
    private Map<DeviceType, IPlatformPlugin> pluginsByType = new HashMap<>();
    private long carId;
    private RecyclerView recyclerView;

    // --------- CLASS ---------
    public static class ListItem {
        /**
         * Chooses the layout in ItemAdapter and the branch taken in bindItem and onClick.
         */
        public int type;
        public String label;
        public Object value;

        public ListItem(int type, String label, Object value) {
            this.type = type;
            this.label = label;
            this.value = value;
        }
    }

    /**
     * Backing list shared by the adapter and every list edit in this activity; it is changed in
     * place and followed by the matching notify call.
     */
    private List<ListItem> items = new ArrayList<>();
    private ItemAdapter adapter;
    /**
     * Holds the car name last shown or saved; it is written by bindItem and saveCarName.
     */
    private String pendingCarName;
    private DbService carService;
    private SwipeTouchHandler swipeManager;
    /**
     * Cached database record for the car; update callbacks change it and save it back, and
     * bindItem reads field values from it.
     */
    private DBCarserviceAccountcar car;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vehicle_detail);
        setTitle(R.string.usercenter_car_detail);
        // A plugin that lists a DeviceType already claimed by an earlier plugin replaces it in
        // pluginsByType, so the last one iterated wins.
        pluginsByName = BaseApplication.fromContext(this).getPlatformPlugins();
        for (IPlatformPlugin plugin : pluginsByName.values()) {
            for (DeviceType dt : plugin.supportList()) {
                pluginsByType.put(dt, plugin);
            }
        }
        carService = DbService.getInstance(this);
        // Restored state takes priority over the intent; a missing id on either path becomes 0.
        if (savedInstanceState != null) {
            carId = savedInstanceState.getLong(EXTRA_CAR_ID, 0l);
        } else {
            carId = getIntent().getLongExtra(EXTRA_CAR_ID, 0l);
        }
        // The handler is registered with the activity so swipe gestures reach device rows, which
        // attach their SwipeLayout to it in bindItem.
        swipeManager = new SwipeTouchHandler();
        addSwipeTouchHandler(swipeManager);
        car = carService.getCarserviceAccountcar(carId);
        // The four field rows are added before the adapter exists so positions 0 to 3 are fixed
        // for the activity's lifetime.
        items.add(new ListItem(TYPE_EDIT, getString(R.string.vehicle_series), FIELD_SERIES));
        items.add(new ListItem(TYPE_EDIT, getString(R.string.vehicle_plate), FIELD_PLATE));
        items.add(new ListItem(TYPE_EDIT, getString(R.string.vehicle_mile), FIELD_MILE));
        items.add(new ListItem(TYPE_EDIT, getString(R.string.vehicle_buy_time), FIELD_BUY_TIME));
        initRecyclerView();
        loadDevices();
    }

    @Override
    protected void onResume() {
        // Closes any device row left swiped open, for example after returning from another screen.
        swipeManager.closeOpenLayout();
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong(EXTRA_CAR_ID, carId);
    }

    /**
     * Fetches the devices bound to carId and rebuilds everything after the four field rows once
     * the server answers.
     */
    private void loadDevices() {
        new AccountDeviceService(this, new ResultCallback<AccountDeviceDataPage>() {
            @Override
            public void onFailure(int errorCode, String msg) {
                hideLoading();
                showSnack(msg);
            }

            @Override
            public void onResponse(AccountDeviceDataPage result) {
                hideLoading();
                // Keeps only the four field rows; adds made through this sub-list view also go
                // into the backing list behind it.
                items = items.subList(0, 4);
                items.add(new ListItem(TYPE_EMPTY, null, null));
                items.add(new ListItem(TYPE_LABEL, getString(R.string.vehicle_ablity_category), null));
                List<ListItem> devices = new ArrayList<>();
                if (result != null) {
                    List<JSONObject> cardevices = result.getCardeviceserviceCardeviceList();
                    List<JSONObject> reservedevices = result.getOfflinedeviceserviceDeviceList();
                    if (cardevices != null) {
                        for (JSONObject d : cardevices) {
                            // Devices from both lists become TYPE_DEVICE rows; a JSON type with no
                            // matching plugin yields an unknown-device placeholder.
                            devices.add(new ListItem(TYPE_DEVICE, null, toPlatformDevice(d)));
                        }
                    }
                    if (reservedevices != null) {
                        for (JSONObject d : reservedevices) {
                            devices.add(new ListItem(TYPE_DEVICE, null, toPlatformDevice(d)));
                        }
                    }
                    // Orders devices by ascending bind time, with null bind times first; for
                    // example times 300 and 100 give a difference of 200, so the first sorts after
                    // the second.
                    Collections.sort(devices, new Comparator<ListItem>() {
                        @Override
                        public int compare(ListItem o1, ListItem o2) {
                            Long t1 = ((PlatformDevice) o1.value).getBindTime();
                            Long t2 = ((PlatformDevice) o2.value).getBindTime();
                            if (t1 == null) {
                                return t2 == null ? 0 : -1;
                            }
                            if (t2 == null) {
                                return 1;
                            }
                            long res = t1 - t2;
                            // The long difference is clamped into int range so the sign survives:
                            // 5000000000 minus 0 would wrap if cast, so Integer.MAX_VALUE is
                            // returned instead.
                            if (res < Integer.MIN_VALUE) {
                                return Integer.MIN_VALUE;
                            } else if (res > Integer.MAX_VALUE) {
                                return Integer.MAX_VALUE;
                            } else {
                                return (int) res;
                            }
                        }
                    });
                }
                // Exactly one of the device rows or the empty placeholder follows the label.
                if (devices.size() > 0) {
                    items.addAll(devices);
                } else {
                    items.add(new ListItem(TYPE_DEVICE_EMPTY, null, null));
                }
                // Announces every row from position 4 onward as inserted, matching the spacer,
                // label and device rows just added.
                adapter.notifyItemRangeInserted(4, items.size() - 4);
            }
        }).getDevicesByAccountCar(carId);
    }

    private void initRecyclerView() {
        recyclerView = (RecyclerView) findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new ItemAdapter();
        recyclerView.setAdapter(adapter);
    }

    /**
     * Unbinds the device at list position pos through its owning plugin; unknown placeholder
     * devices are left alone because they have no plugin.
     */
    private void unbindDeviceAt(final int pos) {
        final PlatformDevice device = (PlatformDevice) items.get(pos).value;
        if (device != null && !device.getPlugin().equals("unkown")) {
            showLoading();
            pluginsByName.get(device.getPlugin()).debindDeviceAccountCar(carId, device, new BiCallback<Boolean, String>() {
                @Override
                public void onResult(Boolean success, String error) throws Exception {
                    hideLoading();
                    // On success the row is dropped; if the label is now the last row, no devices
                    // remain, so the placeholder is added in the same slot and that slot is
                    // reported as changed instead of removed.
                    if (success) {
                        items.remove(pos);
                        // Example: items hold 4 fields, spacer, label and one device (size 7);
                        // removing position 6 leaves the label last, the placeholder makes the
                        // size 7 again and position 6 is refreshed.
                        if (items.get(items.size() - 1).type == TYPE_LABEL) {
                            items.add(new ListItem(TYPE_DEVICE_EMPTY, null, null));
                            adapter.notifyItemChanged(items.size() - 1);
                        } else {
                            adapter.notifyItemRemoved(pos);
                        }
                        // Releases the swipe layout that was open for the removed row.
                        swipeManager.detachLayout();
                        showSnack(getString(R.string.debind_success));
                        LiveDataBus.getInstance().with("auto_refresh", String.class).postValue("auto_refresh");
                    } else {
                        showSnack(error);
                    }
                }
            });
        }
    }

    /**
     * Single holder type for all five row kinds; views that a layout lacks are simply left unused
     * by the matching bindItem branch.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView nameView;
        private TextView valueView;
        private View contentView;
        private View dividerView;
        private View addView;
        private ImageView notifyMarkView;
        private ImageView arrowView;
        private SwipeLayout swipeLayout;
        private TextView actionView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            swipeLayout = (SwipeLayout)itemView.findViewById(R.id.swipe);
            nameView = (TextView) itemView.findViewById(R.id.name);
            valueView = (TextView) itemView.findViewById(R.id.value);
            contentView = itemView.findViewById(R.id.content);
            dividerView = itemView.findViewById(R.id.divider);
            addView = itemView.findViewById(R.id.add);
            notifyMarkView = (ImageView) itemView.findViewById(R.id.notify_mark);
            arrowView = (ImageView) itemView.findViewById(R.id.arrow_msg);
            actionView = (TextView) itemView.findViewById(R.id.action);
        }

        /**
         * Fills the row from items[position] according to its view type; edit rows read their
         * current value from the cached car record.
         */
        private void bindItem(int position) {
            switch (getItemViewType()) {
                case TYPE_EDIT:
                    itemView.setOnClickListener(this);
                    nameView.setText(items.get(position).label);
                    switch ((int) items.get(position).value) {
                        case FIELD_SERIES:
                            if (!TextUtils.isEmpty(car.getCarName())) {
                                pendingCarName = car.getCarName();
                                valueView.setText(pendingCarName);
                                dividerView.setVisibility(View.VISIBLE);
                            }
                            break;
                        case FIELD_PLATE:
                            valueView.setText(car.getCarLicenseCode());
                            dividerView.setVisibility(View.VISIBLE);
                            break;
                        case FIELD_MILE:
                            if (car.getMile() != null) {
                                // Mileage is stored as the entered number times 1000 and shown
                                // divided by 1000, so a stored 12000 displays as "12 km".
                                valueView.setText((car.getMile() / 1000) + " km");
                            } else {
                                valueView.setText("");
                            }
                            dividerView.setVisibility(View.VISIBLE);
                            break;
                        case FIELD_BUY_TIME:
                            if (car.getShoppingTime() != null) {
                                SimpleDateFormat format1 = new SimpleDateFormat(getString(R.string.date_format_yyyyMMdd));
                                valueView.setText(format1.format(new Date(car.getShoppingTime())));
                            } else {
                                valueView.setText("");
                            }
                            dividerView.setVisibility(View.VISIBLE);
                            break;
                    }
                    break;
                case TYPE_EMPTY:
                    break;
                case TYPE_LABEL:
                    nameView.setText(items.get(position).label);
                    // Only the add button of the label row is clickable; it leads to
                    // openBindDevice through onClick.
                    addView.setOnClickListener(this);
                    dividerView.setVisibility(View.VISIBLE);
                    break;
                case TYPE_DEVICE:
                    // Lets the swipe handler track this row so the unbind action can be revealed
                    // by swiping.
                    swipeManager.attachLayout(swipeLayout);
                    notifyMarkView.setVisibility(View.GONE);
                    final PlatformDevice device = ((PlatformDevice) items.get(position).value);
                    nameView.setText(device.getName());
                    // The row opens the ability screen only when the device reports a positive
                    // bind ability; otherwise the arrow is hidden and clicks are cleared.
                    if (device.getBindAblity() != null && device.getBindAblity() > 0) {
                        arrowView.setVisibility(View.VISIBLE);
                        contentView.setOnClickListener(this);
                    } else {
                        arrowView.setVisibility(View.GONE);
                        contentView.setOnClickListener(null);
                    }
                    actionView.setText(R.string.vehicle_device_debind);
                    actionView.setOnClickListener(this);
                    // Hides the divider on the first device under the label and shows it on the
                    // following ones.
                    if (items.get(position - 1).type == TYPE_LABEL) {
                        dividerView.setVisibility(View.GONE);
                    } else {
                        dividerView.setVisibility(View.VISIBLE);
                    }
                    break;
            }
        }

        private void saveCarName(String text) {
            pendingCarName = text;
            updateCarName(pendingCarName);
        }

        /**
         * Accepts only text that parses as a non-negative int; anything else, including empty
         * input, is ignored without a request.
         */
        private void saveMileage(String text) {
            int mile = -1;
            try {
                mile = Integer.parseInt(text);
            } catch (Exception e) {
                // ignore
            }
            if (mile >= 0) {
                // Multiplies as a long, so the largest six-digit input, 999999, becomes 999999000
                // without int overflow.
                long newMile = mile * 1000L;
                updateMileage(newMile);
            }
        }

        /**
         * Builds the purchase date as epoch millis from the date picked in the dialog.
         */
        private void saveShoppingDate(int y, int m, int d) {
            Calendar calendar = Calendar.getInstance();
            // Resetting to epoch zero first means the fields not set below keep their epoch-zero
            // values in the default time zone, so the result does not depend on the current time
            // of day.
            calendar.setTimeInMillis(0);
            // The dialog's month is treated as 1-based and Calendar months are 0-based, so March
            // arrives as 3 and is set as 2.
            calendar.set(y, m - 1, d);
            updateShoppingTime(calendar.getTimeInMillis());
        }

        /**
         * Routes clicks by row type; the adapter position is read at click time so it reflects
         * rows inserted or removed since binding.
         */
        @Override
        public void onClick(View v) {
            switch (getItemViewType()) {
                case TYPE_EDIT:
                    switch ((int) items.get(getAdapterPosition()).value) {
                        case FIELD_SERIES:
                            InputDialog carNameDialog = new InputDialog(VehicleDetailActivity.this);
                            carNameDialog.setTitle(getString(R.string.car_name_title));
                            carNameDialog.setHint(getString(R.string.input_car_name_hint));
                            carNameDialog.setInputType(InputType.TYPE_CLASS_TEXT);
                            carNameDialog.setMaxLength(20);
                            carNameDialog.setMaxLines(1);
                            carNameDialog.setListener(text -> saveCarName(text));
                            carNameDialog.show();
                            break;
                        case FIELD_PLATE:
                            CarPlateEditDialog carPlateEditDialog = new CarPlateEditDialog(VehicleDetailActivity.this);
                            carPlateEditDialog.setListener(licenseCode -> saveLicenseCode(licenseCode));
                            carPlateEditDialog.show();
                            break;
                        case FIELD_MILE:
                            InputDialog mileageDialog = new InputDialog(VehicleDetailActivity.this);
                            mileageDialog.setTitle(getString(R.string.vehicle_mile));
                            mileageDialog.setInputType(InputType.TYPE_CLASS_NUMBER);
                            mileageDialog.setHint(getString(R.string.input_mileage_hint));
                            // Six digits caps the mileage input at 999999 before saveMileage
                            // scales it.
                            mileageDialog.setMaxLength(6);
                            mileageDialog.setMaxLines(1);
                            mileageDialog.setListener(text -> saveMileage(text));
                            mileageDialog.show();
                            break;
                        case FIELD_BUY_TIME:
                            FieldDateDialog dateDialog = new FieldDateDialog(VehicleDetailActivity.this);
                            // The date picker always starts on today, not on the stored purchase
                            // date.
                            dateDialog.setSelectedMillis(System.currentTimeMillis());
                            dateDialog.setTitle(getString(R.string.shopping_time));
                            dateDialog.setOnFieldDateSelectedListener((y, m, d) -> saveShoppingDate(y, m, d));
                            dateDialog.show();
                            break;
                    }
                    break;
                case TYPE_EMPTY:
                    break;
                case TYPE_LABEL:
                    openBindDevice();
                    break;
                case TYPE_DEVICE:
                    final PlatformDevice device = ((PlatformDevice) items.get(getAdapterPosition()).value);
                    // Unknown placeholder devices ignore both the unbind action and row clicks.
                    if (device == null || "unkown".equals(device.getPlugin())) {
                        return;
                    }
                    // The same listener serves the unbind button and the row content, so the view
                    // id decides which one was tapped.
                    if (v.getId() == R.id.action) {
                        ActionDialog actionDialog = new ActionDialog(VehicleDetailActivity.this);
                        actionDialog.setMessage(getString(R.string.vehicle_debind_device_confirm));
                        actionDialog.setLeftButton(getString(R.string.cancel), null);
                        actionDialog.setRightButton(getString(R.string.confirm), clicked -> confirmDebind(clicked));
                        actionDialog.show();
                    } else {
                        openDeviceAbility(device);
                    }
                    break;
            }
        }

        private void saveLicenseCode(String licenseCode) {
            updateLicenseCode(licenseCode);
        }

        /**
         * Reads the position when the user confirms, not when the dialog opened.
         */
        private void confirmDebind(View v) {
            unbindDeviceAt(getAdapterPosition());
        }
    }

    /**
     * Starts the bind screen with request code 1, passing the car and the bind types already taken
     * by listed devices; its result is handled in onActivityResult.
     */
    public void openBindDevice() {
        Intent intent = new Intent(this, VehicleBindDeviceActivity.class);
        intent.putExtra("carId", carId);
        intent.putIntegerArrayListExtra("usedAblity", collectBindTypes());
        startActivityForResult(intent, 1);
    }

    /**
     * Used by openDeviceAbility to tell whether a listed device's bind type already matches the
     * given ability.
     */
    private boolean isBindTypeUsed(Integer ablity) {
        for (ListItem item : items) {
            if (item.type == TYPE_DEVICE) {
                if (((PlatformDevice) item.value).getBindType() != null && ((PlatformDevice) item.value).getBindType() == ablity) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Collects positive bind types of all device rows; zero and null are skipped, and a type held
     * by several devices appears once per device.
     */
    private ArrayList<Integer> collectBindTypes() {
        ArrayList<Integer> usedAblity = new ArrayList<>();
        for (ListItem item : items) {
            if (item.type == TYPE_DEVICE) {
                PlatformDevice d = (PlatformDevice) item.value;
                if (d.getBindType() != null && d.getBindType() > 0) {
                    usedAblity.add(d.getBindType());
                }
            }
        }
        return usedAblity;
    }

    public void openDeviceAbility(PlatformDevice device) {
        Intent intent = new Intent(this, VehicleDeviceAblityActivity.class);
        intent.putExtra("device", device);
        // A device that already has a positive bind type is passed false; otherwise the flag
        // reports whether another listed device holds a bind type matching this device's ability.
        boolean ablityUsed = device.getBindType() != null && device.getBindType() > 0 ? false : isBindTypeUsed(device.getBindAblity());
        intent.putExtra("ablityUsed", ablityUsed);
        // Request code 2 marks this result for the ability branch of onActivityResult.
        startActivityForResult(intent, 2);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A device was bound: it replaces the placeholder if there is one, else it is appended
        // after the existing device rows.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            ListItem lastItem = items.get(items.size() - 1);
            if (lastItem.type == TYPE_DEVICE_EMPTY) {
                items.remove(lastItem);
                PlatformDevice device = data.getParcelableExtra("device");
                items.add(new ListItem(TYPE_DEVICE, null, device));
                adapter.notifyItemChanged(items.size() - 1);
            } else {
                PlatformDevice device = data.getParcelableExtra("device");
                // When the new device holds a nonzero ability as its bind type, older devices with
                // the same ability lose their bind type so only the new one keeps it.
                if (device.getBindAblity() != null && device.getBindAblity() != 0 && device.getBindAblity().equals(device.getBindType())) {
                    // Walks backward from the last row and stops at the first non-device row,
                    // which is the label, so only device rows are visited.
                    for (int i = items.size() - 1; i >= 0 && i < items.size(); i--) {
                        ListItem item = items.get(i);
                        if (item.type != TYPE_DEVICE) {
                            break;
                        }
                        PlatformDevice d = (PlatformDevice) item.value;
                        if (d.getBindAblity() != null && d.getBindAblity().equals(device.getBindAblity())) {
                            d.setBindType(0);
                        }
                    }
                }
                items.add(new ListItem(TYPE_DEVICE, null, device));
                adapter.notifyItemInserted(items.size() - 1);
            }
            LiveDataBus.getInstance().with("auto_refresh", String.class).postValue("auto_refresh");
        } else if (requestCode == 2 && resultCode == RESULT_OK) {
            // The ability screen returned an updated device: its row, matched by device id, takes
            // the new bind type, and other devices with the same ability are reset to 0.
            final PlatformDevice resultDevice = data.getParcelableExtra("device");
            for (int i = items.size() - 1; i >= 0 && i < items.size(); i--) {
                ListItem item = items.get(i);
                if (item.type != TYPE_DEVICE) {
                    break;
                }
                PlatformDevice d = (PlatformDevice) item.value;
                if (d.getDeviceId() != null && d.getDeviceId().equals(resultDevice.getDeviceId())) {
                    d.setBindType(resultDevice.getBindType());
                } else if (d.getBindAblity() != null && d.getBindAblity().equals(resultDevice.getBindAblity())) {
                    d.setBindType(0);
                }
            }
        }
    }

    /**
     * Converts one server JSON device using the plugin registered for its parsed type, or builds
     * an unknown placeholder when no plugin supports that type.
     */
    private PlatformDevice toPlatformDevice(JSONObject json) {
        if (json == null) {
            return null;
        }
        DeviceType type = parseDeviceType(json);
        IPlatformPlugin plugin = pluginsByType.get(type);
        if (plugin != null) {
            return plugin.updateDevice(json.toJSONString());
        } else {
            return buildUnknownDevice(json);
        }
    }

    /**
     * Builds a device that only carries a name and bind time, marked with the plugin name "unkown"
     * so clicks and unbinding skip it.
     */
    public PlatformDevice buildUnknownDevice(JSONObject json) {
        PlatformDevice device = new PlatformDevice();
        device.setPlugin("unkown");
        device.setName(getString(R.string.unknow_device));
        Object o = json.get("bindTime");
        Long bindTime = 0l;
        try {
            // A missing bindTime becomes null, and a value that is not a Long, such as an Integer,
            // throws here and leaves the default 0.
            bindTime = (Long) o;
        } catch (Exception ex) {
        }
        device.setBindTime(bindTime);
        return device;
    }

    /**
     * Reads type and module as ints; fastjson's getIntValue gives 0 for a missing key.
     */
    public DeviceType parseDeviceType(JSONObject json) {
        DeviceType type = new DeviceType();
        type.setType(json.getIntValue("type"));
        type.setModule(json.getIntValue("module"));
        return type;
    }

    /**
     * Adapter over the activity's items list; each row's type picks its layout and all binding is
     * delegated to ItemViewHolder.bindItem.
     */
    public class ItemAdapter extends RecyclerView.Adapter<ItemViewHolder> {
        @Override
        public VehicleDetailActivity.ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            switch (viewType) {
                case TYPE_EDIT:
                    return new VehicleDetailActivity.ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_vehicle_edit, parent, false));
                case TYPE_EMPTY:
                    return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_empty, parent, false));
                case TYPE_LABEL:
                    return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_vehicle_label, parent, false));
                case TYPE_DEVICE:
                    return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_device, parent, false));
                case TYPE_DEVICE_EMPTY:
                    return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_vehicle_device_empty, parent, false));
            }
            // Reached only for a view type outside the five TYPE constants.
            return null;
        }

        @Override
        public void onBindViewHolder(VehicleDetailActivity.ItemViewHolder holder, int position) {
            holder.bindItem(position);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public int getItemViewType(int position) {
            return items.get(position).type;
        }
    }

    /**
     * Sends the new car name to the server; the cached record, the local database and row 0 change
     * only after the server reports success.
     */
    public void updateCarName(final String text) {
        showLoading();
        new UpdateAccountCarService(this, new ResultCallback<Boolean>() {
            @Override
            public void onFailure(int errorCode, String msg) {
                hideLoading();
                showSnack(msg);
            }

            @Override
            public void onResponse(Boolean result) {
                hideLoading();
                car.setCarName(text);
                carService.saveCarserviceAccountcar(car);
                adapter.notifyItemChanged(0);
                // Marks the caller's result as changed so the previous screen can reload the car.
                setResult(RESULT_OK);
                LiveDataBus.getInstance().with("auto_refresh", String.class).postValue("auto_refresh");
            }
        }).updateCarName(car.getId(), text);

    }

    /**
     * Same flow as updateCarName for the plate code, refreshing row 1.
     */
    public void updateLicenseCode(final String text) {
        showLoading();
        new UpdateAccountCarService(this, new ResultCallback<Boolean>() {
            @Override
            public void onFailure(int errorCode, String msg) {
                hideLoading();
                showSnack(msg);
            }

            @Override
            public void onResponse(Boolean result) {
                hideLoading();
                car.setCarLicenseCode(text);
                carService.saveCarserviceAccountcar(car);
                adapter.notifyItemChanged(1);
                setResult(RESULT_OK);
                LiveDataBus.getInstance().with("auto_refresh", String.class).postValue("auto_refresh");
            }
        }).updateLicenseCode(car.getId(), text);

    }

    /**
     * Same flow for mileage, already scaled by 1000, refreshing row 2; unlike name and plate, it
     * shows a success message and posts no auto_refresh event.
     */
    public void updateMileage(final long mileage) {
        showLoading();
        new UpdateAccountCarService(this, new ResultCallback<Boolean>() {
            @Override
            public void onFailure(int errorCode, String msg) {
                hideLoading();
                showSnack(msg);
            }

            @Override
            public void onResponse(Boolean result) {
                hideLoading();
                car.setMile(mileage);
                carService.saveCarserviceAccountcar(car);
                adapter.notifyItemChanged(2);
                showSnack(getString(R.string.vehicle_mile_success));
                setResult(RESULT_OK);
            }
        }).updateMileage(car.getId(), mileage);

    }

    /**
     * Same flow for the purchase time in epoch millis, refreshing row 3 without posting an
     * auto_refresh event.
     */
    public void updateShoppingTime(final long timeInMillis) {
        showLoading();
        new UpdateAccountCarService(this, new ResultCallback<Boolean>() {
            @Override
            public void onFailure(int errorCode, String msg) {
                hideLoading();
                showSnack(msg);
            }

            @Override
            public void onResponse(Boolean result) {
                hideLoading();
                car.setShoppingTime(timeInMillis);
                carService.saveCarserviceAccountcar(car);
                adapter.notifyItemChanged(3);
                setResult(RESULT_OK);
            }
        }).updateShoppingTime(car.getId(), timeInMillis);

    }
}
