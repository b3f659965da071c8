/*
 * Walks the user through the SIM plugin activation steps as swipeable pages and then hands over to
 * ActiveFragment. createView gets the CalveRel from the host ActivePluginActivity and fills the
 * steps list with buildSteps. Only after that does it attach StepAdapter, which draws each page
 * from that same list. A page-change callback passes scroll events on to the separate
 * CircleIndicator, and on the last page it changes the button label and shows a help tip. A button
 * click goes through a Bluetooth permission request whose callback is goNextStep, which either
 * moves one page on or, past the last page, ends the guide.
 */
package com.mibetro.calverel.ui.activity.cellularnet.active;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.mibetro.calverel.CalveRel;
import com.mibetro.calverel.R;
import com.mibetro.calverel.model.SimPluginActiveStep;
import com.mibetro.calverel.ui.activity.WebViewActivity;
import com.mibetro.midrive.base.ui.BaseFragment;
import com.mibetro.midrive.base.ui.widget.banner.config.IndicatorConfig;
import com.mibetro.midrive.base.ui.widget.banner.indicator.CircleIndicator;
import com.mibetro.midrive.base.utils.ActivityNavigator;
import com.mibetro.midrive.base.utils.DensityUtils;

import java.util.ArrayList;
import java.util.List;

public class ActiveGuideFragment extends BaseFragment implements View.OnClickListener {

    private View rootView;
    private CircleIndicator indicator;
    private ViewPager2 pager;
    private TextView nextButton;
    private TextView tipsView;
    /**
     * Built once in createView by buildSteps and shared by StepAdapter and the page callback. Its
     * size sets the page count and decides which position counts as the last page.
     */
    private final List<SimPluginActiveStep> steps = new ArrayList<>();

    /**
     * The indicator is a standalone view, so attach-to-banner is turned off and the pager callback
     * in createView drives it by hand. Sizes are given in dp and converted to pixels for the
     * screen density.
     */
    private void configureIndicator() {
        IndicatorConfig indicatorConfig = indicator.getIndicatorConfig();
        indicatorConfig.setAttachToBanner(false);
        indicatorConfig.setIndicatorSpace((int) DensityUtils.dpToPx(getResources(), 8));
        indicatorConfig.setNormalWidth((int) DensityUtils.dpToPx(getResources(), 6));
        indicatorConfig.setSelectedWidth((int) DensityUtils.dpToPx(getResources(), 6));
        indicatorConfig.setNormalColor(getResources().getColor(R.color.black_10_transparent));
        indicatorConfig.setSelectedColor(getResources().getColor(R.color.colorAccent));
    }

    private void goNextStep() {
        // Index of the page after the current one. With three steps on page 2 it is 3, which
        // equals steps.size(), so the else branch ends the guide.
        int c = pager.getCurrentItem() + 1;
        if (c < steps.size()) {
            pager.setCurrentItem(c);
        } else {
            // Past the last page the host title is set, and ActiveFragment is started through
            // startWithPop.
            _mActivity.setTitle(R.string.dc_4g_active);
            startWithPop(new ActiveFragment());
        }
    }

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        CalveRel calveRel = getPluginActivity().getCalveRel();
        // The step icons come from the CalveRel, so without one the host activity finishes and no
        // views are set up.
        if (calveRel == null) {
            _mActivity.finish();
            return;
        }
        // Steps must exist before the adapter is attached, because StepAdapter reads steps.size()
        // as its item count and the indicator count below uses it too.
        buildSteps(calveRel);
        rootView = inflater.inflate(R.layout.dc_fragment_4g_active_one, container, true);
        pager = rootView.findViewById(R.id.pager);
        indicator = rootView.findViewById(R.id.indicator);
        tipsView = rootView.findViewById(R.id.tvTips);
        pager.setAdapter(new StepAdapter());
        configureIndicator();

