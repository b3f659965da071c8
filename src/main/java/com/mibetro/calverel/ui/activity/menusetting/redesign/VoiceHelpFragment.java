/*
 * Help page inside SettingCommonHelperActivity that shows a fixed layout with an acknowledge
 * button that goes back. The title given to newInstance travels in the fragment arguments, is read
 * in onCreate, and is set on the host activity each time the fragment becomes visible.
 */
package com.mibetro.calverel.ui.activity.menusetting.redesign;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.mibetro.calverel.R;
import com.mibetro.midrive.base.ui.BaseFragment;

public class VoiceHelpFragment extends BaseFragment {

    private String title;

    private SettingCommonHelperActivity helperActivity;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The cast throws if the host is any other activity; onVisible uses this reference to set
        // the title.
        helperActivity = (SettingCommonHelperActivity) context;
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment VoiceHelpFragment.
     */
    public static VoiceHelpFragment newInstance(String title) {
        VoiceHelpFragment fragment = new VoiceHelpFragment();
        Bundle args = new Bundle();
        args.putString("key_param1", title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            title = getArguments().getString("key_param1");
        }
    }


    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With attachToRoot true, inflate returns the container, so findViewById searches the
        // container for the button.
        inflater.inflate(R.layout.fragment_voice_help, container, true).findViewById(R.id.i_know_tv).setOnClickListener(this::onKnowClick);
    }

    @Override
    public void onVisible() {
        super.onVisible();
        // A null or empty title leaves the activity's current title as it is.
        if (!TextUtils.isEmpty(title)){
            helperActivity.setTitle(title);
        }
    }


    private void onKnowClick(View v) {
        goBack();
    }
}
