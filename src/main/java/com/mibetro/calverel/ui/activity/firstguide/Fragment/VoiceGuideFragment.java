/*
 * Voice-control guide page. It shows the dash cam's voice command text and four gifs in turn, and
 * it links either to finishing setup or to the voice help page. gifCycleRunnable shows the next
 * gif on mSafeHandler and reposts itself every 3000 ms while the fragment is visible. onResume
 * restarts the cycle and onPause removes it. onViewCreated finds the views first, and
 * initVoiceViews then shows the current gif and colours the second and fourth lines. The builder
 * reports ready at once.
 */
package com.mibetro.calverel.ui.activity.firstguide.Fragment;

import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.util.Consumer;

import com.mibetro.calverel.R;
import com.mibetro.calverel.model.HelperModel;
import com.mibetro.calverel.ui.activity.firstguide.BaseGuideFragment;
import com.mibetro.calverel.ui.activity.firstguide.presenter.BaseDeviceGuidePresenter;
import com.mibetro.calverel.ui.activity.menusetting.redesign.SettingCommonHelperActivity;
import com.mibetro.midrive.base.ui.ClickThrottle;
import com.bumptech.glide.Glide;

public class VoiceGuideFragment extends BaseGuideFragment {
    private TextView[] textViews;
    private TextView textView1;
    private TextView textView2;
    private TextView textView3;
    private TextView textView4;
    private ImageView gifImage;
    private int[] gifResIds = {R.mipmap.dc_gif_guide_voice_hello,
            R.mipmap.dc_gif_guide_voice_en,
            R.mipmap.dc_gif_guide_voice_open,
            R.mipmap.dc_gif_guide_voice_ok};
    /**
     * Index of the gif shown most recently. A value of -1 means the last gif was just shown and
     * the next step starts again at the first.
     */
    int gifIndex = 0;
    /**
     * Set from the array length when the fragment is built, so with the four entries it is 4.
     */
    int gifCount = gifResIds.length;
    private Runnable gifCycleRunnable = new Runnable() {
        @Override
        public void run() {
            // When the fragment is not visible the runnable neither loads nor reposts, so the
            // cycle stays stopped until onResume posts it again.
            if (isVisible()) {
                // advance to the next gif; after the last one the index wraps to -1 so the next step shows the first
                Glide.with(getGuideActivity()).load(gifResIds[++gifIndex]).into(gifImage);
                // Trace with 4 gifs: runs at index 0, 1 and 2 show indexes 1, 2 and 3. At 3 the
                // index is set to -1, so the next run shows index 0.
                if (gifIndex == gifCount - 1) {
                    gifIndex = -1;
                }
                // Removing before posting leaves at most one pending copy of this runnable on the
                // handler.
                mSafeHandler.removeCallbacks(this);
                mSafeHandler.postDelayed(this, 3000);
            }

        }
    };


    private void initVoiceViews() {
        textViews = new TextView[]{textView1, textView2, textView3, textView4};
        // The index -1 is mapped back to the last gif, the one shown just before the wrap. On
        // first creation the index is 0, so the first gif is shown.
        Glide.with(this).load(gifResIds[gifIndex < 0 ? gifCount - 1 : gifIndex]).into(gifImage);
        textView2.setTextColor(ResourcesCompat.getColor(getResources(), R.color.colorAccent, null));
        textView4.setTextColor(ResourcesCompat.getColor(getResources(), R.color.colorAccent, null));
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the cycle, so no queued run fires while the page is paused.
        mSafeHandler.removeCallbacks(gifCycleRunnable);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Remove-then-post keeps a single pending run even across repeated resumes. The first
        // change comes 3000 ms after resume.
        mSafeHandler.removeCallbacks(gifCycleRunnable);
        mSafeHandler.postDelayed(gifCycleRunnable, 3000);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable @org.jetbrains.annotations.Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((TextView) view.findViewById(R.id.dr2200_control_voices_tv)).setText(getCalveRel().getVoiceStringNew());
        view.findViewById(R.id.next).setOnClickListener(this::onNextClick);
        textView1 = (TextView) view.findViewById(R.id.guide_voice_2200_tv1);
        textView2 = (TextView) view.findViewById(R.id.guide_voice_2200_tv2);
        textView3 = (TextView) view.findViewById(R.id.guide_voice_2200_tv3);
        textView4 = (TextView) view.findViewById(R.id.guide_voice_2200_tv4);
        gifImage = (ImageView) view.findViewById(R.id.guide_voice_2200_gif_iv);

        TextView knowMore = (TextView) view.findViewById(R.id.know_more_tv);
        knowMore.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        knowMore.setOnClickListener(this::onKnowMoreClick);
        // Must run after the lookups above, because it reads gifImage and the text view fields.
        initVoiceViews();
    }

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        inflater.inflate(R.layout.dc_activity_2200_guide_voice, container);
    }

    private void onNextClick(View view) {
        // Returns early when ClickThrottle reports a fast click, so a quick double tap does not
        // call finishSetup twice.
        if (ClickThrottle.isFastClick()) {
            return;
        }
        finishSetup(true);
    }

    private void onKnowMoreClick(View view) {
        if (ClickThrottle.isFastClick()) {
            return;
        }
        // Opens the shared helper screen for the current device's id with the GUIDE_VOICE model.
        SettingCommonHelperActivity.launchWithModel(getGuideActivity(), getGuideActivity().getDevice().getDeviceId(), HelperModel.GUIDE_VOICE);
    }

    public static class VoiceGuideFragmentBuilder extends GuideItem<VoiceGuideFragment> {
        @Override
        public VoiceGuideFragmentBuilder setTitle(String title) {
            super.setTitle(title);
            return this;
        }

        @NonNull
        @Override
        public VoiceGuideFragment createView() {
            Bundle bundle = buildArgs();
            VoiceGuideFragment fragment = new VoiceGuideFragment();
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public void checkReady(BaseDeviceGuidePresenter presenter, Consumer<Boolean> observe) {
            // The page needs no device data, so it is always reported ready.
            observe.accept(true);
        }
    }
}
