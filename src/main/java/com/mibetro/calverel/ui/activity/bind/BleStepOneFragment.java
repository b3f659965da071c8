/*
 * First step of a BLE bind guide. It shows a fixed power icon, hides some hint views and clears
 * the host title. On Next it raises the host's suppressDialog flag and hands off to a Bluetooth
 * permission request that decides where the guide goes next. The host is cast to
 * CategoryGuideAcivity for the title, the flag and intent building.
 */
package com.mibetro.calverel.ui.activity.bind;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;

import com.mibetro.calverel.R;
import com.mibetro.calverel.ui.activity.bind.ble.BleScanActivity;
import com.mibetro.midrive.base.ui.BaseFragment;
import com.mibetro.midrive.base.utils.ActivityNavigator;

public class BleStepOneFragment extends BaseFragment {

    private ImageView icon;
    private ImageView iconAnim;
    private View text3;


    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.dc_activity_70mai_guide_ble_step_one, container);
        initViews(root);
    }

    private void initViews(View root) {
        this.icon = root.findViewById(R.id.icon);
        this.iconAnim = root.findViewById(R.id.icon_anim);
        text3 = root.findViewById(R.id.text3);
        ImageView ivDot = root.findViewById(R.id.ivDot);
        TextView info = root.findViewById(R.id.info_2);
        // Adapts the layout for this step: the dot and the third text line are hidden, and the
        // second info line is centred.
        ivDot.setVisibility(View.GONE);
        info.setGravity(Gravity.CENTER);
        this.icon.setImageResource(R.mipmap.dc_ic_2200_wifi_power);
        text3.setVisibility(View.GONE);

        root.findViewById(R.id.next).setOnClickListener(v -> onNextClick(v));
    }

    @Override
    public void onResume() {
        super.onResume();
        // An empty title is set on every resume, replacing any title a previous step left on the
        // host.
        getGuideActivity().setTitle("");
    }

    private void onNextClick(View view) {
        // Raised on the host before the permission request. Nothing in this fragment clears it
        // again.
        getGuideActivity().suppressDialog = true;
        showBleBindDialog();
    }

    private void showBleBindDialog() {
        // Denied finishes the host activity; granted opens the BLE scan screen.
        ActivityNavigator.requestBluetoothPermission(getGuideActivity(), () -> {
            _mActivity.finish();
        }, () -> {
            startActivity(getGuideActivity().createIntent(BleScanActivity.class));
        });
    }

    private CategoryGuideAcivity getGuideActivity() {
        return (CategoryGuideAcivity) _mActivity;
    }

    /**
     * Fades the overlay image from transparent to opaque over one second, then reverses, and
     * repeats without end.
     */
    private void startIconBlink(@DrawableRes int res) {
        iconAnim.setImageResource(res);
        AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
        animation.setDuration(1000);
        animation.setRepeatMode(AlphaAnimation.REVERSE);
        animation.setRepeatCount(AlphaAnimation.INFINITE);
        iconAnim.startAnimation(animation);
    }

}
