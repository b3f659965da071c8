/*
 * Shows a guide page with three single-choice options and a next button, and may send a setting
 * through the presenter before leaving. onClick handles every click. A container click toggles
 * that option and clears the other two. A next click advances right away when the first option is
 * selected, and otherwise opens an ActionDialog whose two buttons call setLighterEnabled with
 * false or true. setLighterEnabled shows a progress indicator and runs the presenter's
 * setPowerOfMove request. Through goToNextOnSuccess or goToNextOnError, it then hides the progress
 * and calls showGuide whatever the outcome.
 */
package com.mibetro.calverel.ui.activity.firstguide.Fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibetro.calverel.R;
import com.mibetro.calverel.ui.activity.firstguide.BaseGuideFragment;
import com.mibetro.midrive.base.ui.ClickThrottle;
import com.mibetro.midrive.base.ui.view.ActionDialog;

public class CigaretteLighterGuideFragment extends BaseGuideFragment implements View.OnClickListener {

    /**
     * Each container's selected flag holds the option's state. The matching checkbox image only
     * mirrors it.
     */
    private View container1, container2, container3;
    private ImageView checkbox1, checkbox2, checkbox3;
    private View nextButton;
    private ActionDialog dialog;

    /**
     * The result value is not read; success and failure lead to the same next page.
     */
    private void goToNextOnSuccess(Boolean result) throws Exception {
        hideCircleProgress();
        showGuide(CigaretteLighterGuideBuilder.class);
    }

    private void goToNextOnError(Throwable throwable) throws Exception {
        hideCircleProgress();
        showGuide(CigaretteLighterGuideBuilder.class);
    }

    @Override
    public void onViewCreated(@NonNull View contentView, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(contentView, savedInstanceState);

        container1 = contentView.findViewById(R.id.checkbox_container1);
        checkbox1 = contentView.findViewById(R.id.checkbox1);
        container1.setOnClickListener(this);
        container2 = contentView.findViewById(R.id.checkbox_container2);
        checkbox2 = contentView.findViewById(R.id.checkbox2);
        container2.setOnClickListener(this);
        container3 = contentView.findViewById(R.id.checkbox_container3);
        checkbox3 = contentView.findViewById(R.id.checkbox3);
        container3.setOnClickListener(this);

        nextButton = contentView.findViewById(R.id.next);
        nextButton.setOnClickListener(this);

        // The first option starts selected, so next goes straight to showGuide until the user
        // picks another option.
        container1.setSelected(true);
        checkbox1.setImageResource(R.drawable.base_ic_circle_select_checked);
    }

    @Override
    public void onClick(View v) {
        // The clicked view's flag is flipped first so the branches below read its new state.
        // Clicking an already selected container therefore deselects it and leaves no option
        // chosen.
        boolean selected1or2 = v.isSelected();
        v.setSelected(!selected1or2);
        if (v.getId() == R.id.checkbox_container1) {
            checkbox1.setImageResource(v.isSelected() ? R.drawable.base_ic_circle_select_checked : R.drawable.base_ic_circle_select_uncheck);
            checkbox2.setImageResource(R.drawable.base_ic_circle_select_uncheck);
            checkbox3.setImageResource(R.drawable.base_ic_circle_select_uncheck);
            container2.setSelected(false);
            container3.setSelected(false);
        } else if (v.getId() == R.id.checkbox_container2) {
            checkbox1.setImageResource(R.drawable.base_ic_circle_select_uncheck);
            checkbox2.setImageResource(v.isSelected() ? R.drawable.base_ic_circle_select_checked : R.drawable.base_ic_circle_select_uncheck);
            checkbox3.setImageResource(R.drawable.base_ic_circle_select_uncheck);
            container1.setSelected(false);
            container3.setSelected(false);
        } else if (v.getId() == R.id.checkbox_container3) {
            checkbox1.setImageResource(R.drawable.base_ic_circle_select_uncheck);
            checkbox2.setImageResource(R.drawable.base_ic_circle_select_uncheck);
            checkbox3.setImageResource(v.isSelected() ? R.drawable.base_ic_circle_select_checked : R.drawable.base_ic_circle_select_uncheck);
            container1.setSelected(false);
            container2.setSelected(false);
        } else {
            // Reached only for the next button. A fast repeated click returns here and also skips
            // the enable update at the end.
            if (ClickThrottle.isFastClick()) {
                return;
            }
            if (!container1.isSelected()) {
                // Prevents a second dialog from stacking on one that is still open.
                if (dialog != null && dialog.isShowing()) {
                    return;
                }
                dialog = new ActionDialog(_mActivity);
                dialog.setMessage(getString(R.string.dc_cigarett_ligher_dailog));
                dialog.setLeftButton(getString(R.string.dc_not_open), v1 -> {onNotOpenClick(v1);});
                dialog.setRightButton(getString(R.string.dc_open), v1 -> {onOpenClick(v1);});
                dialog.show();
            } else {
                showGuide(CigaretteLighterGuideBuilder.class);
            }
        }
        // Next stays enabled while any option is selected. For example, deselecting the only
        // chosen option disables it.
        nextButton.setEnabled(container1.isSelected() || container2.isSelected() || container3.isSelected());
    }

    /**
     * status is false from the not-open button and true from the open button. The subscription is
     * handed to addDisposable.
     */
    private void setLighterEnabled(boolean status) {
        showCircleProgress();
        addDisposable(getPresenter().setPowerOfMove(status)
                .subscribe(
                        result -> goToNextOnSuccess(result),
                        throwable -> goToNextOnError(throwable)
                ));
    }


    private void onNotOpenClick(View view) {
        setLighterEnabled(false);
    }


    private void onOpenClick(View view) {
        setLighterEnabled(true);
    }

    @Override
    public void createView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        inflater.inflate(R.layout.dc_activity_70mai_device_guide_cigarette_lighter, parent);
    }

    /**
     * Has no extra settings: createView passes only the base arguments.
     */
    public static class CigaretteLighterGuideBuilder extends GuideItem<CigaretteLighterGuideFragment> {

        @Override
        public CigaretteLighterGuideBuilder setTitle(String title) {
            super.setTitle(title);
            return this;
        }

        @NonNull
        @Override
        public CigaretteLighterGuideFragment createView() {
            Bundle args = buildArgs();
            CigaretteLighterGuideFragment fragment = new CigaretteLighterGuideFragment();
            fragment.setArguments(args);
            return fragment;
        }
    }
}
