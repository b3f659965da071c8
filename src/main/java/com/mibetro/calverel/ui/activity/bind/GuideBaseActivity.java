/*
 * Base class for the binding guide screens. It carries the category, plugin name and Wi-Fi connect
 * parameter from intent extras or saved state into each screen, and passes them on through
 * createIntent. Each instance listens for one local broadcast action and finishes when it arrives,
 * so exitGuide closes every open guide screen at once. With unbind set, exitGuide first stops
 * background checks and releases the process network binding. Back presses are handled by subclass
 * type, with a confirmation asked while a bind is authenticating or connecting. onCreate throws
 * unless it finds a plugin name or a category of zero or more.
 */
package com.mibetro.calverel.ui.activity.bind;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mibetro.calverel.R;
import com.mibetro.calverel.manager.BackgroundCheckManager;
import com.mibetro.calverel.model.WifiConnectParam;
import com.mibetro.calverel.ui.BaseActivity;
import com.mibetro.calverel.ui.activity.bind.ble.BleBindActivity;
import com.mibetro.calverel.utils.CalveRelUtils;
import com.mibetro.midrive.base.ui.view.ActionDialog;
import com.mibetro.midrive.base.utils.DensityUtils;
import com.mibetro.midrive.base.utils.LogUtils;
import com.mibetro.midrive.base.utils.WifiNetworkUtils;

public class GuideBaseActivity extends BaseActivity {

    /**
     * Keys shared by the extras, the saved state and the callers that build launch bundles.
     */
    public static final String EXTRA_CATEGORY = "category";
    public static final String EXTRA_PLUGIN = "plugin";
    public static final String EXTRA_WIFI_CONNECT_PARAM = "wifi_connect_param";

    private String plugin;

    /**
     * -1 means no category was supplied.
     */
    private int category = -1;

    private WifiConnectParam wifiConnectParam;

    private LocalBroadcastManager localBroadcastManager;

    private static final String TAG = "GuideBaseActivity";

