/*
 * Shows the first step of a Bluetooth pairing guide. It lays out the instruction text and a device
 * picture from the category and plugin that GuideBaseActivity reads from the launch extras. When
 * Next is tapped, it asks for Bluetooth permission and moves on to the scan screen. start writes
 * those extras under the base class keys, and initViews reads them back after super.onCreate has
 * run. The icon map is filled inside initViews and looked up once for the current plugin.
 */
package com.mibetro.calverel.ui.activity.bind;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.mibetro.calverel.R;
import com.mibetro.calverel.ui.activity.bind.ble.BleScanActivity;
import com.mibetro.midrive.base.service.IPlatformPlugin;
import com.mibetro.midrive.base.utils.ActivityNavigator;
import com.mibetro.midrive.base.utils.RouteNavigator;
import functions.ThrowingRunnable;

import java.util.HashMap;
import java.util.Map;

@Route(path = "/calverel/ble/step/one")
public class BleStepOneActivity extends GuideBaseActivity {

    /**
     * Maps a plugin name to the drawable used as the device picture. A plugin missing from this
     * map keeps the image set in the layout.
     */
    private Map<String, Integer> pluginIconMap = new HashMap<>();

    private ImageView iconView, iconAnimView;

    private TextView info2Text, info3Text;

    private View text3View, dotView;

    /**
     * Sends the plugin name and category under the base class extra keys and routes to this
     * screen's path. plugin must be non-null because getPlugin is called on it.
     */
    public static void start(Context context, IPlatformPlugin plugin, int category) {
        Bundle bundle = new Bundle();
        bundle.putString(GuideBaseActivity.EXTRA_PLUGIN, plugin.getPlugin());
        bundle.putInt(GuideBaseActivity.EXTRA_CATEGORY, category);
        RouteNavigator.navigateToWithContext("/calverel/ble/step/one", context, bundle);
    }

    /**
     * Puts the resource into the overlay view and fades it from transparent to opaque over one
     * second. Each cycle reverses and the animation repeats with no end, so the image keeps
     * pulsing until its animation is cleared.
     */
    private void startIconAnimation(@DrawableRes int resource) {
        iconAnimView.setImageResource(resource);
        AlphaAnimation alphaAnimation = new AlphaAnimation((float) 0.0, 1);
        alphaAnimation.setDuration(1000);
        alphaAnimation.setRepeatMode(AlphaAnimation.REVERSE);
        alphaAnimation.setRepeatCount(Animation.INFINITE);
        iconAnimView.startAnimation(alphaAnimation);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("");
        setContentView(R.layout.dc_activity_70mai_guide_ble_step_one);
        initViews();
    }

    private void initViews() {
        iconView = (ImageView) findViewById(R.id.icon);
        iconAnimView = (ImageView) findViewById(R.id.icon_anim);
        info2Text = findViewById(R.id.info_2);
        info3Text = findViewById(R.id.info_3);
        text3View = findViewById(R.id.text3);
        dotView = findViewById(R.id.ivDot);
        int category = getCategory();
        String plugin = getPlugin();

        // Category 0 sets both instruction texts explicitly. Category 1 hides the dot and centres
        // the second text, and category 3 also hides the third text block. Any other value,
        // including the -1 default, leaves the layout as inflated.
        switch (category) {
            case 0:
                info2Text.setText(R.string.dc_ble_step_one_info_2);
                info3Text.setText(R.string.dc_ble_step_one_info_3);
                break;
            case 1:
                dotView.setVisibility(View.GONE);
                info2Text.setGravity(Gravity.CENTER);
                break;
            case 3:
                dotView.setVisibility(View.GONE);
                info2Text.setGravity(Gravity.CENTER);
                text3View.setVisibility(View.GONE);
                break;
        }
        initIconMap();
        // The lookup uses a boxed Integer, so an unknown plugin gives null and the null check
        // skips it instead of failing on unboxing.
        Integer id = pluginIconMap.get(plugin);

        if (null != id) {
            iconView.setImageResource(id);
        }
        findViewById(R.id.next).setOnClickListener(this::onNextClicked);
    }

    /**
     * Several models and their Intl variants share one drawable. Putting an existing key replaces
     * it with the same value, so calling this again leaves the map unchanged.
     */
    private void initIconMap() {
        pluginIconMap.put("Mai1500HisiDashCam", R.mipmap.dc_ic_1500_wifi_power);
        pluginIconMap.put("Mai1500HisiDashCamIntl", R.mipmap.dc_ic_1500_wifi_power);
        pluginIconMap.put("Mai2200HisiDashCam", R.mipmap.dc_ic_2200_wifi_power);
        pluginIconMap.put("Mai2200HisiDashCamIntl", R.mipmap.dc_ic_2200_wifi_power);
        pluginIconMap.put("Mai2810HisiDashCam", R.mipmap.dc_ic_2810_wifi_power);
        pluginIconMap.put("Mai2810HisiDashCamIntl", R.mipmap.dc_ic_2810_wifi_power);
        pluginIconMap.put("Mai1800HisiDashCam", R.mipmap.dc_ic_1800_wifi_power);
        pluginIconMap.put("Mai2510HisiDashCam", R.mipmap.dc_ic_2510_wifi_power);
        pluginIconMap.put("Mai2510HisiDashCamIntl", R.mipmap.dc_ic_2510_wifi_power);
        pluginIconMap.put("Mai4800HisiDashCam", R.mipmap.dc_ic_4800_wifi_power);
        pluginIconMap.put("Mai4800HisiDashCamIntl", R.mipmap.dc_ic_4800_wifi_power);
        pluginIconMap.put("Mai5800HisiDashCam", R.mipmap.dc_ic_2810_wifi_power);
        pluginIconMap.put("Mai5800HisiDashCamIntl", R.mipmap.dc_ic_2810_wifi_power);
    }

    private void onNextClicked(View v) {
        requestPermissionThenScan();
    }

    /**
     * Two callbacks are given to requestBluetoothPermission: the first finishes this step, and the
     * second opens the scan screen. The scan screen receives the category, plugin and Wi-Fi
     * parameter that createIntent copies.
     */
    private void requestPermissionThenScan() {
        ActivityNavigator.requestBluetoothPermission(this, new ThrowingRunnable() {
            @Override
            public void run() throws Exception {
                finish();
            }
        }, new ThrowingRunnable() {
            @Override
            public void run() throws Exception {
                startActivity(createIntent(BleScanActivity.class));
            }
        });
    }
}
