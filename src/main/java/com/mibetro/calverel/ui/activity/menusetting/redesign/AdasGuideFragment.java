/*
 * Shows a static ADAS guide layout and pushes the title it was given to the hosting
 * SettingCommonHelperActivity. The activity reference is cast in onAttach and then used in
 * onCreate and onVisible, so the fragment only works inside that activity.
 */
package com.mibetro.calverel.ui.activity.menusetting.redesign;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.mibetro.calverel.R;
import com.mibetro.midrive.base.ui.BaseFragment;

public class AdasGuideFragment extends BaseFragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String title;

    private SettingCommonHelperActivity activity;

    public AdasGuideFragment() {
    }

    public static AdasGuideFragment newInstance(String param1) {
        AdasGuideFragment fragment = new AdasGuideFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException under any other host; onCreate and onVisible both
        // depend on this field.
        activity = (SettingCommonHelperActivity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the activity stored in onAttach, which the fragment lifecycle runs before onCreate.
        activity.applyBarBackgroundColor(ContextCompat.getColor(requireActivity(), R.color.dc_bg_color_f7f7f7));
        if (getArguments() != null) {
            title = getArguments().getString(ARG_PARAM1);
        }
    }

    @Override
    public void onVisible() {
        super.onVisible();
        // An empty or missing title leaves the title the activity already shows.
        if (!TextUtils.isEmpty(title)) {
            activity.setTitle(title);
        }
    }

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        inflater.inflate(R.layout.fragment_adas_guide, container, true);
    }
}
