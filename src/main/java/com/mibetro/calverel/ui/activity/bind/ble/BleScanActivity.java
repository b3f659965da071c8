/*
 * Scans for Bluetooth LE devices that match the current category or plugin and hands any hits to
 * BleScanResultActivity. onCreate labels the page and requests Bluetooth permission; one callback
 * finishes the screen, the other calls startScan. startScan collects (type, module) pairs, wraps a
 * 10-second MiBeacon search in an Observable, and adds each supported device to foundDevices;
 * stopping or failing completes the stream, and both completion and error lead to showScanResult.
 * That method either forwards the list and finishes or shows the failure panel with a retry
 * button, which runs the permission check and scan again.
 */
package com.mibetro.calverel.ui.activity.bind.ble;

import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.mibetro.calverel.CalveRel;
import com.mibetro.calverel.R;
import com.mibetro.calverel.manager.CalveRelManager;
import com.mibetro.calverel.ui.activity.bind.GuideBaseActivity;
import com.mibetro.calverel.utils.CalveRelUtils;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.model.DeviceType;
import com.mibetro.midrive.base.utils.ActivityNavigator;
import com.mibetro.midrive.base.utils.LogUtils;
import com.mibetro.midrive.base.utils.RxSchedulers;
import com.xiaomi.miot.core.bluetooth.BluetoothManager;
import com.xiaomi.miot.core.bluetooth.ble.BleDevice;
import com.xiaomi.miot.core.bluetooth.ble.callback.SearchCallback;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import functions.ThrowingRunnable;

import java.util.ArrayList;
import java.util.List;

