/*
 * Hub screen for getting a sensor ID. A camera QR scan fills the screen, with entries to type the
 * ID or to find it over Bluetooth. CaptureFragment decodes each code and hands it to the callback.
 * A value of hex digits starting with uppercase A9 or with 93 is posted unchanged under
 * "sensor_id" on LiveDataBus and the screen finishes; any other value shows a snack quoting the
 * text. The two screens started from here put this class's name in their finish broadcast.
 */
package com.mibetro.calverel.ui.activity.tirepressure;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import com.mibetro.calverel.R;
import com.mibetro.calverel.ui.BaseActivity;
import com.mibetro.midrive.base.bus.LiveDataBus;
import com.mibetro.midrive.base.utils.ActivityNavigator;
import com.mibetro.midrive.base.utils.StatusBarUtils;
import com.zijunlin.zxing.AnalyzeCallback;
import com.zijunlin.zxing.CaptureFragment;

import java.util.Locale;

public class QRCodeActivity extends BaseActivity {

    private static final String sensorIdRegex = "^[A-Fa-f0-9]+$";

    private CaptureFragment captureFragment;
    private View rootView;

    private void initClickListeners() {
        findViewById(R.id.add_act_title_return).setOnClickListener(this::onBackClick);
        findViewById(R.id.layerInput).setOnClickListener(this::onInputClick);
        findViewById(R.id.layerScan).setOnClickListener(this::onScanClick);
    }

    public static Intent getStartIntent(Context context) {
        Intent intent = new Intent(context, QRCodeActivity.class);
        Bundle bundle = new Bundle();
        intent.putExtras(bundle);
        return intent;
    }

    private void setupStatusBar() {
        getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // The two vendor helpers are tried in order and stop at the first that returns true. The
        // generic light-mode call runs only when both return false.
        if (StatusBarUtils.setMiuiStatusBarDarkIcon(getWindow(), false) || StatusBarUtils.setFlymeStatusBarDarkIcon(getWindow(), false)) {
        } else {
            StatusBarUtils.setStatusBarLightModeM(getWindow(), false);
        }
        getWindow().setStatusBarColor(getResources().getColor(R.color.black_90_transparent));
    }

    private void initCaptureFragment() {
        captureFragment = new CaptureFragment();
        // The commit runs later on the main thread, so the callback set below is in place before
        // the fragment starts decoding.
        getSupportFragmentManager().beginTransaction().replace(R.id.capture_fragment, captureFragment, "capture_fragment").commit();
        captureFragment.setAnalyzeCallback(new AnalyzeCallback() {
            @Override
            public void onAnalyzeSuccess(String result, Bitmap barcode) {
                if (result != null) {
                    // Unlike the typed input, the A9 prefix here is case-sensitive, so a code
                    // reading "a9..." is rejected.
                    boolean isSensorId = result.matches(sensorIdRegex) && (result.startsWith("A9") || result.startsWith("93"));
                    if (isSensorId) {
                        LiveDataBus.getInstance().with("sensor_id", String.class).postValue(result);
                        finish();
                    } else {
                        showSnack(String.format(Locale.getDefault(), getString(R.string.illegal_qrcode), result));
                    }
                }
            }

            @Override
            public void onOpenCameraError(Exception e) {
                showSnack(getString(R.string.camera_error_tip));
            }

            @Override
            public void onPreviewError(Exception e) {
                showSnack(getString(R.string.camera_error_check_tip));
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = findViewById(com.mibetro.midrive.base.R.id.root);
        setupStatusBar();
        hideTitleContainer();
        setContentViewWithoutBase(R.layout.dc_activity_qrcode);
        getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        initClickListeners();
        initCaptureFragment();
    }

    private void onBackClick(View v) {
        onBackPressed();
    }

    private void onInputClick(View v) {
        startActivity(InputSensorIdActivity.getStartIntent(this));
    }

    private void openAutoIdentification() throws Exception {
        startActivity(AutoIdentificationActivity.getStartIntent(this));
    }

    private void onScanClick(View v) {
        // Opening auto identification is passed as the permission callback rather than called
        // directly.
        ActivityNavigator.requestBluetoothPermission(this, null, this::openAutoIdentification);
    }
}