        // ViewPager2 knows nothing of the indicator, so each scroll state, offset and selection is
        // forwarded to it here.
        pager.registerOnPageChangeCallback(
                new ViewPager2.OnPageChangeCallback() {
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
                        // The last position is steps.size() - 1, which is 3 with four steps or 2
                        // with three. Only there does the button get the final label and the tip
                        // become visible.
                        nextButton.setText(position == steps.size() - 1 ? R.string.dc_4g_active_guide_next : R.string.next);
                        tipsView.setVisibility(position == steps.size() - 1 ? View.VISIBLE : View.GONE);
                        if (position == steps.size() - 1) {
                            tipsView.setText(R.string.dc_4g_active_guide_four_info_new_2);
                            // The lambda captures the local calveRel, which is non-null because
                            // createView returned early otherwise. Each time the last page is
                            // selected, the listener is set again and replaces the previous one.
                            tipsView.setOnClickListener(view -> openHelpPage(calveRel, view));
                        }
                    }

                    private void openHelpPage(CalveRel calveRel, View view) {
                        // The help URL comes from the config model, so with no config a tap does
                        // nothing.
                        if (calveRel.getConfigModel() == null) return;
                        WebViewActivity.launch(_mActivity, calveRel.getConfigModel().h5IndicatorLight4GHelp, getString(R.string.dc_4g_active_help_title));
                    }
                }
        );
        // Gives the indicator its dot count and marks page 0 as the starting selection.
        indicator.onPageChanged(steps.size(), 0);

        nextButton = rootView.findViewById(R.id.next);
        // Starts with the ordinary label; onPageSelected switches it to the final label on the
        // last page and back again on earlier pages.
        nextButton.setText(R.string.next);
        nextButton.setOnClickListener(this);
    }

    /**
     * Steps two to four take their icons from calveRel.simPluginActiveStepRes(), which must
     * therefore hold at least three entries or indexing throws. Step one uses a fixed icon and is
     * the only step given a second text.
     */
    public void buildSteps(CalveRel calveRel) {
        SimPluginActiveStep step1 = new SimPluginActiveStep();
        step1.title = R.string.dc_4g_active_text_step_one;
        step1.text1 = R.string.dc_4g_active_guide_one_info_new_1;
        step1.text2 = R.string.dc_4g_active_guide_one_info_new_2;
        step1.icon = R.mipmap.dc_ic_4g_active_guide_common_1;

        SimPluginActiveStep step2 = new SimPluginActiveStep();
        step2.title = R.string.dc_4g_active_text_step_two;
        step2.text1 = R.string.dc_4g_active_guide_two_info_new_1;
        step2.icon = calveRel.simPluginActiveStepRes()[0];

        SimPluginActiveStep step3 = new SimPluginActiveStep();
        step3.title = R.string.dc_4g_active_text_step_three;
        step3.text1 = R.string.dc_4g_active_guide_three_info_new_1;
        step3.icon = calveRel.simPluginActiveStepRes()[1];

        SimPluginActiveStep step4 = new SimPluginActiveStep();
        step4.title = R.string.dc_4g_active_text_step_four;
        step4.text1 = R.string.dc_4g_active_guide_four_info_new_1;
        step4.icon = calveRel.simPluginActiveStepRes()[2];

        if (calveRel.supportOfficialSim()) {
            steps.add(step1);
            steps.add(step2);
            steps.add(step3);
            steps.add(step4);
        } else {
            // Without the official SIM the first step is skipped, so the remaining steps move up one number
            step4.title = step3.title;
            step3.title = step2.title;
            step2.title = step1.title;
            steps.add(step2);
            steps.add(step3);
            steps.add(step4);
        }
    }

    /**
     * Assumes the host is ActivePluginActivity; any other host makes the cast throw
     * ClassCastException.
     */
    private ActivePluginActivity getPluginActivity() {
        return (ActivePluginActivity) getActivity();
    }

    @Override
    public void onClick(View v) {
        // The page only moves on through goNextStep, passed as the callback of the Bluetooth
        // permission request, so advancing depends on that request calling it.
        ActivityNavigator.requestBluetoothPermission(getPluginActivity(), null, this::goNextStep);
    }

    static class StepViewHolder extends RecyclerView.ViewHolder {
        TextView stepTitle;
        ImageView icon;
        TextView text1;
        TextView text2;

        public StepViewHolder(@NonNull View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.icon);
            text1 = itemView.findViewById(R.id.text1);
            text2 = itemView.findViewById(R.id.text2);
            stepTitle = itemView.findViewById(R.id.tvStep);
        }
    }

    class StepAdapter extends RecyclerView.Adapter<StepViewHolder> {
        @NonNull
        @Override
        public StepViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.dc_fragment_4g_active_one_page, parent, false);
            return new StepViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull StepViewHolder viewHolder, int position) {
            SimPluginActiveStep content = steps.get(position);
            viewHolder.stepTitle.setText(content.title);
            viewHolder.icon.setImageResource(content.icon);
            viewHolder.text1.setText(content.text1);
            // A text2 left at its int default 0 means no second text. The else branch also clears
            // text left over from a recycled holder.
            if (content.text2 > 0) {
                viewHolder.text2.setText(content.text2);
                viewHolder.text2.setVisibility(View.VISIBLE);
            } else {
                viewHolder.text2.setText("");
                viewHolder.text2.setVisibility(View.GONE);
            }
            // The listener is set on every bind, even when it is null, so a recycled holder does
            // not keep another step's listener.
            viewHolder.text2.setOnClickListener(content.clickListener);
        }

        @Override
        public int getItemCount() {
            return steps != null ? steps.size() : 0;
        }
    }
}
