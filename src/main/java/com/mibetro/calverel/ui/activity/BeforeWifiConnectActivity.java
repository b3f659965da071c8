/*
 * Shows an animated hint played once before Wi-Fi connection and, on Next, hands off to
 * WifiConnectActivity. The BSSID and device id travel from start through the intent extras to the
 * click handler. That handler closes this screen and starts the connection flow with type 3, given
 * both as an argument and in a bundle.
 */
package com.mibetro.calverel.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibetro.calverel.R;
import com.mibetro.calverel.ui.BaseActivity;
import com.mibetro.midrive.base.utils.DensityUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

public class BeforeWifiConnectActivity extends BaseActivity {

    public static final String EXTRA_BSSID = "bssid";
    /**
     * Lower-case "deviceid", unlike the "deviceId" key of BaseDeviceActivity; this screen reads
     * the extra itself because it extends BaseActivity.
     */
    public static final String EXTRA_DEVICE_ID = "deviceid";

    public static void start(Activity activity, String bssid, String deviceId) {
        Intent intent = new Intent(activity, BeforeWifiConnectActivity.class);
        intent.putExtra(EXTRA_BSSID, bssid);
        intent.putExtra(EXTRA_DEVICE_ID, deviceId);
        activity.startActivity(intent);
    }

    /**
     * Finishes this screen so it does not stay in the back stack behind the connection screen.
     */
    private void onNextClicked(String bssid, String deviceId, View view) {
        finish();
        Bundle bundle = new Bundle();
        bundle.putInt("type", 3);
        WifiConnectActivity.startWifiConnect(BeforeWifiConnectActivity.this, 3, bssid, deviceId, bundle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_before_wifi_connect);
        setTitle(R.string.dc_setting);
        String bssid = getIntent().getStringExtra(EXTRA_BSSID);
        String deviceId = getIntent().getStringExtra(EXTRA_DEVICE_ID);
        ImageView icon = findViewById(R.id.icon);

        ImageView iconAnim = findViewById(R.id.icon_anim);

        // Pins the GIF icon to the top center, 60 dp down, by editing the existing layout params
        // object.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) icon.getLayoutParams();
        layoutParams.gravity= Gravity.TOP|Gravity.CENTER_HORIZONTAL;
        layoutParams.topMargin= DensityUtils.dp2px(60);
        // DATA caches the source GIF on disk. The custom target sets the drawable itself so the
        // loop count can be applied before playback starts.
        Glide.with(this)
                .asGif()
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .load(R.mipmap.dc_ic_ptz_wifi_power)
                .into(new CustomTarget<GifDrawable>() {
                    @Override
                    public void onResourceReady(@NonNull GifDrawable resource, @Nullable Transition<? super GifDrawable> transition) {
                        icon.setImageDrawable(resource);
                        resource.setLoopCount(1); // 需要循环放在 start 之前
                        resource.start();
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {

                    }
                });
        // Only the GIF icon animates; the second image stays hidden.
        iconAnim.setVisibility(View.GONE);
        findViewById(R.id.next).setOnClickListener(v -> onNextClicked(bssid, deviceId, v));
    }
}
