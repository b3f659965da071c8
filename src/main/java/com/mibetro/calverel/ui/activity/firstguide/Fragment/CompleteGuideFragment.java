/*
 * Last guide page: it inflates its layout into the container, puts the plugin name from
 * CalveRelUtils into the message, and ends the guide with finishSetup(true) when next is tapped.
 * The nested builder makes the fragment and attaches the arguments from buildArgs.
 */
package com.mibetro.calverel.ui.activity.firstguide.Fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibetro.calverel.R;
import com.mibetro.calverel.ui.activity.firstguide.BaseGuideFragment;
import com.mibetro.calverel.utils.CalveRelUtils;

public class CompleteGuideFragment extends BaseGuideFragment {

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a non-null container, the two-argument inflate adds the inflated views to that
        // container.
        inflater.inflate(R.layout.dc_activity_70mai_device_guide_complete, container);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable @org.jetbrains.annotations.Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The click is handled by a method reference, so onNextClick runs with the tapped view,
        // and that view is not used.
        view.findViewById(R.id.next).setOnClickListener(this::onNextClick);

        ((TextView) view.findViewById(R.id.text1)).setText(getString(R.string.dc_70mai_device_guide_complete_info1, CalveRelUtils.getPluginName(getGuideActivity(),getPlugin())));
    }


    private void onNextClick(View view) {
        finishSetup(true);
    }

    public static class CompleteGuideFragmentBuilder extends GuideItem<CompleteGuideFragment> {

        @Override
        public CompleteGuideFragmentBuilder setTitle(String title) {
            super.setTitle(title);
            return this;
        }

        @NonNull
        @Override
        public CompleteGuideFragment createView() {
            CompleteGuideFragment fragment = new CompleteGuideFragment();
            // The arguments are set on the new instance before it is returned, so the fragment
            // carries them from creation.
            fragment.setArguments(buildArgs());
            return fragment;
        }

    }
}
