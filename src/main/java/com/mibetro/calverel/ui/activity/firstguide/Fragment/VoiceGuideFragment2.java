/*
 * Shows a voice-command guide step with an icon, three ripple circles and up to six text rows
 * filled from getCalveRel().getVoiceArr(). Builder writes an icon resource and an animate flag
 * into the fragment arguments, and onViewCreated reads them back to set the icon and decide
 * whether to start the loop. In the loop, the second scale step of startIconPulse ends into
 * animateCircles, which staggers three circle fades; the third circle's fade end calls
 * startIconPulse again, so the cycle repeats. Tapping next passes this class's Builder to
 * showGuide, and checkReady waits on the presenter's speech-sensitivity load.
 */
package com.mibetro.calverel.ui.activity.firstguide.Fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Consumer;

import com.mibetro.calverel.R;
import com.mibetro.calverel.ui.activity.firstguide.BaseGuideFragment;
import com.mibetro.calverel.ui.activity.firstguide.presenter.BaseDeviceGuidePresenter;
import com.mibetro.midrive.base.ui.ClickThrottle;

import java.util.ArrayList;
import java.util.List;

public class VoiceGuideFragment2 extends BaseGuideFragment {

    /**
     * These keys are written by Builder.createView and read by getIconResId and shouldAnimate.
     * Both sides must change together.
     */
    private static final String ARG_ICON_RES = "key";
    private static final String ARG_ANIMATE = "key_1";

    /**
     * Ripple views are set in onViewCreated before any animation starts, so the loop can use them
     * without null checks.
     */
    private View circle1;
    private View circle2;
    private View circle3;
    private ImageView iconView;
    /**
     * Starts the three ripples 0, 300 and 600 ms apart through mSafeHandler, each lasting 1600 ms,
     * so circle3 finishes 2200 ms after this call.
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
     * Returns the icon stored by Builder.createView, or 0 when the fragment has no arguments or
     * the key is missing.
     */
    @DrawableRes
    private int getIconResId() {
        Bundle args = getArguments();
        if (args != null) {
            return args.getInt(ARG_ICON_RES, 0);
        }
        return 0;
    }

    /**
     * Builds a 2200 ms pulse from four scale steps around the view's centre: to 1.03 over 0-800
     * ms, 0.98 over 800-1400, 1.02 over 1400-1800 and 0.98 over 1800-2200. The set is created with
     * shared-interpolator true, so every step uses the set's interpolator.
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
        // Ending at 1400 ms, this step starts the ripple while the last two pulse steps are still
        // running; the ripple then loops back to the pulse through circle3's end.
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
     * Returns early when ClickThrottle reports a fast repeat tap, so showGuide is skipped for that
     * tap.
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
        circle1 = view.findViewById(R.id.dffuse_circle_1);
        circle2 = view.findViewById(R.id.dffuse_circle_2);
        circle3 = view.findViewById(R.id.dffuse_circle_3);
        // Each pair is a text view that receives a phrase and the row view hidden when there is
        // none; list index i maps to voiceArr[i].
        List<Pair<TextView, View>> voiceList = new ArrayList<>();
        voiceList.add(new Pair<>(view.findViewById(R.id.info_2_2), view.findViewById(R.id.text2)));
        voiceList.add(new Pair<>(view.findViewById(R.id.info_3_3), view.findViewById(R.id.text3)));
        voiceList.add(new Pair<>(view.findViewById(R.id.info_4_2), view.findViewById(R.id.text4)));
        voiceList.add(new Pair<>(view.findViewById(R.id.info_5_2), view.findViewById(R.id.text5)));
        voiceList.add(new Pair<>(view.findViewById(R.id.info_6_2), view.findViewById(R.id.text6)));
        voiceList.add(new Pair<>(view.findViewById(R.id.info_7_2), view.findViewById(R.id.text7)));
        iconView.setImageResource(getIconResId());
        // shouldAnimate defaults to true, so a fragment created without Builder arguments still
        // pulses.
        if (shouldAnimate()) {
            startIconPulse(iconView);
        }
        // The array must not be null. Rows past its end or with a null or empty entry are set
        // GONE: a 4-entry array shows rows 1 to 4 and hides 5 and 6, and entries past index 5 are
        // never shown.
        String[] voiceArr = getCalveRel().getVoiceArr();
        for (int i = 0; i < voiceList.size(); i++) {
            Pair<TextView, View> pair = voiceList.get(i);
            if (i < voiceArr.length && !TextUtils.isEmpty(voiceArr[i])) {
                pair.first.setText(voiceArr[i]);
                continue;
            }
            pair.second.setVisibility(View.GONE);
        }
    }

    @Override
    public void createView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        inflater.inflate(R.layout.dc_activity_70mai_device_guide_voice, parent);
    }

    /**
     * Holds the icon and animate flag until createView copies them into arguments. Without
     * withIconAndAnimate, iconRes stays 0 and animate stays false, and that false is written
     * explicitly, so the true default in shouldAnimate does not apply.
     */
    public static class Builder extends BaseGuideFragment.GuideItem<VoiceGuideFragment2> {

        @DrawableRes
        int iconRes;
        boolean animate;

        @Override
        public VoiceGuideFragment2 createView() {
            // Starts from the base item's arguments and adds this fragment's two keys on top.
            Bundle bundle = buildArgs();
            bundle.putInt(ARG_ICON_RES, iconRes);
            bundle.putBoolean(ARG_ANIMATE, animate);
            VoiceGuideFragment2 fragment = new VoiceGuideFragment2();
            fragment.setArguments(bundle);
            return fragment;
        }

        public Builder withIconAndAnimate(@DrawableRes int iconRes, boolean animate) {
            this.iconRes = iconRes;
            this.animate = animate;
            return this;
        }

        /**
         * Delegates readiness to the presenter's ensureSpeechSensLoaded, passing onResult straight
         * through.
         */
        @Override
        public void checkReady(BaseDeviceGuidePresenter presenter, Consumer<Boolean> onResult) {
            presenter.ensureSpeechSensLoaded(onResult);
        }

        @Override
        public Builder setTitle(String s) {
            super.setTitle(s);
            return this;
        }
    }

    private boolean shouldAnimate() {
        Bundle args = getArguments();
        if (args != null) {
            return args.getBoolean(ARG_ANIMATE, true);
        }
        return true;
    }


    /**
     * Grows the circle from initScale to 1.6 times its size about its centre while fading alpha
     * from 1 to 0.1, both over duration. clearAnimation first drops any run still on this circle
     * so a restart does not overlap it; the circle is visible only while the set runs.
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
                // All three circles share this listener code; the id check lets only the
                // last-started circle restart the icon pulse, once per cycle.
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
}
