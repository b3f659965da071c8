/*
 * Shows a title and a three-page swipeable carousel of fixed images, with a separate
 * CircleIndicator that follows the pager. The title is read from the arguments in onCreate and
 * pushed to the hosting SettingCommonHelperActivity in onVisible. onViewCreated configures the
 * indicator, sets the adapter and forwards each ViewPager2 scroll, state and selection event to
 * the indicator by hand, so the pager and the dots stay in step.
 */
package com.mibetro.calverel.ui.activity.menusetting.redesign;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.MarginPageTransformer;
import androidx.viewpager2.widget.ViewPager2;

import com.mibetro.calverel.R;
import com.mibetro.calverel.utils.CalveRelUtils;
import com.mibetro.midrive.base.ui.BaseFragment;
import com.mibetro.midrive.base.ui.widget.banner.config.IndicatorConfig;
import com.mibetro.midrive.base.ui.widget.banner.indicator.CircleIndicator;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link ArNavFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ArNavFragment extends BaseFragment {

    private static final String ARG_PARAM1 = "param1";

    private String title;

    private SettingCommonHelperActivity activity;

    public ArNavFragment() {
    }

    public static ArNavFragment newInstance(String param1) {
        ArNavFragment fragment = new ArNavFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The cast throws under any other host; onVisible needs this reference to set the title.
        activity = (SettingCommonHelperActivity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            title = getArguments().getString(ARG_PARAM1);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ViewPager2 viewPager = view.findViewById(R.id.viewPager);
        CircleIndicator indicator = view.findViewById(R.id.indicator);
        IndicatorConfig config = indicator.getIndicatorConfig();
        // The indicator is moved only through the callback registered below, which forwards every
        // page event to it.
        config.setAttachToBanner(false);
        config.setIndicatorSpace(CalveRelUtils.dpToPx(8.0f));
        config.setNormalWidth(CalveRelUtils.dpToPx(6.0f));
        // Both dot widths are equal, so selected and unselected dots differ only in color.
        config.setSelectedWidth(CalveRelUtils.dpToPx(6.0f));
        config.setNormalColor(getResources().getColor(R.color.black_30_transparent));
        config.setSelectedColor(getResources().getColor(R.color.black));
        viewPager.setAdapter(new ArNavPagerAdapter());
        // Adds an 8 dp gap between pages while swiping, the same value used for the dot spacing.
        viewPager.setPageTransformer(new MarginPageTransformer(CalveRelUtils.dpToPx(8.0f)));
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
                indicator.onPageScrollStateChanged(state);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
                indicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                indicator.onPageSelected(position);
            }
        });
        // Tells the indicator there are 3 pages starting at position 0; the count has to match
        // getItemCount, or the dots and the pages fall out of step.
        indicator.onPageChanged(3, 0);
    }

    @Override
    public void onVisible() {
        super.onVisible();
        // An empty or missing title leaves the activity title unchanged.
        if (!TextUtils.isEmpty(title)) {
            activity.setTitle(title);
        }
    }

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        inflater.inflate(R.layout.fragment_ar_nav, container, true);
    }

    /**
     * Holds the single ImageView of each carousel page.
     */
    static class ArNavViewHolder extends RecyclerView.ViewHolder {

        ImageView icon;

        public ArNavViewHolder(@NonNull View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.icon);
        }
    }

    static class ArNavPagerAdapter extends RecyclerView.Adapter<ArNavViewHolder> {

        @Override
        public void onBindViewHolder(@NonNull ArNavViewHolder holder, int position) {
            // The position picks one of three fixed images; getItemCount returns 3, so only
            // positions 0 to 2 arrive here.
            switch (position) {
                case 0:
                    holder.icon.setImageResource(R.mipmap.dc_ic_ar_nav_vp_1);
                    break;
                case 1:
                    holder.icon.setImageResource(R.mipmap.dc_ic_ar_nav_vp_2);
                    break;
                case 2:
                    holder.icon.setImageResource(R.mipmap.dc_ic_ar_nav_vp_3);
                    break;
            }
        }

        @NonNull
        @Override
        public ArNavViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView adds the item view to the parent itself.
            return new ArNavViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.dc_item_ar_nav, parent, false));
        }

        @Override
        public int getItemCount() {
            return 3;
        }
    }
}
