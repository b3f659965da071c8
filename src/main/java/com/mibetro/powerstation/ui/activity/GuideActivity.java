/*
 * Walks the user through the pages of a ViewAnimator before a Bluetooth scan. step holds the index
 * of the shown page. next moves from page 0 to page 1 once Bluetooth permission is granted, and
 * from page 1 onward opens BleScanActivity with the plugin name. Back goes down one page, or
 * closes the screen at page 0. A permission denial finishes the screen. The "plugin" extra sets
 * the title and, for MaiPowerStation1001, a different tip text and image.
 */
package com.mibetro.powerstation.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.mibetro.midrive.base.ui.BaseProjectActivity;
import com.mibetro.midrive.base.utils.ActivityNavigator;
import com.mibetro.powerstation.R;
import com.mibetro.powerstation.utils.DeviceUtils;

public class GuideActivity extends BaseProjectActivity {

    /**
     * Fade length in milliseconds for both page transitions.
     */
    private static final int ANIMATION_DURATION = 200;
    TextView nextButton;
    ImageView checkBox;
    ViewAnimator container;
    /**
     * Index of the child shown in container; only next and onBackPressedSupport change it.
     */
    int step = 0;
    String pluginName;


    /**
     * AnimationSet(true) makes both children share one interpolator; the rotation runs from 0 to 0
     * degrees, so only the alpha change is visible.
     */
    private Animation createFadeAnimation(boolean fadeIn) {

        AnimationSet animationSet = new AnimationSet(true);

        AlphaAnimation alphaAnim = new AlphaAnimation(fadeIn ? 0.f : 1.0f, fadeIn ? 1.0f : 0.f);
        alphaAnim.setDuration(ANIMATION_DURATION);

        RotateAnimation rotateAnimation = new RotateAnimation(0, 0);

        animationSet.addAnimation(rotateAnimation);

        animationSet.addAnimation(alphaAnim);


        return animationSet;
    }

    /**
     * Needs setContentView and pluginName to be set first, as onCreate orders it.
     */
    void initViews() {
        checkBox = findViewById(R.id.ps_bluetooth_checkbox);
        nextButton = findViewById(R.id.ps_btn_step_one_next);
        container = findViewById(R.id.cl_container);
        container.setInAnimation(createFadeAnimation(true));
        container.setOutAnimation(createFadeAnimation(false));

        TextView tips = findViewById(R.id.ps_tv_open_ble_tips);
        ImageView icon = findViewById(R.id.ps_open_ble_icon);
        // Calling equals on the literal lets a null pluginName fall through to the default tip and
        // icon.
        if ("MaiPowerStation1001".equals(pluginName)) {
            tips.setText(R.string.ps_open_bind_mode_tips_1001);
            icon.setImageResource(R.mipmap.ps_auth_info_tips_1001);
        }
    }

    /**
     * The button's enabled state doubles as the checkbox state, with no separate flag, so each
     * call flips both the image and the button.
     */
    public void clickCheckBox(View view) {
        if (!nextButton.isEnabled()) {
            checkBox.setImageResource(R.drawable.ps_ic_checkbox_checked);
            nextButton.setEnabled(true);
        } else {
            checkBox.setImageResource(R.drawable.ps_ic_checkbox_unchecked);
            nextButton.setEnabled(false);
        }
    }

    public void next(View view) {
        if (step == 0) {
            // step is incremented inside the granted callback, so the page advances only after
            // permission is granted; a denial finishes the activity.
            ActivityNavigator.requestBluetoothPermission(this, GuideActivity.this::finish, () -> showStep(++step));
        }
        // From page 1 on, each click asks for permission again and opens the scan screen, and step
        // stays where it is.
        if (step >= 1) {
            startBleScan();
        }
    }

    @Override
    public void onBackPressedSupport() {
        if (step == 0) {
            finish();
        } else {
            // step is above 0 on this branch, so the decremented index stays valid.
            showStep(--step);
        }


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ps_activity_guide);
        pluginName = getIntent().getStringExtra("plugin");
        setTitle(getString(R.string.ps_add_device, DeviceUtils.getPluginDisplayName(this, pluginName)));
        initViews();
    }


    private void startBleScan() {
        // Forwards the plugin name under the same "plugin" key that this screen reads.
        ActivityNavigator.requestBluetoothPermission(this, GuideActivity.this::finish, () -> {
            Bundle arguments = new Bundle();
            arguments.putString("plugin", pluginName);
            ActivityNavigator.navigateTo(this, BleScanActivity.class, arguments);
        });
    }

    /**
     * showStep must be a valid child index of container.
     */
    void showStep(int showStep) {
        container.setDisplayedChild(showStep);
    }

}