    /**
     * Registered in onCreate and unregistered in onDestroy, so a screen only reacts to the exit
     * action while it is alive.
     */
    private BroadcastReceiver exitReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.midr.cardvr.exit.guide".equals(intent.getAction())) {
                finish();
            }
        }
    };

    /**
     * With unbind true, stops background checks, removes the process network binding and rechecks
     * the Wi-Fi connection before broadcasting. With false, it only broadcasts.
     */
    public void exitGuide(boolean unbind) {
        if (unbind) {
            BackgroundCheckManager.getInstance(this).stop();
            WifiNetworkUtils.unbindProcessFromNetwork(this);
            CalveRelUtils.checkWifiConnection(this.getApplicationContext());
        }
        localBroadcastManager.sendBroadcast(new Intent("com.midr.cardvr.exit.guide"));
    }

    public Intent createIntent(Class clazz) {
        Intent intent = new Intent(this, clazz);
        intent.putExtra(EXTRA_CATEGORY, this.category);
        // The key is BindActivity.EXTRA_PLUGIN while onCreate reads EXTRA_PLUGIN. The two must
        // hold the same string for the plugin to reach the next screen.
        intent.putExtra(BindActivity.EXTRA_PLUGIN, plugin);
        intent.putExtra(EXTRA_WIFI_CONNECT_PARAM, wifiConnectParam);
        return intent;
    }

    /**
     * Resizes the icon only for the three named plugins, converting dp to pixels. One plugin gets
     * 300 by 180 with a 30 dp bottom margin, and the other two get 201 by 128 with 40. Any other
     * plugin leaves the params and view untouched.
     */
    public void adjustLayoutForModel(RelativeLayout.LayoutParams iconLayoutParams, View iconView) {
        if ("MAIHisiDashCam2".equals(getPlugin())) {
            iconLayoutParams.width = (int) DensityUtils.dpToPx(getResources(), 300);
            iconLayoutParams.height = (int) DensityUtils.dpToPx(getResources(), 180);
            iconLayoutParams.bottomMargin = (int) DensityUtils.dpToPx(getResources(), 30);
            iconView.setLayoutParams(iconLayoutParams);
        } else if ("MAICalveRel".equals(getPlugin()) ||
                "MAIDashCam1s".equals(getPlugin())) {
            iconLayoutParams.width = (int) DensityUtils.dpToPx(getResources(), 201);
            iconLayoutParams.height = (int) DensityUtils.dpToPx(getResources(), 128);
            iconLayoutParams.bottomMargin = (int) DensityUtils.dpToPx(getResources(), 40);
            iconView.setLayoutParams(iconLayoutParams);
        }
    }

    /**
     * Confirm first tells a BindActivity or BleBindActivity to stop its work, then exits with
     * unbinding. The cancel button has no listener.
     */
    public void showExitConfirmDialog(String info) {
        ActionDialog dialog = new ActionDialog(this);
        dialog.setMessage(info);
        dialog.setLeftButton(getString(R.string.cancel), null);
        dialog.setRightButton(getString(R.string.confirm), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (GuideBaseActivity.this instanceof BindActivity) {
                    ((BindActivity) GuideBaseActivity.this).cancelBinding();
                } else if (GuideBaseActivity.this instanceof BleBindActivity) {
                    ((BleBindActivity) GuideBaseActivity.this).markCancelled();
                }
                exitGuide(true);
            }
        });
        dialog.show();
    }

    @Override
    public void onBackPressedSupport() {
        // The first-step screens go back normally, and the error screen exits the whole guide with
        // unbinding. The bind screens ask for confirmation while busy, and authentication wins
        // when choosing the message. When idle, BindActivity exits with unbinding and
        // BleBindActivity exits without it.
        if (this instanceof StepOneActivity ||
                this instanceof CategoryGuideAcivity ||
                this instanceof BleStepOneActivity) {
            super.onBackPressedSupport();
        } else if (this instanceof ConectErrorActivity) {
            exitGuide(true);
        } else if (this instanceof BindActivity) {
            BindActivity bindActivity = (BindActivity) this;
            boolean authenticating = bindActivity.isProgressState();
            boolean connecting = bindActivity.isConnectingState();
            if (authenticating || connecting) {
                showExitConfirmDialog(authenticating ?
                        getString(R.string.dc_guide_exit_auth) :
                        getString(R.string.dc_guide_exit_connect));
            } else {
                exitGuide(true);
            }
        } else if (this instanceof BleBindActivity) {
            BleBindActivity bleBindActivity = (BleBindActivity) this;
            boolean authenticating = bleBindActivity.isAuthenticating();
            boolean connecting = bleBindActivity.isUploading();
            if (authenticating || connecting) {
                showExitConfirmDialog(authenticating ?
                        getString(R.string.dc_guide_exit_auth) :
                        getString(R.string.dc_guide_exit_connect));
            } else {
                exitGuide(false);
            }
        } else {
            super.onBackPressedSupport();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state takes priority over the intent, so a plugin changed through setPlugin
        // survives recreation.
        if (savedInstanceState != null) {
            category = savedInstanceState.getInt(EXTRA_CATEGORY, -1);
            plugin = savedInstanceState.getString(EXTRA_PLUGIN);
            wifiConnectParam = savedInstanceState.getParcelable(EXTRA_WIFI_CONNECT_PARAM);
        } else {
            category = getIntent().getIntExtra(EXTRA_CATEGORY, -1);
            plugin = getIntent().getStringExtra(EXTRA_PLUGIN);
            wifiConnectParam = getIntent().getParcelableExtra(EXTRA_WIFI_CONNECT_PARAM);
        }
        // A launch with no plugin and category -1 throws here, before the exit receiver is
        // registered. An empty plugin with category 0 passes.
        if (TextUtils.isEmpty(plugin) && category < 0) {
            LogUtils.d(plugin + " is not an available plugin!");
            throw new IllegalArgumentException(plugin + " is not an available device!");
        }
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.midr.cardvr.exit.guide");
        localBroadcastManager.registerReceiver(exitReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        localBroadcastManager.unregisterReceiver(exitReceiver);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(EXTRA_CATEGORY, category);
        outState.putString(EXTRA_PLUGIN, plugin);
        outState.putParcelable(EXTRA_WIFI_CONNECT_PARAM, wifiConnectParam);
    }

    public int getCategory() {
        return category;
    }

    public String getPlugin() {
        return plugin;
    }

    public WifiConnectParam getWifiConnectParam() {
        return wifiConnectParam;
    }

    /**
     * Changes what createIntent forwards and what gets saved. The onCreate rule is not checked
     * again.
     */
    public void setPlugin(String plugin) {
        this.plugin = plugin;
    }
}
