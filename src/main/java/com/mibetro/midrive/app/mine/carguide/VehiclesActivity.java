package com.mibetro.midrive.app.mine.carguide;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.mibetro.midrive.app.BaseActivity;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.base.ui.view.SwipeTouchHandler;

/**
 * The account's cars: FragmentVehicles lists them; the title action adds one. A car added here or
 * changed in its detail page (request 1, started by the list) reloads the list on return.
 */
public class VehiclesActivity extends BaseActivity {
    public static final int REQUEST_ADD_VEHICLE = 0;
    public static final int REQUEST_VEHICLE_DETAIL = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vehicles);
        setTitle(R.string.my_car);
        setTitleAction(R.drawable.ic_home_add, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startAddVehicle();
            }
        });
    }

    public void startAddVehicle() {
        startActivityForResult(new Intent(this, AddVehicleActivity.class), REQUEST_ADD_VEHICLE);
    }

    /** The list's rows close an open swipe row when the page is touched elsewhere. */
    public void setSwipeTouchHandler(SwipeTouchHandler handler) {
        addTouchHandler(handler);
    }

    /** No cars: the empty page offers to add one. */
    public void showEmptyView() {
        showEmptyPage(getResources().getDrawable(R.mipmap.ic_devices_empty), getString(R.string.vehicle_empty), null,
                getString(R.string.usercenter_device_add_car), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startAddVehicle();
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if ((requestCode == REQUEST_ADD_VEHICLE || requestCode == REQUEST_VEHICLE_DETAIL) && resultCode == RESULT_OK) {
            FragmentVehicles fragment = (FragmentVehicles) getSupportFragmentManager().findFragmentById(R.id.list_fragment);
            if (fragment != null) {
                fragment.setNeedRefresh();
            }
        }
    }
}
