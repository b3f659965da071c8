/*
 * Shows the voice phrases from getCalveRel().getVoiceArr() as items packed into ViewPager pages
 * sized to the pager itself. onViewCreated posts setupPager so packing runs after the pager has
 * been laid out; splitVoiceIntoPages measures each phrase's item view to fill rows up to 90% of
 * the inner width and pages up to the pager height. The pages feed VoiceOperatePagerAdapter, and a
 * page-change listener drives a CircleIndicator that is hidden when there is one page or none.
 * Tapping next calls finishSetup(true).
 */
package com.mibetro.calverel.ui.activity.firstguide.Fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Consumer;
import androidx.viewpager.widget.ViewPager;

import com.mibetro.calverel.R;
import com.mibetro.calverel.ui.activity.firstguide.BaseGuideFragment;
import com.mibetro.calverel.ui.activity.firstguide.presenter.BaseDeviceGuidePresenter;
import com.mibetro.calverel.ui.adapter.VoiceOperatePagerAdapter;
import com.mibetro.midrive.base.ui.BaseProjectActivity;
import com.mibetro.midrive.base.ui.ClickThrottle;
import com.mibetro.midrive.base.ui.widget.banner.config.IndicatorConfig;
import com.mibetro.midrive.base.ui.widget.banner.indicator.CircleIndicator;
import com.mibetro.midrive.base.utils.DensityUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class VoicePagerGuideFragment extends BaseGuideFragment {

    /**
     * Copies the array into a mutable list; the array must not be null.
     */
    private List<String> getVoiceList() {
        String[] voiceArr = getCalveRel().getVoiceArr();
        return new ArrayList<>(Arrays.asList(voiceArr));
    }

    /**
     * Packs greedily in list order, tracking a running row width and a running page height; a new
     * page starts when the next item's height would push the page height past the pager height. It
     * reads the pager's size, so it must run after layout.
     */
    private List<List<String>> splitVoiceIntoPages(List<String> voiceList, ViewPager viewPager) {
        List<List<String>> pageList = new ArrayList<>();
        List<String> currentPageVoices = new ArrayList<>();

        int viewPagerHeight = viewPager.getHeight();
        int viewPagerWidth = viewPager.getWidth();
        // 计算内边距
        int paddingStart = viewPager.getPaddingStart();
        int paddingEnd = viewPager.getPaddingEnd();

        // Example: width 1000 with 20 px padding on each side gives 960, so rows wrap at 864.
        int totalWidth = viewPagerWidth - paddingStart - paddingEnd;

        int currentRowWidth = 0;
        int currentRowHeight = 0;

        for (int i = 0; i < voiceList.size(); i++) {
            String voice = voiceList.get(i);
            // Create a TextView for the current voice
            View itemView = LayoutInflater.from(_mActivity).inflate(R.layout.item_voice_operate, null, false);
            TextView textView = itemView.findViewById(R.id.tvName);
            textView.setText(voice);

            // Measure the TextView
            textView.measure(0, 0);
            // measure(0, 0) is an unspecified spec, giving the text's natural size; the item's
            // footprint is that size plus the text view's padding.
            int itemWidth = textView.getMeasuredWidth() + textView.getPaddingStart() + textView.getPaddingEnd();
            int itemHeight = textView.getMeasuredHeight()  + textView.getPaddingTop() + textView.getPaddingBottom();

            // Page break: the finished list is stored and both counters restart, so this item goes
            // on the new page's first row.
            if (currentRowHeight + itemHeight > viewPagerHeight) {
                pageList.add(currentPageVoices);
                currentPageVoices = new ArrayList<>();
                currentRowWidth = 0;
                currentRowHeight = 0;
            }
            currentPageVoices.add(voice);
            currentRowWidth += itemWidth;

            // Row breaks are decided by looking ahead: the next phrase is measured in the same
            // text view, and if it would push the row past 90% of totalWidth, the height grows by
            // this item's height and the width resets. Example: with a limit of 864, a row at 500
            // and a next item of 400 gives 900, so a new row starts.
            if (i < voiceList.size() - 1) {
                // 测量下一个文本的宽度，看看是否可以放在当前行
                String nextVoice = voiceList.get(i + 1);
                textView.setText(nextVoice);
                textView.measure(0, 0);
                int nextTextViewWidth = textView.getMeasuredWidth() + textView.getPaddingStart() + textView.getPaddingEnd();

                if (currentRowWidth + nextTextViewWidth > totalWidth * 0.9) {
                    currentRowHeight += itemHeight;
                    currentRowWidth = 0;
                }
            }

        }

        // Adds the last partial page; an empty voice list yields no pages.
        if (!currentPageVoices.isEmpty()) {
            pageList.add(currentPageVoices);
        }

        return pageList;
    }


    /**
     * The indicator is not attached to a banner, so the listener in setupPager feeds it; dots are
     * 6 dp wide both when selected and not, and are spaced 8 dp apart.
     */
    private void styleIndicator(CircleIndicator indicator) {
        IndicatorConfig config = indicator.getIndicatorConfig();
        config.setAttachToBanner(false);
        config.setIndicatorSpace((int) DensityUtils.dpToPx(getResources(), 8.0f));
        config.setNormalWidth((int) DensityUtils.dpToPx(getResources(), 6.0f));
        config.setSelectedWidth((int) DensityUtils.dpToPx(getResources(), 6.0f));
        config.setNormalColor(getResources().getColor(R.color.black_10_transparent));
        config.setSelectedColor(getResources().getColor(R.color.colorAccent));
    }

    private void onNextClick(View v) {
        if (ClickThrottle.isFastClick()) {
            return;
        }
        finishSetup(true);
    }

    /**
     * Builds the pages and sets the adapter, then syncs the indicator: page callbacks are
     * forwarded one to one, and onPageChanged sets the count with page 0 selected.
     */
    private void setupPager(List<String> voiceList, ViewPager viewPager, CircleIndicator indicator) {
        List<List<String>> pageList = splitVoiceIntoPages(voiceList, viewPager);
        VoiceOperatePagerAdapter adapter = new VoiceOperatePagerAdapter(_mActivity, pageList);
        viewPager.setAdapter(adapter);
        styleIndicator(indicator);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                indicator.onPageScrollStateChanged(state);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                indicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                indicator.onPageSelected(position);
            }
        });
        indicator.onPageChanged(pageList.size(), 0);

        // 只有在页数大于1时才显示指示器
        if (pageList.size() <= 1) {
            indicator.setVisibility(View.GONE);
        } else {
            indicator.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Requires the host activity to be a BaseProjectActivity, and sets its bar background to white
     * each time this step resumes.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((BaseProjectActivity) _mActivity).applyBarBackgroundColor(getResources().getColor(R.color.white));
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.next).setOnClickListener(this::onNextClick);
        ViewPager viewPager = view.findViewById(R.id.viewPager);
        CircleIndicator indicator = view.findViewById(R.id.indicator);
        // The list is read now, but setupPager runs from the pager's queue, after the pager has
        // been laid out and getWidth and getHeight hold real sizes.
        List<String> voiceList = getVoiceList();
        viewPager.post(() -> setupPager(voiceList, viewPager, indicator));
    }

    @Override
    public void createView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        inflater.inflate(R.layout.dc_activity_70mai_device4800_guide_voice, parent);
    }

    /**
     * Adds no arguments of its own; readiness is delegated to the presenter's
     * ensureSpeechSensLoaded.
     */
    public static class Builder extends BaseGuideFragment.GuideItem<VoicePagerGuideFragment> {

        @Override
        @NonNull
        public VoicePagerGuideFragment createView() {
            Bundle bundle = buildArgs();
            VoicePagerGuideFragment deviceGuideFragmentNop = new VoicePagerGuideFragment();
            deviceGuideFragmentNop.setArguments(bundle);
            return deviceGuideFragmentNop;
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
