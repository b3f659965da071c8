/*
 * Shows the outcome of a device binding passed in by the caller. onCreate reads a result code, a
 * device serialized as JSON and a key, taking them from the saved state when recreated and from
 * the intent otherwise. It parses the JSON into a DBDevice with fastjson, inflates the layout,
 * binds the views and hands the code to showResult. onSaveInstanceState writes the same three raw
 * values back, so a recreated activity takes the saved-state path.
 */
package com.mibetro.powerstation.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.mibetro.midrive.base.ui.BaseProjectActivity;
import com.mibetro.midrive.base.ui.ClickThrottle;
import com.mibetro.powerstation.R;
import com.mibetro.powerstation.manager.DeviceManager;
import com.mibetro.powerstation.manager.PluginConfigManager;
import com.mibetro.powerstation.model.DBDevice;

/**
 * 显示配网（绑定）结果
 */
public class BindResultActivity extends BaseProjectActivity {

    /**
     * Keys shared by the launching intent and the saved instance state.
     */
    public static final String EXTRA_RESULT_CODE = "result_code";
    public static final String EXTRA_RESULT_DEVICE = "result_device";
    public static final String EXTRA_RESULT_KEY = "result_key";

    private DeviceManager deviceManager;

    private DBDevice resultDevice;
    private String resultKey;
    private int resultState;
    /**
     * The JSON text is kept as received, so it can be saved again without serializing
     * resultDevice.
     */
    private String resultJsonDevice;

    private TextView statusInfo;
    private TextView helperText;
    private TextView statusDescription;
    private ImageView statusIcon;
    private TextView nextButton;

    private View.OnClickListener onBackDoneClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            new Bundle();
            PluginConfigManager.getInstance(BindResultActivity.this).getConfigs();
        }
    };

    private View.OnClickListener onCloseClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // 关闭本页
            finish();
        }
    };

    /**
     * Rapid repeat taps are dropped by ClickThrottle before the progress dialog appears.
     */
    private View.OnClickListener onNextClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (ClickThrottle.isFastClick()) {
                return;
            }
            showDefaultProgressDialog();
        }
    };

    private void initViews() {
        setTitle(getString(R.string.ps_add_device));
        statusIcon = (ImageView) findViewById(R.id.status_icon);
        statusInfo = (TextView) findViewById(R.id.status_info);
        statusDescription = (TextView) findViewById(R.id.status_description);
        helperText = (TextView) findViewById(R.id.helper);
        nextButton = (TextView) findViewById(R.id.next);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int state;
        String jsonDevice;
        if (savedInstanceState != null) {
            state = savedInstanceState.getInt(EXTRA_RESULT_CODE);
            jsonDevice = savedInstanceState.getString(EXTRA_RESULT_DEVICE);
            resultKey = savedInstanceState.getString(EXTRA_RESULT_KEY);
        } else {
            // A missing result code reads as -1 from the intent, while a saved state without it
            // gives 0.
            state = getIntent().getIntExtra(EXTRA_RESULT_CODE, -1);
            jsonDevice = getIntent().getStringExtra(EXTRA_RESULT_DEVICE);
            resultKey = getIntent().getStringExtra(EXTRA_RESULT_KEY);
        }
        resultState = state;
        resultJsonDevice = jsonDevice;
        // resultDevice stays null when no JSON was passed.
        if (!TextUtils.isEmpty(jsonDevice)) {
            resultDevice = JSON.parseObject(jsonDevice, DBDevice.class);
        }
        deviceManager = DeviceManager.getInstance(this);
        setContentView(R.layout.ps_activity_bind_result);
        initViews();
        showResult(state);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(EXTRA_RESULT_CODE, resultState);
        outState.putString(EXTRA_RESULT_DEVICE, resultJsonDevice);
        outState.putString(EXTRA_RESULT_KEY, resultKey);
    }

    private void showResult(int resultCode) {
    }
}
