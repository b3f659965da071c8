/*
 * Inflates the step-one layout for devices with a screen into the container and passes its second
 * info line through StepOneActivity.setTextWithWifiIcon.
 */
package com.mibetro.calverel.ui.activity.bind;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mibetro.calverel.R;
import com.mibetro.midrive.base.ui.BaseFragment;

public class StepOneScreenFragment extends BaseFragment {

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.dc_fragment_step_one_screen, container, true);
        TextView infoText = root.findViewById(R.id.info_2);
        StepOneActivity.setTextWithWifiIcon(infoText, this.getString(R.string.dc_category_guide_step_one_info_2));
    }
}
