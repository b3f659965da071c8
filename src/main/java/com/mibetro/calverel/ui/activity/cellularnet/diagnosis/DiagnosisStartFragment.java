/*
 * Shows the first diagnosis screen. A checkbox row gates the next button, and tapping next goes
 * through ActivityNavigator.requestBluetoothPermission. Only the second callback passed there
 * moves on: it reads the host's pluginMatched flag to pick the next screen, which replaces this
 * fragment.
 */
package com.mibetro.calverel.ui.activity.cellularnet.diagnosis;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mibetro.calverel.R;
import com.mibetro.calverel.ui.activity.cellularnet.active.ActiveResetAlertFragment;
import com.mibetro.midrive.base.ui.BaseFragment;
import com.mibetro.midrive.base.ui.fragmentation.BaseStackFragment;
import com.mibetro.midrive.base.utils.ActivityNavigator;

import functions.ThrowingRunnable;

public class DiagnosisStartFragment extends BaseFragment implements View.OnClickListener {
    private View rootView;

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.dc_fragment_4g_diagnosis_start, container, true);
        ImageView checkIcon = rootView.findViewById(R.id.checkbox);
        TextView next = rootView.findViewById(R.id.next);
        // Stays disabled until toggleCheckbox enables it.
        next.setEnabled(false);
        rootView.findViewById(R.id.checkbox_container).setOnClickListener(v -> toggleCheckbox(checkIcon, next, v));
        next.setOnClickListener(this);
    }

    private static void toggleCheckbox(ImageView checkIcon, TextView next, View view) {
        // The selected state is kept on the tapped container view, and the icon is swapped to
        // match it.
        view.setSelected(!view.isSelected());
        checkIcon.setImageResource(view.isSelected() ? R.drawable.base_ic_circle_select_checked : R.drawable.base_ic_circle_select_uncheck);
        next.setEnabled(checkIcon.isSelected());
    }

    private DiagnosisActivity getDiagnosisActivity() {
        return ((DiagnosisActivity) getActivity());
    }

    @Override
    public void onClick(View ignore) {
        // The first callback is empty; only the second one navigates.
        ActivityNavigator.requestBluetoothPermission(getDiagnosisActivity(), new ThrowingRunnable() {
                    @Override
                    public void run() throws Exception {
                    }
                },
                new ThrowingRunnable() {
                    @Override
                    public void run() throws Exception {
                        BaseStackFragment baseStackFragment;
                        // A matched plugin leads to ActiveResetAlertFragment, otherwise to
                        // DiagnosisCheckFragment. Either one replaces this screen with animation
                        // disabled, the same way DiagnosisResultFragment opens a retry.
                        if (getDiagnosisActivity().isPluginMatched()) {
                            baseStackFragment = new ActiveResetAlertFragment();
                        } else {
                            baseStackFragment = new DiagnosisCheckFragment();
                        }
                        baseStackFragment.getSupportDelegate().setAnimationEnabled(false);
                        startWithPop(baseStackFragment);
                    }
                }
        );
    }
}
