/*
 * Shows a guide page that first asks the presenter whether the ACC line is enabled and then lays
 * out one of two states. While that request runs, a progress indicator is shown. A true result
 * leads to showUsableState; a false result or an error leads to showUnusedState. In the unused
 * state, a single next text moves straight on. In the usable state, the no_park button pair sends
 * setParkMonitoring with false or true and then moves on whether or not the request succeeds. The
 * builder's checkReady passes its consumer to the presenter's ensureSettingsLoaded.
 */
package com.mibetro.calverel.ui.activity.firstguide.Fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Consumer;

import com.mibetro.calverel.R;
import com.mibetro.calverel.ui.activity.firstguide.BaseGuideFragment;
import com.mibetro.calverel.ui.activity.firstguide.presenter.BaseDeviceGuidePresenter;
import com.mibetro.midrive.base.utils.DensityUtils;

public class ParkMonitorGuideFragment extends BaseGuideFragment {

    private ImageView iconView;
    private TextView titleText;
    private TextView yesParkNextText;
    private LinearLayout noParkLayout;
    private TextView noNextText;
    private TextView noAbortText;
    private View circle1View;
    private View circle2View;
    private View circle3View;
    private TextView text4gText;

    /**
     * Hides the progress shown in onViewCreated, then picks the layout from the presenter's
     * answer.
     */
    private void handleStatusResult(Boolean isEnable) throws Exception {
        hideCircleProgress();
        if (isEnable) {
            showUsableState();
        } else {
            showUnusedState();
        }
    }

    /**
     * A failed query is handled like a disabled line, so the user still gets the single next
     * option.
     */
    private void handleStatusError(Throwable throwable) throws Exception {
        hideCircleProgress();
        showUnusedState();
    }

    private void onYesNextClick(View view) {
        showGuide(ParkMonitorGuideBuilder.class);
    }

    private void onNoAbortClick(View view) {
        setParkMonitorEnabled(false);
    }

    private void onNoNextClick(View view) {
        setParkMonitorEnabled(true);
    }

    /**
     * The success and error callbacks do the same thing, so the page advances once the request
     * ends either way.
     */
    private void setParkMonitorEnabled(boolean status) {
        showCircleProgress();
        addDisposable(getPresenter().setParkMonitoring(status)
                .subscribe(
                        result -> goToNextOnSuccess(result),
                        throwable -> goToNextOnError(throwable)
                ));
    }

    private void goToNextOnSuccess(Boolean result) throws Exception {
        hideCircleProgress();
        showGuide(ParkMonitorGuideBuilder.class);
    }

    private void goToNextOnError(Throwable throwable) throws Exception {
        hideCircleProgress();
        showGuide(ParkMonitorGuideBuilder.class);
    }


    /**
     * Unused state: shows the unuse icon with a 40 dp bottom margin, shows the next text and hides
     * the button pair. The cast requires the icon's parent to be a FrameLayout, and the int cast
     * truncates the pixel value.
     */
    public void showUnusedState() {
        iconView.setImageResource(R.mipmap.dc_ic_70mai_device_park_monitor_unuse);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) iconView.getLayoutParams();
        layoutParams.bottomMargin = (int) DensityUtils.dpToPx(getResources(), 40.0F);
        iconView.setLayoutParams(layoutParams);
        titleText.setText(getString(R.string.dc_guide_park_monitor_unuse_tip));
        yesParkNextText.setVisibility(View.VISIBLE);
        noParkLayout.setVisibility(View.GONE);
    }

    /**
     * Mirrors showUnusedState with the canuse icon, a 20 dp margin and the two visibilities
     * swapped.
     */
    public void showUsableState() {
        iconView.setImageResource(R.mipmap.dc_ic_70mai_device_park_monitor_canuse);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) iconView.getLayoutParams();
        layoutParams.bottomMargin = (int) DensityUtils.dpToPx(getResources(), 20.0F);
        iconView.setLayoutParams(layoutParams);
        titleText.setText(getString(R.string.dc_guide_park_monitor_use_tip));
        yesParkNextText.setVisibility(View.GONE);
        noParkLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onViewCreated(@NonNull View contentView, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(contentView, savedInstanceState);
        iconView = contentView.findViewById(R.id.icon);
        titleText = contentView.findViewById(R.id.text);
        text4gText = contentView.findViewById(R.id.text_4g_tv);
        yesParkNextText = contentView.findViewById(R.id.yes_park_next);
        noAbortText = contentView.findViewById(R.id.no_abort);
        noNextText = contentView.findViewById(R.id.no_next);

        noParkLayout = contentView.findViewById(R.id.no_park);
        circle1View = contentView.findViewById(R.id.dffuse_circle_1);
        circle2View = contentView.findViewById(R.id.dffuse_circle_2);
        circle3View = contentView.findViewById(R.id.dffuse_circle_3);

        // yes_park_next advances without a request. no_abort sends setParkMonitoring(false) and
        // no_next sends setParkMonitoring(true).
        contentView.findViewById(R.id.yes_park_next)
                .setOnClickListener(v -> ParkMonitorGuideFragment.this.onYesNextClick(v));
        contentView.findViewById(R.id.no_abort)
                .setOnClickListener(v -> ParkMonitorGuideFragment.this.onNoAbortClick(v));
        contentView.findViewById(R.id.no_next)
                .setOnClickListener(v -> ParkMonitorGuideFragment.this.onNoNextClick(v));

        // The query starts only after every view is bound, because its callbacks touch iconView,
        // titleText, yesParkNextText and noParkLayout.
        showCircleProgress();
        addDisposable(getPresenter().isAccLineEnabled().subscribe(
                result -> handleStatusResult(result),
                throwable -> handleStatusError(throwable)
        ));
    }

    @Override
    public void createView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        inflater.inflate(R.layout.dc_activity_70mai_device_guide_prak_monitor, parent);
    }

    public static class ParkMonitorGuideBuilder extends GuideItem<ParkMonitorGuideFragment> {

        @Override
        public ParkMonitorGuideBuilder setTitle(String title) {
            super.setTitle(title);
            return this;
        }

        @NonNull
        @Override
        public ParkMonitorGuideFragment createView() {
            Bundle args = buildArgs();
            ParkMonitorGuideFragment fragment = new ParkMonitorGuideFragment();
            fragment.setArguments(args);
            return fragment;
        }

        /**
         * Readiness is decided by the presenter's ensureSettingsLoaded, which receives the
         * consumer unchanged.
         */
        @Override
        public void checkReady(BaseDeviceGuidePresenter presenter, Consumer<Boolean> consumer) {
            presenter.ensureSettingsLoaded(consumer);
        }
    }
}
