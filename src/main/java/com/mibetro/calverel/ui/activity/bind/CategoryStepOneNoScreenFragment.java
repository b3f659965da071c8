/*
 * Inflates a fixed step-one layout into the container and puts a guide string from resources into
 * its info text. It holds no state.
 */
package com.mibetro.calverel.ui.activity.bind;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mibetro.calverel.R;
import com.mibetro.midrive.base.ui.BaseFragment;

public class CategoryStepOneNoScreenFragment extends BaseFragment {
    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dc_activity_guide_step_one_category_no_sreen, container);
        TextView infoTextView = view.findViewById(R.id.info);
        infoTextView.setText(getString(R.string.dc_wifi_connect_guide_jump_system));
    }
}
