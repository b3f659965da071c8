/*
 * Shows a guide page whose icon_anim view plays a frame animation twice in a row, pauses 400 ms,
 * and then repeats. The builder stores three drawable ids in the arguments. onViewCreated sets the
 * two still images, loads the animation drawable and starts the loop through scheduleNextLoop.
 * scheduleNextLoop, startAnimation and playFrames call one another in a fixed ring driven by
 * mSafeHandler.postDelayed. The next button moves on through showGuide with this page's builder
 * class.
 */
package com.mibetro.calverel.ui.activity.firstguide.Fragment;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibetro.calverel.R;
import com.mibetro.calverel.ui.activity.firstguide.BaseGuideFragment;

public class CamLightFlashingGuideFragment extends BaseGuideFragment {

    /**
     * key holds the static icon, key_1 the first icon_anim image and key_2 the animation drawable.
     */
    private static final String ARG_KEY = "key";
    private static final String ARG_KEY_1 = "key_1";
    private static final String ARG_KEY_2 = "key_2";

    private ImageView iconView;
    private ImageView iconAnimView;
    private AnimationDrawable animationDrawable;

    @DrawableRes
    private int getAnimRes() {
        Bundle args = getArguments();
        return args != null ? args.getInt(ARG_KEY_2, 0) : 0;
    }

    @DrawableRes
    private int getIconAnimRes() {
        Bundle args = getArguments();
        return args != null ? args.getInt(ARG_KEY_1, 0) : 0;
    }

    @DrawableRes
    private int getIconRes() {
        Bundle args = getArguments();
        return args != null ? args.getInt(ARG_KEY, 0) : 0;
    }

    private void onNextClick(View view) {
        showGuide(CamLightFlashingGuideBuilder.class);
    }

    @Override
    public void onViewCreated(@NonNull View contentView, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(contentView, savedInstanceState);
        contentView.findViewById(R.id.next)
                .setOnClickListener(v -> CamLightFlashingGuideFragment.this.onNextClick(v));

        iconView = contentView.findViewById(R.id.icon);
        iconAnimView = contentView.findViewById(R.id.icon_anim);
        applyIconLayout(iconView);
        applyIconLayout(iconAnimView);
        iconView.setImageResource(getIconRes());
        iconAnimView.setImageResource(getIconAnimRes());
        // animRes must name a drawable that inflates to an AnimationDrawable, or the cast throws.
        // This one instance is reused for every pass.
        animationDrawable = (AnimationDrawable) getResources().getDrawable(getAnimRes());
        scheduleNextLoop();
    }

    /**
     * Plays one pass and schedules what follows: phase 0 is followed directly by phase 1, and
     * phase 1 hands back to scheduleNextLoop. A running animation is stopped first because start()
     * has no effect on a running AnimationDrawable. The delay is the sum of all frame durations.
     * For example, three 200 ms frames give 600 ms, so two passes plus the pause make a 1600 ms
     * cycle.
     */
    private void playFrames(int phase) {
        if (animationDrawable == null) {
            return;
        }
        if (animationDrawable.isRunning()) {
            animationDrawable.stop();
        }
        iconAnimView.setImageDrawable(animationDrawable);
        animationDrawable.start();
        int duration = 0;
        for (int i = 0; i < animationDrawable.getNumberOfFrames(); i++) {
            duration += animationDrawable.getDuration(i);
        }
        mSafeHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (phase == 0) {
                    playFrames(1);
                } else {
                    scheduleNextLoop();
                }
            }
        }, duration);
    }

    private void startAnimation() {
        playFrames(0);
    }

    /**
     * Start of each cycle: waits 400 ms before the first of the two passes.
     */
    private void scheduleNextLoop() {
        mSafeHandler.postDelayed(() -> startAnimation(), 400L);
    }

    @Override
    public void createView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        inflater.inflate(R.layout.dc_activity_70mai_device_guide_cam_light_flashing, parent);
    }

    /**
     * setIconResources and setAnimRes fill the ids that createView writes into the arguments. Any
     * id left unset stays 0.
     */
    public static class CamLightFlashingGuideBuilder extends GuideItem<CamLightFlashingGuideFragment> {

        @Override
        public CamLightFlashingGuideBuilder setTitle(String title) {
            super.setTitle(title);
            return this;
        }

        @DrawableRes
        int iconRes;
        @DrawableRes
        int iconAnimRes;
        @DrawableRes
        int animRes;

        @Override
        public CamLightFlashingGuideFragment createView() {
            Bundle args = buildArgs();
            args.putInt(ARG_KEY, iconRes);
            args.putInt(ARG_KEY_1, iconAnimRes);
            args.putInt(ARG_KEY_2, animRes);
            CamLightFlashingGuideFragment fragment = new CamLightFlashingGuideFragment();
            fragment.setArguments(args);
            return fragment;
        }

        public CamLightFlashingGuideBuilder setIconResources(@DrawableRes int iconRes,
                                                             @DrawableRes int iconAnimRes) {
            this.iconRes = iconRes;
            this.iconAnimRes = iconAnimRes;
            return this;
        }

        public CamLightFlashingGuideBuilder setAnimRes(@DrawableRes int animRes) {
            this.animRes = animRes;
            return this;
        }

        @Override
        public CamLightFlashingGuideBuilder setIconSize(int... iconSizeInfo) {
            super.setIconSize(iconSizeInfo);
            return this;
        }
    }
}
