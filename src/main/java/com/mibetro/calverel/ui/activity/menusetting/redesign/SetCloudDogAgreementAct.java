/*
 * Lets the user join or leave a cloud electronic-dog agreement on a device through a single button
 * whose label and action depend on the current agreement state. The state comes from the launch
 * intent, or from the saved instance bundle after the activity is recreated. A presenter chosen by
 * connection type sends "1" to join or "0" to leave. The presenter answers through onAgreeResult
 * or onRequestFailed; both dismiss the progress dialog and close the screen, and the result intent
 * carries the latest isAgree.
 */
package com.mibetro.calverel.ui.activity.menusetting.redesign;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.mibetro.calverel.R;
import com.mibetro.calverel.ble.BleDeviceManager;
import com.mibetro.calverel.constants.CalveRelConstants;
import com.mibetro.calverel.manager.DeviceDatabase;
import com.mibetro.calverel.ui.activity.menusetting.base.BleSettingActivity;

import contract.CloudDogCallback;

public class SetCloudDogAgreementAct extends BleSettingActivity {
    public static final String EXTRA_IS_AGREE = "isAgree";
    /**
     * Two request codes let the caller tell a join launch from an exit launch in onActivityResult;
     * this screen handles both the same way.
     */
    public static final int REQUEST_CODE_JOIN = 10;
    public static final int REQUEST_CODE_EXIT = 20;
    private boolean isAgree = false;
    private TextView joinTextView;
    CloudDogCallback presenter;

    public static void launch(Activity activity, String deviceId, boolean isAgree, int requestCode, int conType) {
        Intent intent = new Intent(activity, SetCloudDogAgreementAct.class);
        intent.putExtra("deviceId", deviceId);
        intent.putExtra(EXTRA_IS_AGREE, isAgree);
        intent.putExtra("con_type", conType);
        activity.startActivityForResult(intent, requestCode);
    }

    private void initViews() {
        setTitle(R.string.dc_setting_cloud_electronic_agreement_title);
        setTitleBarReturnIcon(R.drawable.ic_nav_close);
        int viewId = R.id.setting_cloud_electronicdog_join_tv;
        joinTextView = (TextView) findViewById(viewId);
        // When the user has already agreed the button offers exit, otherwise it offers join.
        if (isAgree) {
            joinTextView.setText(R.string.dc_setting_cloud_electronic_agreement_exit);
        } else {
            joinTextView.setText(R.string.dc_setting_cloud_electronic_agreement_join);
        }
        findViewById(R.id.setting_cloud_electronicdog_join_tv).setOnClickListener(v -> onJoinClick(v));
    }

    private void sendResult() {
        Intent intent = new Intent();
        intent.putExtra(EXTRA_IS_AGREE, isAgree);
        setResult(RESULT_OK, intent);
    }

    /**
     * The transition is overridden right after startActivityForResult so this launch uses the
     * slide pair; finish applies the matching reverse pair.
     */
    public static void launchWithAnimation(Activity activity, String deviceId, boolean isAgree, int requestCode, int conType) {
        launch(activity, deviceId, isAgree, requestCode, conType);
        activity.overridePendingTransition(R.anim.second_activity_in, R.anim.first_activity_out);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.first_activity_in, R.anim.second_activity_out);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dc_activity_cloud_electronicdog_agreement);
        // Reading the bundle first keeps the state across recreation instead of falling back to
        // the launch extra.
        if (savedInstanceState != null) {
            isAgree = savedInstanceState.getBoolean(EXTRA_IS_AGREE, false);
        } else {
            isAgree = getIntent().getBooleanExtra(EXTRA_IS_AGREE, false);
        }

        if (conType == CalveRelConstants.OPTION_36) {
            presenter = new com.mibetro.calverel.ui.activity.menusetting.present.CloudDogAgreementPresenter(this);
        }

        if (conType == CalveRelConstants.OPTION_37) {
            presenter = new com.mibetro.calverel.ui.activity.menusetting.present.CloudDogAuthPresenter(this, BleDeviceManager.getInstance().getOrCreateDevice(deviceId, DeviceDatabase.getInstance(this).getDevice(deviceId)));
        }

        initViews();
        // Setting the result right away means that backing out without a change still returns
        // RESULT_OK with the unchanged state.
        sendResult();
    }

    public void submitAgreement(String value) {
        showDefaultProgressDialog();
        presenter.saveCloudDogAgreement(value);
    }

    /**
     * Leaves the result as it was last set, so the caller gets the state from before the request.
     */
    public void onRequestFailed() {
        dismissProgressDialog();
        finish();
    }

    public void onAgreeResult(String jsonStatus) {
        dismissProgressDialog();
        // Only the exact string "1" counts as agreed; any other value, including null, sets
        // isAgree to false.
        isAgree = "1".equals(jsonStatus);
        sendResult();
        finish();
    }

    private void onJoinClick(View view) {
        // Toggles the state: when agreed it sends "0" to leave, otherwise it sends "1" to join.
        submitAgreement(isAgree ? "0" : "1");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(EXTRA_IS_AGREE, isAgree);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
