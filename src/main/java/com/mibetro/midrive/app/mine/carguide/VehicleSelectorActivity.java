/*
 * Lets the user pick a car for a PlatformDevice passed in by the caller. The car list is a
 * FragmentVehicleSelector at R.id.list_fragment, which can read the device through getDevice. The
 * complete view forwards to the fragment's confirmBind, and the title-bar add action opens
 * AddVehicleActivity. A RESULT_OK return from it asks the fragment to refresh. showEmptyView and
 * showContent hide and restore the complete and info views around the empty page.
 */
package com.mibetro.midrive.app.mine.carguide;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.mibetro.midrive.app.BaseActivity;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.base.service.PlatformDevice;

public class VehicleSelectorActivity extends BaseActivity {
    public static final String EXTRA_DEVICE = "device";
    /**
     * When true, the title bar's return control is hidden.
     */
    public static final String EXTRA_HIDE_BACK = "hide_back";

    public static final int REQUEST_ADD_VEHICLE = 0;

    private PlatformDevice device;
    private boolean hideBack;
    private View completeView;
    private View infoView;

    /**
     * Hides the empty page and shows the complete button and the info view again after
     * showEmptyView hid them.
     */
    public void showContent() {
        super.showContent();
        completeView.setVisibility(View.VISIBLE);
        infoView.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the complete and info views so only the full-screen empty page and its add-car action
     * remain.
     */
    public void showEmptyView() {
        completeView.setVisibility(View.GONE);
        infoView.setVisibility(View.GONE);
        showFullscreenError(getResources().getDrawable(R.mipmap.ic_vehicles_empty),
                getString(R.string.vehicle_empty), null,
                getResources().getString(R.string.usercenter_device_add_car), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        startAddVehicle();
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_ADD_VEHICLE:
                if (resultCode == RESULT_OK) {
                    // The fragment is looked up when the result arrives; if it is absent, nothing
                    // is refreshed.
                    FragmentVehicleSelector selectorFragment = (FragmentVehicleSelector) getSupportFragmentManager().findFragmentById(R.id.list_fragment);
                    if (null != selectorFragment) {
                        selectorFragment.requestRefresh();
                    }
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state takes priority over the intent, so the device and the hide-back flag survive
        // recreation.
        if (savedInstanceState != null) {
            device = savedInstanceState.getParcelable(EXTRA_DEVICE);
            // A missing key reads as false.
            hideBack = savedInstanceState.getBoolean(EXTRA_HIDE_BACK);
        } else {
            device = getIntent().getParcelableExtra(EXTRA_DEVICE);
            hideBack = getIntent().getBooleanExtra(EXTRA_HIDE_BACK, false);
        }
        setContentView(R.layout.activity_vehicle_selector);
        setTitle(R.string.vehicle_selector_title);
        if (hideBack) {
            hideTitleBarReturn();
        }

        setTitleBarMoreAction(R.drawable.ic_home_add, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startAddVehicle();
            }
        });
        completeView = findViewById(R.id.complete);
        infoView = findViewById(R.id.info);
        completeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentVehicleSelector selectorFragment = (FragmentVehicleSelector) getSupportFragmentManager().findFragmentById(R.id.list_fragment);
                if (null != selectorFragment) {
                    selectorFragment.confirmBind();
                }
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(EXTRA_DEVICE, device);
        outState.putBoolean(EXTRA_HIDE_BACK, hideBack);
    }

    public void startAddVehicle() {
        Intent intent = new Intent(this, AddVehicleActivity.class);
        startActivityForResult(intent, REQUEST_ADD_VEHICLE);
    }

    public PlatformDevice getDevice() {
        return device;
    }
}
