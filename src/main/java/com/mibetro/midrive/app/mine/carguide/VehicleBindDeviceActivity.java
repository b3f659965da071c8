/*
 * Screen for binding devices to one car. The car is loaded by id from the DbService cache, and the
 * device list itself lives in a FragmentVehicleBindDevice at R.id.list_fragment. The activity owns
 * the complete button, which starts disabled and forwards clicks to the fragment's
 * bindSelectedDevice, and public methods toggle that button and the empty page. Adding a device
 * goes through PluginSelecterActivity, and a RESULT_OK return marks the fragment for refresh.
 */
package com.mibetro.midrive.app.mine.carguide;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.mibetro.midrive.app.BaseActivity;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.device.PluginSelecterActivity;
import com.mibetro.midrive.app.model.DBCarserviceAccountcar;
import com.mibetro.midrive.app.service.DbService;

import java.util.ArrayList;

public class VehicleBindDeviceActivity extends BaseActivity {
    public static final String EXTRA_CAR_ID = "carId";
    public static final String EXTRA_USED_ABILITY= "usedAblity";

    private static final int REQUEST_ADD_DEVICE = 0;

    private DbService vehicleService;
    private DBCarserviceAccountcar vehicle;
    /**
     * Ability codes already taken, read from the intent or the saved state; may be null.
     */
    private ArrayList<Integer> usedAbilities;
    private View completeButton;

    /**
     * Linear scan over usedAbilities that returns false when the list is null. Each Integer is
     * unboxed for the comparison with ability.
     */
    public boolean isAbilityUsed(int ability){
        if(usedAbilities != null){
            for(Integer usdedAbility:usedAbilities){
                if(usdedAbility == ability)
                    return true;
            }
        }
        return false;
    }

    /**
     * Hides the complete button while the empty page offers an add-device action.
     */
    public void showEmptyView() {
        completeButton.setVisibility(View.GONE);
        showEmptyPage(getResources().getDrawable(R.mipmap.ic_devices_empty),
                getString(R.string.vehicle_bind_device_empty) , null,
                getResources().getString(R.string.add_device), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        startAddDevice();
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_ADD_DEVICE:
                if (resultCode == RESULT_OK) {
                    // This only marks the fragment; the reload itself is left to
                    // FragmentVehicleBindDevice.
                    FragmentVehicleBindDevice bindDeviceFragment = (FragmentVehicleBindDevice) getSupportFragmentManager().findFragmentById(R.id.list_fragment);
                    if (null != bindDeviceFragment) {
                        bindDeviceFragment.markNeedRefresh();
                    }
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        vehicleService = DbService.getInstance(this);
        // Saved state takes priority over the intent. A missing id defaults to 0, and the car is
        // read from the cache again because only its id is saved.
        if(savedInstanceState != null){
            vehicle = vehicleService.getCarserviceAccountcar(savedInstanceState.getLong(EXTRA_CAR_ID, 0));
            usedAbilities = savedInstanceState.getIntegerArrayList(EXTRA_USED_ABILITY);
        }else{
            vehicle = vehicleService.getCarserviceAccountcar(getIntent().getLongExtra(EXTRA_CAR_ID, 0));
            usedAbilities = getIntent().getIntegerArrayListExtra(EXTRA_USED_ABILITY);
        }
        setContentView(R.layout.activity_vehicle_bind_device);
        setTitle(R.string.vehicle_bind_device);
        setTitleRightIcon(R.drawable.ic_home_add, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startAddDevice();
            }
        });
        completeButton = findViewById(R.id.complete);
        // Disabled until setCompleteEnabled(true) is called.
        completeButton.setEnabled(false);
        completeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentVehicleBindDevice bindDeviceFragment = (FragmentVehicleBindDevice) getSupportFragmentManager().findFragmentById(R.id.list_fragment);
                if (null != bindDeviceFragment) {
                    bindDeviceFragment.bindSelectedDevice();
                }
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves only the car id; onCreate reloads the car from DbService.
        if(vehicle != null)
            outState.putLong(EXTRA_CAR_ID, vehicle.getId());
        if(usedAbilities != null){
            outState.putIntegerArrayList(EXTRA_USED_ABILITY,usedAbilities);
        }
    }

    public void startAddDevice() {
        Intent intent = new Intent(this, PluginSelecterActivity.class);
        startActivityForResult(intent, REQUEST_ADD_DEVICE);
    }

    public void setCompleteEnabled(Boolean enabled) {
        completeButton.setEnabled(enabled);
    }

    public DBCarserviceAccountcar getVehicle() {
        return vehicle;
    }

    public void showCompleteButton() {
        completeButton.setVisibility(View.VISIBLE);
    }
}
