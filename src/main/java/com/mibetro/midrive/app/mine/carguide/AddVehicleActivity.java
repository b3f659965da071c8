/*
 * Collects a new vehicle's name, plate, mileage and purchase date through a fixed four-row list,
 * then submits them to the server. Clicking a row opens a dialog, and the dialog's callback stores
 * the value in an activity field, redraws that row with notifyItemChanged and re-checks the
 * complete button. The rows are drawn only from those activity fields, so the fields are what the
 * screen shows and what gets sent. The button is enabled once carName is set, and a successful
 * submit returns the server's Long as the "id" extra of a RESULT_OK result before finishing.
 */
package com.mibetro.midrive.app.mine.carguide;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.midrive.app.BaseActivity;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.retrofit.BaseResultObserver;
import com.mibetro.midrive.app.retrofit.MiDriveApi;
import com.mibetro.midrive.base.model.MaiCommonResult;
import com.mibetro.midrive.base.ui.view.CarPlateEditDialog;
import com.mibetro.midrive.base.ui.view.FieldDateDialog;
import com.mibetro.midrive.base.ui.view.InputDialog;
import com.mibetro.midrive.base.utils.RxSchedulers;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class AddVehicleActivity extends BaseActivity {

    /**
     * Row positions in the list. bind and onClick both switch on these, and ITEM_COUNT sets
     * getItemCount, so adding a row means updating ITEM_COUNT and both switches.
     */
    public static final int ITEM_SERIES = 0;
    public static final int ITEM_PLATE = 1;
    public static final int ITEM_MILEAGE = 2;
    public static final int ITEM_BUY_TIME = 3;
    public static final int ITEM_COUNT = 4;

    public static final int ITEM_DEFAULT_TYPE = 1;
    private RecyclerView recyclerView;
    private VehicleEditAdapter adapter;
    private View completeButton;

    private String carName;
    private String plateNumber;
    /**
     * Holds the entered kilometre count times 1000, with -1 meaning not set. For example, entering
     * 150 stores 150000, which bind shows as "150km".
     */
    private Long mileage = -1L;
    /**
     * Epoch milliseconds of the chosen purchase day. It stays null until a date is picked, and
     * bind then shows the empty placeholder.
     */
    private Long buyTime;

    private void initViews() {
        recyclerView = (RecyclerView) findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new VehicleEditAdapter();
        recyclerView.setAdapter(adapter);
        completeButton = findViewById(R.id.complete_button);
        // Starts disabled because carName is still null; updateCompleteButton enables it after a
        // name is entered.
        completeButton.setEnabled(false);
        completeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitVehicle();
            }
        });
    }

    /**
     * Only carName is required, so plateNumber and buyTime may still be null and mileage may still
     * be -1 when the request is sent.
     */
    public void submitVehicle() {
        if (carName == null) {
            return;
        }
        MiDriveApi.submitCarInfo(carName, plateNumber, mileage, buyTime)
                .compose(RxSchedulers.<MaiCommonResult<Long>>applySchedulers()).subscribe(new BaseResultObserver<Long>(this, true) {
            @Override
            protected void showErrorMessage(String message) {
                AddVehicleActivity.this.hideLoading();
                showSnack(message);
            }

            @Override
            protected void onDataReceived(Long data) {
                // On success the returned value goes back to the caller in the result Intent, and
                // the activity closes.
                showSnack(getString(R.string.vehicle_add_success));
                Intent intent = new Intent();
                intent.putExtra("id", data);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    /**
     * Only carName decides the state, so the plate, mileage and date callbacks leave the button as
     * it was.
     */
    public void updateCompleteButton() {
        if (carName != null) {
            completeButton.setEnabled(true);
        } else {
            completeButton.setEnabled(false);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_vehicle);
        setTitle(R.string.usercenter_device_add_car);
        initViews();
    }


    /**
     * Holds no data of its own: it always reports four rows, and each holder reads the activity
     * fields when bound.
     */
    public class VehicleEditAdapter extends RecyclerView.Adapter<VehicleEditHolder> {

        @Override
        public VehicleEditHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new VehicleEditHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_vehicle_edit, parent, false));
        }

        @Override
        public void onBindViewHolder(VehicleEditHolder holder, int position) {
            holder.bind(position);
        }

        @Override
        public int getItemCount() {
            return ITEM_COUNT;
        }
    }


    /**
     * An inner class, so it reads and writes the enclosing activity's fields and adapter directly.
     * The whole row is the click target.
     */
    class VehicleEditHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView nameView;
        private TextView nameSubView;
        private TextView valueView;
        private View dividerView;

        public VehicleEditHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.name);
            nameSubView = itemView.findViewById(R.id.name_sub);
            valueView = itemView.findViewById(R.id.value);
            dividerView = itemView.findViewById(R.id.divider);
            itemView.setOnClickListener(this);
        }

        /**
         * Sets the row's label and either the current value or the edit_empty placeholder. The
         * name_sub view is shown only on the series row.
         */
        private void bind(int position) {
            switch (position) {
                case ITEM_SERIES: {
                    nameView.setText(R.string.vehicle_series);
                    nameSubView.setVisibility(View.VISIBLE);
                    if (!TextUtils.isEmpty(carName)) {
                        valueView.setText(carName);
                    } else {
                        valueView.setText(R.string.edit_empty);
                    }
                    break;
                }
                case ITEM_PLATE: {
                    nameView.setText(R.string.vehicle_plate);
                    nameSubView.setVisibility(View.GONE);
                    if (!TextUtils.isEmpty(plateNumber)) {
                        valueView.setText(plateNumber);
                    } else {
                        valueView.setText(R.string.edit_empty);
                    }
                    break;
                }
                case ITEM_MILEAGE: {
                    nameView.setText(R.string.vehicle_mile);
                    nameSubView.setVisibility(View.GONE);
                    // Both checks are needed because mileage starts at -1, which must show the
                    // placeholder rather than a negative distance.
                    if (mileage != null && mileage >= 0) {
                        // Uses integer division of the stored value. For example, 150000 shows as
                        // "150km".
                        valueView.setText((mileage / 1000) + "km");
                    } else {
                        valueView.setText(R.string.edit_empty);
                    }
                    break;
                }
                case ITEM_BUY_TIME: {
                    nameView.setText(R.string.vehicle_buy_time);
                    nameSubView.setVisibility(View.GONE);
                    if (buyTime != null) {
                        // The date pattern comes from a string resource, so the shown format
                        // follows the app's localized strings.
                        SimpleDateFormat format = new SimpleDateFormat(getString(R.string.date_format_yyyyMMdd));
                        valueView.setText(format.format(new Date(buyTime)));
                    } else {
                        valueView.setText(R.string.edit_empty);
                    }
                    break;
                }
            }
            // Hides the divider under the last row (position 3 and above) and shows it on the
            // others.
            dividerView.setVisibility(getAdapterPosition() >= ITEM_BUY_TIME ? View.GONE : View.VISIBLE);
        }

        @Override
        public void onClick(View v) {
            // If getAdapterPosition returns RecyclerView.NO_POSITION (-1), no case matches and the
            // click does nothing.
            switch (getAdapterPosition()) {
                case ITEM_SERIES: {
                    InputDialog input = new InputDialog(AddVehicleActivity.this);
                    input.setTitle(getString(R.string.car_name_title));
                    input.setHint(getString(R.string.input_car_name_hint));
                    input.setInputType(InputType.TYPE_CLASS_TEXT);
                    // The dialog limits the name to 1–20 characters.
                    input.setMaxLength(20);
                    input.setMinLength(1);
                    input.setOnInputListener(new InputDialog.OnInputListener() {
                        @Override
                        public void onInput(String text) {
                            carName = text;
                            adapter.notifyItemChanged(ITEM_SERIES);
                            updateCompleteButton();
                        }
                    });
                    input.show();
                    break;
                }
                case ITEM_PLATE: {
                    CarPlateEditDialog carplateEditDialog = new CarPlateEditDialog(AddVehicleActivity.this);
                    carplateEditDialog.setOnPlateSelectListener(new CarPlateEditDialog.PlateSelectListener() {
                        @Override
                        public void onPlateSelected(String text) {
                            plateNumber = text;
                            adapter.notifyItemChanged(ITEM_PLATE);
                            updateCompleteButton();
                        }
                    });
                    carplateEditDialog.show();
                    break;
                }
                case ITEM_MILEAGE: {
                    InputDialog input = new InputDialog(AddVehicleActivity.this);
                    input.setTitle(getString(R.string.vehicle_mile));
                    input.setInputType(InputType.TYPE_CLASS_NUMBER);
                    input.setHint(getString(R.string.input_mileage_hint));
                    // With at most six digits, the largest entry is 999999 km, which becomes
                    // 999999000 after scaling.
                    input.setMaxLength(6);
                    input.setMinLength(1);
                    input.setOnInputListener(new InputDialog.OnInputListener() {
                        @Override
                        public void onInput(String text) {
                            // -1 is the fallback: if parsing fails, i stays -1, the check below
                            // skips it, and the previous mileage is kept.
                            int i = -1;
                            try {
                                i = Integer.parseInt(text);
                            } catch (Exception ignore) {
                            }
                            if (i >= 0) {
                                // Multiplies by the long literal 1000L, so the product is computed
                                // as a long before it is boxed into mileage.
                                mileage = i * 1000L;
                                adapter.notifyItemChanged(ITEM_MILEAGE);
                                updateCompleteButton();
                            }
                        }
                    });
                    input.show();
                    break;
                }
                case ITEM_BUY_TIME: {
                    FieldDateDialog dateDialog = new FieldDateDialog(AddVehicleActivity.this);
                    // The dialog always opens on today, even if a purchase date was picked before.
                    dateDialog.setSelectedMillis(System.currentTimeMillis());
                    dateDialog.setTitle(getString(R.string.shopping_time));
                    dateDialog.setOnDateSelectedListener(new FieldDateDialog.OnFieldDateSelectedListener() {
                        @Override
                        public void onDateSelected(int year, int month, int day) {
                            Calendar calendar = Calendar.getInstance();
                            // Resets every field to the epoch instant first, because set(year,
                            // month, day) leaves the hour, minute, second and millisecond
                            // unchanged. The stored time therefore doesn't depend on when the user
                            // picked the date.
                            calendar.setTimeInMillis(0);
                            // The callback's month is reduced by one because Calendar months start
                            // at 0. For example, a month of 3 is set as 2, which is March.
                            calendar.set(year, month - 1, day);
                            buyTime = calendar.getTimeInMillis();
                            adapter.notifyItemChanged(ITEM_BUY_TIME);
                            updateCompleteButton();
                        }
                    });
                    dateDialog.show();
                    break;
                }
            }
        }
    }
}
