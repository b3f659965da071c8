/*
 * Fills the step-one guide page for devices without a screen, choosing icon, title and instruction
 * texts by comparing the host activity's plugin string against fixed names. One group of plugins
 * repositions the icon and plays an animated GIF once through Glide, with HTML-formatted
 * instructions. After the plugin-specific setup, showHotspotName looks the device up in
 * DeviceDatabase through the activity's WifiConnectParam and swaps the hotspot label for one
 * module value. Both methods reach the host through getGuideActivity, so the fragment must sit
 * inside a GuideBaseActivity.
 */
package com.mibetro.calverel.ui.activity.bind;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibetro.calverel.R;
import com.mibetro.calverel.manager.DeviceDatabase;
import com.mibetro.calverel.model.DBDevice;
import com.mibetro.calverel.model.WifiConnectParam;
import com.mibetro.midrive.base.ui.BaseFragment;
import com.mibetro.midrive.base.utils.DensityUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

/**
 * Step-one guide page for devices without a screen. The icon, title and instructions are chosen by
 * the plugin name from the hosting guide activity's getPlugin().
 */
public class StepOneNoScreenFragment extends BaseFragment {
    private AnimationDrawable animation;

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.dc_fragment_step_one_no_screen, container, true);
        FrameLayout frameLayout = (FrameLayout) root.findViewById(R.id.top);
        ImageView iconView = (ImageView) root.findViewById(R.id.icon);
        ImageView iconAnimView = (ImageView) root.findViewById(R.id.icon_anim);
        TextView text1 = (TextView) root.findViewById(R.id.text1);
        TextView info2 = (TextView) root.findViewById(R.id.info_2);
        TextView info3 = (TextView) root.findViewById(R.id.info_3);
        TextView ssidView = (TextView) root.findViewById(R.id.ssid);
        // These six plugin names get the same content as the final else branch, so any plugin not
        // matched by a later branch ends up with this same setup.
        if("MAICalveRel".equals(getGuideActivity().getPlugin()) || "MAIDashCam1s".equals(getGuideActivity().getPlugin()) ||
                "Mai1300HisDashCam".equals(getGuideActivity().getPlugin()) || "Mai1310MstarDashCam".equals(getGuideActivity().getPlugin()) || "Mai1200MstarDashCamIntl".equals(getGuideActivity().getPlugin()) ||
                "Mai1200MstarDashCam".equals(getGuideActivity().getPlugin())) {
            iconView.setImageResource(R.mipmap.dc_device_view_no_sreen);
            text1.setText(R.string.dc_wifi_connect_guide_open_wifi);
            info2.setText(getString(R.string.dc_wifi_connect_guide_jump_system));
            info3.setVisibility(View.GONE);
        } else if ("MAIHisiDashCam2".equals(getGuideActivity().getPlugin())) {
            iconView.setImageResource(R.mipmap.dc_ic_hisi2_device_wifi_power);
            iconAnimView.setVisibility(View.GONE);
            info2.setText(getString(R.string.dc_70mai_guide_step_one_info_2_dr0007));
            info3.setText(getString(R.string.dc_70mai_guide_step_one_info_3_dr0007));
        } else if ("Mai1500HisiDashCam".equals(getGuideActivity().getPlugin()) || "Mai1500HisiDashCamIntl".equals(getGuideActivity().getPlugin()) ) {
            iconView.setImageResource(R.mipmap.dc_ic_1500_wifi_power);
            iconAnimView.setVisibility(View.GONE);
        } else if("Mai2200HisiDashCam".equals(getGuideActivity().getPlugin()) || "Mai2200HisiDashCamIntl".equals(getGuideActivity().getPlugin()) || "Mai4800HisiDashCam".equals(getGuideActivity().getPlugin()) || "Mai4800HisiDashCamIntl".equals(getGuideActivity().getPlugin())) {
            // Mutates the icon's existing FrameLayout params in place, which assumes the icon's
            // parent is a FrameLayout; it runs during view creation, so the new gravity and 60dp
            // top margin apply at the first layout.
            FrameLayout.LayoutParams p = (FrameLayout.LayoutParams) iconView.getLayoutParams();
            p.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            p.topMargin = DensityUtils.dpToPx(60);
            // DiskCacheStrategy.DATA caches the source data on disk, and a CustomTarget is used so
            // the code can set the loop count and start playback itself.
            Glide.with(requireContext()).asGif()
                    .diskCacheStrategy(DiskCacheStrategy.DATA)
                    .load(R.mipmap.dc_ic_ptz_wifi_power).into(new CustomTarget<GifDrawable>() {

                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {

                        }

                        @Override
                        public void onResourceReady(@NonNull GifDrawable resource, @Nullable Transition<? super GifDrawable> transition) {
                            iconView.setImageDrawable(resource);
                            // Limits the GIF to a single play; start is called explicitly after
                            // the loop count is set.
                            resource.setLoopCount(1);
                            resource.start();
                        }
                    });
            iconAnimView.setVisibility(View.GONE);
            info2.setGravity(Gravity.START);
            info3.setGravity(Gravity.START);
            text1.setText(R.string.dc_70mai_guide_step_one_ptz_title);
            // The second string is substituted into the format string, then Html.fromHtml renders
            // any markup in the combined result.
            info2.setText(Html.fromHtml(String.format(getString(R.string.dc_70mai_guide_step_one_ptz_info_2),getString(R.string.dc_70mai_guide_step_one_ptz_info_21))));
            info3.setText(Html.fromHtml(String.format(getString(R.string.dc_70mai_guide_step_one_ptz_info_3),getString(R.string.dc_70mai_guide_step_one_ptz_info_31))));
        } else {
            iconView.setImageResource(R.mipmap.dc_device_view_no_sreen);
            text1.setText(R.string.dc_wifi_connect_guide_open_wifi);
            info2.setText(getString(R.string.dc_wifi_connect_guide_jump_system));
            info3.setVisibility(View.GONE);
        }

        // Runs after every branch, so the hotspot label override applies whichever plugin matched.
        showHotspotName(ssidView);
    }

    /**
     * Walks a chain of lookups, from the connect param to its device id, to the stored device, to
     * its module; any null link returns early and leaves the layout's default hotspot text.
     */
    private void showHotspotName(TextView hotspotNameView) {
        WifiConnectParam connectParam = getGuideActivity().getWifiConnectParam();
        if (connectParam == null) {
            return;
        }
        String deviceId = connectParam.getDeviceId();
        if (deviceId == null) {
            return;
        }
        DeviceDatabase deviceManager = DeviceDatabase.getInstance(getGuideActivity());
        DBDevice device = deviceManager.getDevice(deviceId);
        if (device == null) {
            return;
        }
        if (device.getModule() == null) {
            return;
        }
        // Only this module value replaces the label; every other module keeps the inflated text.
        if (42003 == device.getModule().intValue()) {
            hotspotNameView.setText(getString(R.string.dc_hilink_wifi_connect_hotspot_name));
        }
    }

    private GuideBaseActivity getGuideActivity() {
        // Casts the base fragment's host activity; hosting this fragment in any other activity
        // type throws ClassCastException here.
        return (GuideBaseActivity) _mActivity;
    }
}
