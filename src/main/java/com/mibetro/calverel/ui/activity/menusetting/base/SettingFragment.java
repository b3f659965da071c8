/*
 * Base settings page with a header image, title, description text and a list. After the view is
 * created it binds those views, runs the onSetupExtras hook, lets the subclass fill the header,
 * then attaches a vertical list using the subclass's adapter.
 */
package com.mibetro.calverel.ui.activity.menusetting.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.calverel.R;
import com.mibetro.midrive.base.ui.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public abstract class SettingFragment extends BaseFragment {
    protected List<String> descriptions = new ArrayList<>();
    private RecyclerView recyclerView;
    protected ImageView topImage;
    protected TextView topTitle;
    protected TextView descText;

    private void bindViews(View view) {
        recyclerView = view.findViewById(R.id.recyclerView);
        topImage = view.findViewById(R.id.setting_top_iv);
        topTitle = view.findViewById(R.id.setting_top_tv);
        descText = view.findViewById(R.id.setting_desc);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
        // Runs before bindTopInfo and createAdapter, so values a subclass sets up here are ready
        // for both.
        onSetupExtras();
        bindTopInfo();
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        recyclerView.setAdapter(createAdapter());
    }

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is added straight into the container because attachToRoot is true.
        inflater.inflate(R.layout.fragment_ptz, container, true);
    }

    public void onSetupExtras() {

    }

    protected abstract void bindTopInfo();

    protected abstract ItemListAdapter createAdapter();
}
