/*
 * Shows a single voice-command hint under a fixed icon that pulses and sends out ripple circles in
 * an endless loop. onViewCreated fills the hint from getVoiceStringNew, or from getVoiceString
 * with a module key when that is null, then calls startIconPulse. The pulse's second step ends
 * into animateCircles, and the fade end of the third circle restarts the pulse. Tapping next
 * passes this class's Builder to showGuide, and checkReady waits on the presenter's
 * speech-sensitivity load.
 */
package com.mibetro.calverel.ui.activity.firstguide.Fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Consumer;

import com.mibetro.calverel.R;
import com.mibetro.calverel.ui.activity.firstguide.BaseGuideFragment;
import com.mibetro.calverel.ui.activity.firstguide.presenter.BaseDeviceGuidePresenter;
import com.mibetro.midrive.base.ui.ClickThrottle;

public class VoiceSingleGuideFragment extends BaseGuideFragment {
    /**
     * Ripple views are set in onViewCreated before startIconPulse runs, which lets the loop use
     * them.
     */
    private View circle1;
    private View circle2;
    private View circle3;
    private ImageView iconView;
    private TextView infoText;
    /**
     * Starts the ripples at 0, 300 and 600 ms through mSafeHandler; at 1600 ms each, circle3 ends
     * 2200 ms after this call.
     */
    private void animateCircles() {
        animateCircleFade(circle1, 1600, 1f);
        mSafeHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                animateCircleFade(circle2, 1600, 1f);
            }
        }, 300);
        mSafeHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                animateCircleFade(circle3, 1600, 1f);
            }
        }, 600);
    }

    /**
     * Four centred scale steps share the set's interpolator: to 1.03 over 0-800 ms, 0.98 over
     * 800-1400, 1.02 over 1400-1800 and 0.98 over 1800-2200.
     */
    private void startIconPulse(View iconView) {
        AnimationSet animationSet = new AnimationSet(true);
        ScaleAnimation scale1 = new ScaleAnimation(
                1.0f, 1.03f, 1.0f, 1.03f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f
        );
        scale1.setDuration(800);

        ScaleAnimation scale2 = new ScaleAnimation(
                1.0f, 0.98f, 1.0f, 0.98f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f
        );
        scale2.setStartOffset(800);
        scale2.setDuration(600);
        // This step ends at 1400 ms and starts the ripples while the last two pulse steps still
        // run.
        scale2.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                animateCircles();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });


        ScaleAnimation scale3 = new ScaleAnimation(
                1.0f, 1.02f, 1.0f, 1.02f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f
        );
        scale3.setDuration(400);
        scale3.setStartOffset(1400);

        ScaleAnimation scale4 = new ScaleAnimation(
                1.0f, 0.98f, 1.0f, 0.98f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f
        );
        scale4.setDuration(400);
        scale4.setStartOffset(1800);

        scale1.setFillAfter(true);
        scale2.setFillAfter(true);
        scale3.setFillAfter(true);
        scale4.setFillAfter(true);
        animationSet.addAnimation(scale1);
        animationSet.addAnimation(scale2);
        animationSet.addAnimation(scale3);
        animationSet.addAnimation(scale4);
        iconView.startAnimation(animationSet);
    }

    /**
     * Skips the tap when ClickThrottle reports it as a fast repeat, so showGuide is not called for
     * it.
     */
    private void onNextClick(View v) {
        if (ClickThrottle.isFastClick()) {
            return;
        }
        showGuide(Builder.class);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.next).setOnClickListener(this::onNextClick);
        iconView = view.findViewById(R.id.icon);
        infoText = view.findViewById(R.id.info_2_2);
        // Only null falls back to the module lookup; an empty string from getVoiceStringNew is
        // still shown.
        infoText.setText(getCalveRel().getVoiceStringNew() != null ? getCalveRel().getVoiceStringNew() : getCalveRel().getVoiceString("VoiceGuideModule"));
        circle1 = view.findViewById(R.id.dffuse_circle_1);
        circle2 = view.findViewById(R.id.dffuse_circle_2);
        circle3 = view.findViewById(R.id.dffuse_circle_3);
        // The icon is fixed and the pulse always starts, because no argument here turns it off.
        iconView.setImageResource(R.mipmap.dc_ic_70mai_device1500_voice);
        startIconPulse(iconView);
    }

    @Override
    public void createView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        inflater.inflate(R.layout.dc_activity_70mai_device1500_guide_voice, parent);
    }

    /**
     * Scales the circle from initScale to 1.6 about its centre and fades it from 1 to 0.1 over
     * duration. clearAnimation stops any earlier run first, and the circle is visible only while
     * the set runs.
     */
    private void animateCircleFade(final View circle, int duration, float initScale) {
        circle.clearAnimation();
        AnimationSet set = new AnimationSet(true); // 子动画共享插值器
        ScaleAnimation scale = new ScaleAnimation(initScale, 1.6f, initScale, 1.6f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0.1f);
        set.addAnimation(scale);
        set.addAnimation(alphaAnimation);
        set.setDuration(duration);
        set.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                circle.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                circle.setVisibility(View.INVISIBLE);
                // All three circles share this listener code, so the id check lets only the last
                // one restart the pulse, once per cycle.
                if (circle.getId() == R.id.dffuse_circle_3) {
                    //播放动画
                    startIconPulse(iconView);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        circle.startAnimation(set);
    }

    /**
     * Passes only the base arguments; readiness is delegated to the presenter's
     * ensureSpeechSensLoaded.
     */
    public static class Builder extends BaseGuideFragment.GuideItem<VoiceSingleGuideFragment> {

        @NonNull
        @Override
        public VoiceSingleGuideFragment createView() {
            Bundle bundle = buildArgs();
            VoiceSingleGuideFragment guideFragmentNop = new VoiceSingleGuideFragment();
            guideFragmentNop.setArguments(bundle);
            return guideFragmentNop;
        }

        @Override
        public void checkReady(BaseDeviceGuidePresenter presenter, Consumer<Boolean> onResult) {
            presenter.ensureSpeechSensLoaded(onResult);
        }

        @Override
        public Builder setTitle(String title) {
            super.setTitle(title);
            return this;
        }
    }
}