public class BleScanActivity extends GuideBaseActivity {
    private ImageView waveView1, waveView2, waveView3;
    private ImageView scanIcon;
    private View retryView;
    private View scanContainer;
    private View scanFailContainer;
    /**
     * Duplicates are filtered with contains, so equality of BleDevice decides whether a repeated
     * hit adds a second entry.
     */
    private final ArrayList<BleDevice> foundDevices = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dc_activity_ble_scan);
        setTitle("");
        String name;
        // A category value of zero or more selects the category's name for the labels; a negative
        // value falls back to the plugin name.
        if (getCategory() >= 0) {
            name = CalveRelUtils.getCategoryName(this, getCategory());
        } else {
            name = CalveRelUtils.getPluginName(this, getPlugin());
        }
        ((TextView) findViewById(R.id.scanning)).setText(getString(R.string.dc_ble_scan_info_2, name));
        ((TextView) findViewById(R.id.scan_fail)).setText(getString(R.string.dc_ble_scan_fail, name));
        waveView1 = (ImageView) findViewById(R.id.iv_wave_1);
        waveView2 = (ImageView) findViewById(R.id.iv_wave_2);
        waveView3 = (ImageView) findViewById(R.id.iv_wave_3);
        scanIcon = (ImageView) findViewById(R.id.iv_ble_scan);
        retryView = findViewById(R.id.retry);
        scanContainer = findViewById(R.id.scan_container);
        scanFailContainer = findViewById(R.id.scan_fail_container);
        findViewById(R.id.retry).setOnClickListener(this::onRetryClick);
        // Nothing is scanned until the permission request calls back into startScan.
        checkPermissionsAndScan();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the looping animations and stops the search so its callbacks do not keep arriving
        // after the screen is gone.
        stopWaveAnimations();
        BluetoothManager.get().stopSearch();
    }

    private void stopWaveAnimations() {
        // All four animated views are assigned together in onCreate, so checking the first one
        // stands in for the rest.
        if (waveView1 != null) {
            waveView1.clearAnimation();
            waveView2.clearAnimation();
            waveView3.clearAnimation();
            scanIcon.clearAnimation();
        }
    }

    private void onRetryClick(View view) {
        checkPermissionsAndScan();
    }

    /**
     * Errors are treated like a normal end: whatever was found so far is shown.
     */
    private void onScanError(Throwable e) throws Exception {
        showScanResult();
    }

    private void onScanComplete() throws Exception {
        showScanResult();
    }

    /**
     * Flattens each supported DeviceType into a (type, module) pair; a plugin listing two device
     * types yields two pairs.
     */
    private List<Pair<Integer, Integer>> buildSupportPairs(CalveRel calveRel) {
        List<Pair<Integer, Integer>> pairs = new ArrayList<>();
        for (DeviceType supported : calveRel.supportList()) {
            pairs.add(new Pair<>(supported.getType(), supported.getModule()));
        }
        return pairs;
    }

    private void addFoundDevice(BleDevice bleDevice) throws Exception {
        if (!foundDevices.contains(bleDevice)) {
            foundDevices.add(bleDevice);
        }
    }

    private void showScanResult() {
        // Any hit moves on to the result list, and finish removes this screen from the back stack;
        // with no hits the scan UI turns into the failure panel.
        if (foundDevices != null && foundDevices.size() > 0) {
            Intent intent = createIntent(BleScanResultActivity.class);
            intent.putParcelableArrayListExtra(BleScanResultActivity.EXTRA_RESULT_LIST, foundDevices);
            startActivity(intent);
            finish();
        } else {
            LogUtils.d("===> onScanStop");
            scanIcon.clearAnimation();
            scanIcon.setImageResource(R.mipmap.dc_ic_bluetooth_scan_fail);
            scanContainer.setVisibility(View.GONE);
            scanFailContainer.setVisibility(View.VISIBLE);
            // Slides the failure panel up into place from 70% of its own height below, over 200ms.
            Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 0.7f, Animation.RELATIVE_TO_SELF, 0);
            animation.setDuration(200);
            scanFailContainer.startAnimation(animation);
        }
    }

    /**
     * The three rings scale over consecutive ranges (1 to 1.89, 1.89 to 3.64, 3.64 to 4.89) while
     * their alpha fades from 0.16 down to 0, all on the same 800ms cycle, so together they read as
     * one widening, fading wave around the rotating icon.
     */
    private void startWaveAnimations() {
        startWave1Animation();
        startWave2Animation();
        startWave3Animation();
        startScanIconRotation();
    }

    private void startWave1Animation() {
        AnimationSet animationSet = new AnimationSet(true);// 参数true表示使用同一个插补器
        ScaleAnimation anim =
                new ScaleAnimation(1f, 1.89f, 1f, 1.89f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                        0.5f); // 补间动画使用缩放
        anim.setRepeatCount(-1);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.16f, 0.08f);
        alphaAnimation.setRepeatCount(-1);
        animationSet.addAnimation(anim);
        animationSet.addAnimation(alphaAnimation);
        // Duration set on the AnimationSet is pushed down to its children, so the scale and the
        // alpha share the 800ms cycle.
        animationSet.setDuration(800);
        animationSet.setInterpolator(new LinearInterpolator()); // 插补器
        waveView1.startAnimation(animationSet);
    }

    private void startWave2Animation() {
        AnimationSet animationSet = new AnimationSet(true);// 参数true表示使用同一个插补器
        ScaleAnimation anim =
                new ScaleAnimation(1.89f, 3.64f, 1.89f, 3.64f, Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f); // 补间动画使用缩放
        anim.setRepeatCount(-1);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.08f, 0.04f);
        alphaAnimation.setRepeatCount(-1);
        animationSet.addAnimation(anim);
        animationSet.addAnimation(alphaAnimation);
        animationSet.setDuration(800);
        animationSet.setInterpolator(new LinearInterpolator()); // 插补器
        waveView2.startAnimation(animationSet);
    }

    private void startWave3Animation() {
        AnimationSet animationSet = new AnimationSet(true);// 参数true表示使用同一个插补器
        ScaleAnimation anim =
                new ScaleAnimation(3.64f, 4.89f, 3.64f, 4.89f, Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f); // 补间动画使用缩放
        anim.setRepeatCount(-1);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.04f, 0);
        alphaAnimation.setRepeatCount(-1);
        animationSet.addAnimation(anim);
        animationSet.addAnimation(alphaAnimation);
        animationSet.setDuration(800);
        animationSet.setInterpolator(new LinearInterpolator()); // 插补器
        waveView3.startAnimation(animationSet);
    }

    private void startScanIconRotation() {
        AnimationSet animationSet = new AnimationSet(true);// 参数true表示使用同一个插补器
        // Spins the icon one full turn about its centre every 800ms, repeating until cleared.
        RotateAnimation anim = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setRepeatCount(-1);
        animationSet.addAnimation(anim);
        animationSet.setDuration(800);
        animationSet.setInterpolator(new LinearInterpolator()); // 插补器
        scanIcon.startAnimation(animationSet);
    }

    /**
     * The first callback finishes the activity and the second starts the scan; ActivityNavigator
     * decides which outcome of the permission request triggers which.
     */
    void checkPermissionsAndScan() {
        ActivityNavigator.requestBluetoothPermission(this,
                new ThrowingRunnable() {
                    @Override
                    public void run() throws Exception {
                        finish();
                    }
                },
                new ThrowingRunnable() {
                    @Override
                    public void run() throws Exception {
                        startScan();
                    }
                });
    }

    private void startScan() {
        // Resets the icon and panels to the scanning state, which a retry needs after the failure
        // panel has been shown.
        scanIcon.setImageResource(R.mipmap.dc_ic_bluetooth_scan);
        scanContainer.setVisibility(View.VISIBLE);
        scanFailContainer.setVisibility(View.GONE);
        startWaveAnimations();
        final List<Pair<Integer, Integer>> pairs = new ArrayList<>();
        // In category mode, pairs come from every BLE-capable plugin of the category that the
        // application registers; in plugin mode, only the current plugin's supported types are
        // used.
        if (getCategory() >= 0) {
            for (CalveRel calveRel : CalveRelManager.getInstance(BleScanActivity.this).getByCategory(getCategory())) {
                if (!calveRel.supportBLE()) {
                    continue;
                }

                if (BaseApplication.fromContext(BleScanActivity.this).shouldRegisterPlugin(calveRel)) {
                    pairs.addAll(buildSupportPairs(calveRel));
                }
            }
        } else {
            pairs.addAll(buildSupportPairs(CalveRelManager.getInstance(BleScanActivity.this).findByPlugin(getPlugin())));
        }
        // The subscription is passed to addDisposable, and its three handlers route devices to
        // addFoundDevice and both error and completion to showScanResult.
        addDisposable(Observable.create(new ObservableOnSubscribe<BleDevice>() {
            @Override
            public void subscribe(final ObservableEmitter<BleDevice> e) throws Exception {
                BluetoothManager.get().searchBleByMiBeacon(pairs,
                        new SearchCallback() {
                            @Override
                            public void onFound(BleDevice bleDevice) {
                                // Maps the advertised type and model back to a plugin and forwards
                                // the device only if that plugin supports the advertised channel,
                                // so matching pairs alone are not enough.
                                CalveRel calveRel = CalveRelManager.getInstance(BleScanActivity.this).findByDeviceType(new DeviceType(bleDevice.deviceType, bleDevice.deviceModel));
                                if (CalveRelUtils.isDeviceSupported(bleDevice.deviceChannel, calveRel)) {
                                    e.onNext(bleDevice);
                                }
                            }

                            @Override
                            public void onFailed(int code) {
                                // The failure code is dropped and the stream completes as on a
                                // normal stop, so the UI cannot tell a failed search from an empty
                                // one.
                                e.onComplete();
                            }

                            @Override
                            public void onStop() {
                                e.onComplete();
                            }
                        },
                        10000); // 扫描10s
            }
        })
                .compose(RxSchedulers.ioToMainTransformer()).subscribe((bleDevice) -> {
                    addFoundDevice(bleDevice);
                },
                    (e) -> {
                        onScanError(e);
                    },
                    () -> {
                        onScanComplete();
                    }));
    }
}
