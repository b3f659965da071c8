/*
 * Shows a guide page with a fixed icon over an animated image that cycles through three drawables,
 * every 4 seconds, alongside three indicator views of which exactly one is enabled per step. The
 * nested builder writes five drawable ids into the fragment's arguments Bundle, and the private
 * getters read them back by the same keys. onViewCreated binds the views, sets both images and
 * starts the cycle. The three phase methods then post one another through mSafeHandler.postDelayed
 * in a ring with no end condition. The next button leaves through showGuide with this page's
 * builder class.
 */
package com.mibetro.calverel.ui.activity.firstguide.Fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.mibetro.calverel.R;
import com.mibetro.calverel.ui.activity.firstguide.BaseGuideFragment;

public class CamLightBrightGuideFragment extends BaseGuideFragment {

    /**
     * Keys shared by the getters and the builder's createView: key holds iconRes, key_1 animRes,
     * and key_2 to key_4 the three phase drawables. Renaming a key on one side only makes its
     * getter fall back to 0.
     */
    private static final String ARG_KEY = "key";
    private static final String ARG_KEY_1 = "key_1";
    private static final String ARG_KEY_2 = "key_2";
    private static final String ARG_KEY_3 = "key_3";
    private static final String ARG_KEY_4 = "key_4";

    private View indicator1View;
    private View indicator2View;
    private View indicator3View;
    private ImageView iconView;
    private ImageView iconAnimView;
    private ImageView animImageView;

    /**
     * Each getter returns 0 when there are no arguments or the key is absent. The phase getters
     * feed ContextCompat.getDrawable, so setPhaseResources must be called before createView.
     */
    @DrawableRes
    private int getFirstIconRes() {
        Bundle args = getArguments();
        return args != null ? args.getInt(ARG_KEY_1, 0) : 0;
    }

    @DrawableRes
    private int getSecondIconRes() {
        Bundle args = getArguments();
        return args != null ? args.getInt(ARG_KEY_2, 0) : 0;
    }

    @DrawableRes
    private int getThirdIconRes() {
        Bundle args = getArguments();
        return args != null ? args.getInt(ARG_KEY_3, 0) : 0;
    }

    @DrawableRes
    private int getFourthIconRes() {
        Bundle args = getArguments();
        return args != null ? args.getInt(ARG_KEY_4, 0) : 0;
    }

    @DrawableRes
    private int getIconRes() {
        Bundle args = getArguments();
        return args != null ? args.getInt(ARG_KEY, 0) : 0;
    }

    private void onNextClick(View view) {
        showGuide(CamLightBrightGuideBuilder.class);
    }

    @Override
    public void onViewCreated(@NonNull View contentView, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(contentView, savedInstanceState);
        contentView.findViewById(R.id.next)
                .setOnClickListener(v -> CamLightBrightGuideFragment.this.onNextClick(v));

        indicator1View = contentView.findViewById(R.id.text2);
        indicator2View = contentView.findViewById(R.id.text3);
        indicator3View = contentView.findViewById(R.id.text4);

        iconView = contentView.findViewById(R.id.icon);
        // animImageView and iconAnimView refer to the same view, so the key_1 image set on
        // icon_anim below is replaced as soon as showPhaseOne runs.
        animImageView = iconAnimView = contentView.findViewById(R.id.icon_anim);
        applyIconLayout(iconView);
        applyIconLayout(iconAnimView);
        iconView.setImageResource(getIconRes());
        iconAnimView.setImageResource(getFirstIconRes());
        indicator1View.setEnabled(true);
        indicator2View.setEnabled(false);
        indicator3View.setEnabled(false);
        showPhaseOne();
    }

    /**
     * First step: shows the key_2 drawable, enables only the first indicator and schedules
     * showPhaseTwo 4000 ms later. Each phase posts only its successor, so one call here starts one
     * endless chain.
     */
    private void showPhaseOne() {
        animImageView.setImageDrawable(ContextCompat.getDrawable(_mActivity, getSecondIconRes()));
        indicator1View.setEnabled(true);
        indicator2View.setEnabled(false);
        indicator3View.setEnabled(false);
        mSafeHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showPhaseTwo();
            }
        }, 4000L);
    }

    /**
     * Second step: shows the key_3 drawable, enables only the middle indicator, then calls
     * showPhaseThree after 4000 ms.
     */
    private void showPhaseTwo() {
        animImageView.setImageDrawable(ContextCompat.getDrawable(_mActivity, getThirdIconRes()));
        indicator1View.setEnabled(false);
        indicator2View.setEnabled(true);
        indicator3View.setEnabled(false);
        mSafeHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showPhaseThree();
            }
        }, 4000L);
    }

    /**
     * Third step: shows the key_4 drawable and enables only the last indicator, then hands back to
     * showPhaseOne. The timeline is phase one at 0 s, phase two at 4 s, phase three at 8 s and
     * phase one again at 12 s.
     */
    private void showPhaseThree() {
        animImageView.setImageDrawable(ContextCompat.getDrawable(_mActivity, getFourthIconRes()));
        indicator1View.setEnabled(false);
        indicator2View.setEnabled(false);
        indicator3View.setEnabled(true);
        mSafeHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showPhaseOne();
            }
        }, 4000L);
    }

    /**
     * Inflates straight into parent. onViewCreated then looks up next, text2 to text4, icon and
     * icon_anim, so the layout must contain those ids.
     */
    @Override
    public void createView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        inflater.inflate(R.layout.dc_activity_70mai_device_guide_cam_light_bright, parent);

    }

    /**
     * Ids are set with setIconResources and setPhaseResources, and createView packs them into the
     * arguments. Any field left unset is stored as 0.
     */
    public static class CamLightBrightGuideBuilder extends GuideItem<CamLightBrightGuideFragment> {

        /**
         * Overridden only to narrow the return type so calls can chain on this builder.
         */
        @Override
        public CamLightBrightGuideBuilder setTitle(String title) {
            super.setTitle(title);
            return this;
        }

        @DrawableRes
        int iconRes;
        @DrawableRes
        int animRes;
        @DrawableRes
        int phase1Res;
        @DrawableRes
        int phase2Res;
        @DrawableRes
        int phase3Res;

        /**
         * Starts from the base buildArgs Bundle and adds the five ids under the keys the
         * fragment's getters read.
         */
        @Override
        public CamLightBrightGuideFragment createView() {
            Bundle args = buildArgs();
            args.putInt(ARG_KEY, iconRes);
            args.putInt(ARG_KEY_1, animRes);
            args.putInt(ARG_KEY_2, phase1Res);
            args.putInt(ARG_KEY_3, phase2Res);
            args.putInt(ARG_KEY_4, phase3Res);
            CamLightBrightGuideFragment fragment = new CamLightBrightGuideFragment();
            fragment.setArguments(args);
            return fragment;
        }

        public CamLightBrightGuideBuilder setIconResources(@DrawableRes int iconRes,
                                                           @DrawableRes int animRes) {
            this.iconRes = iconRes;
            this.animRes = animRes;
            return this;
        }

        public CamLightBrightGuideBuilder setPhaseResources(@DrawableRes int phase1Res,
                                                            @DrawableRes int phase2Res,
                                                            @DrawableRes int phase3Res) {
            this.phase1Res = phase1Res;
            this.phase2Res = phase2Res;
            this.phase3Res = phase3Res;
            return this;
        }

        @Override
        public CamLightBrightGuideBuilder setIconSize(int... iconSizeInfo) {
            super.setIconSize(iconSizeInfo);
            return this;
        }
    }
}
