/*
 * Settings screen for trip replays. It offers a choice of map type (standard, hidden or
 * satellite), a switch for track visibility and a video-duration step. Each change is written into
 * the MapSetting loaded from MapSettingStore in onCreate. createView inflates the layout, wires
 * the listeners and then restores the stored choice through the same select methods the clicks
 * use. The setting is turned into JSON and saved through MapSettingStore on each onPause.
 */
package com.mibetro.midrive.app.mine.travel;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.mibetro.midrive.app.AppBaseActivity;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.utils.AppUtils;
import com.mibetro.midrive.app.view.VideoDurationView;
import com.mibetro.midrive.base.map.model.MapSetting;
import com.mibetro.midrive.base.ui.view.SwitchButton;
import com.mibetro.midrive.base.utils.JsonUtils;
import com.mibetro.midrive.base.utils.MapSettingStore;
import com.mibetro.midrive.base.utils.StatusBarUtils;

public class TravelSettingFragment extends AppBaseActivity implements View.OnClickListener {
    /**
     * Map-type codes stored in MapSetting. restoreMapSelection highlights the matching option, and
     * a stored value outside these three selects nothing.
     */
    public static final int MAP_STANDARD = 1;
    public static final int MAP_SATELLITE = 2;
    public static final int MAP_HIDDEN = 0;
    public static String currentTitle;
    private ImageView standardIcon;
    private ImageView hiddenIcon;
    private ImageView darkIcon;
    private TextView standardText;
    private TextView hiddenText;
    private TextView darkText;
    private SwitchButton switchButton;
    /**
     * Set in onAttach by casting the host context to TravelActivity, so attaching to any other
     * host throws ClassCastException.
     */
    private TravelActivity activity;
    private MapSetting mapSetting;
    private VideoDurationView durationView;

    private void restoreMapSelection() {
        // Restoring calls the select methods, which also write the same type back into mapSetting.
        switchButton.setChecked(mapSetting.isTrackVisible());
        if (mapSetting.getMapType() == MAP_STANDARD) {
            selectStandardMap();
        } else if (mapSetting.getMapType() == MAP_HIDDEN) {
            selectHiddenMap();
        } else if (mapSetting.getMapType() == MAP_SATELLITE) {
            selectSatelliteMap();
        }
    }

    private void initViews(View rootView) {
        // The top bar is moved down by the status bar height.
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) rootView.<RelativeLayout>findViewById(R.id.topBar).getLayoutParams();
        layoutParams.topMargin = StatusBarUtils.getStatusBarHeight(requireContext());
        hiddenIcon = rootView.findViewById(R.id.ivHidden);
        standardIcon = rootView.findViewById(R.id.ivStandard);
        hiddenText = rootView.findViewById(R.id.tvHidden);
        standardText = rootView.findViewById(R.id.tvStandard);
        darkText = rootView.findViewById(R.id.tvDark);
        darkIcon = rootView.findViewById(R.id.ivDark);
        durationView = rootView.findViewById(R.id.videoDurationView);

        hiddenIcon.setOnClickListener(this);
        standardIcon.setOnClickListener(this);
        hiddenText.setOnClickListener(this);
        standardText.setOnClickListener(this);
        darkText.setOnClickListener(this);
        darkIcon.setOnClickListener(this);
        switchButton = rootView.findViewById(R.id.sw_switch);
        // Switch and duration changes go into mapSetting at once but reach the store only in
        // onPause.
        switchButton.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton button, boolean isChecked) {
                mapSetting.setTrackVisible(isChecked);
            }
        });
        // The stored step is set before the listener is attached, so the initial value is not
        // written back through onStepChanged.
        durationView.setCurrentTime(mapSetting.getCurrentTime());
        durationView.setOnStepChangeListener(new VideoDurationView.OnStepChangeListener() {
            @Override
            public void onStepChanged(int step) {
                mapSetting.setCurrentTime(step);
            }
        });
        rootView.findViewById(R.id.ivBack).setOnClickListener(this::onBackClick);
        // The satellite option is hidden on the standard model and shown otherwise.
        if (AppUtils.isStandardModel()) {
            darkText.setVisibility(View.GONE);
            darkIcon.setVisibility(View.GONE);
        } else {
            darkText.setVisibility(View.VISIBLE);
            darkIcon.setVisibility(View.VISIBLE);
        }
    }

    public static TravelSettingFragment newInstance() {
        TravelSettingFragment fragment = new TravelSettingFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Each select method stores its type, highlights its own icon and text in the accent colour,
     * and resets the other two options to their normal icons and the secondary text colour.
     */
    private void selectSatelliteMap() {
        mapSetting.setMapType(MAP_SATELLITE);
        darkIcon.setImageResource(R.mipmap.ic_satellite_map_select);
        darkText.setTextColor(getResources().getColor(R.color.colorAccent));
        standardIcon.setImageResource(R.mipmap.dialog_ic_standard_map);
        hiddenIcon.setImageResource(R.mipmap.dialog_ic_hidden_location);
        standardText.setTextColor(getResources().getColor(R.color.textColorSecondary));
        hiddenText.setTextColor(getResources().getColor(R.color.textColorSecondary));
    }

    private void selectHiddenMap() {
        mapSetting.setMapType(MAP_HIDDEN);
        hiddenIcon.setImageResource(R.mipmap.dialog_ic_hidden_location_selected);
        standardIcon.setImageResource(R.mipmap.dialog_ic_standard_map);
        hiddenText.setTextColor(getResources().getColor(R.color.colorAccent));
        standardText.setTextColor(getResources().getColor(R.color.textColorSecondary));
        darkIcon.setImageResource(R.mipmap.ic_satellite_map_normal);
        darkText.setTextColor(getResources().getColor(R.color.textColorSecondary));
    }

    private void selectStandardMap() {
        mapSetting.setMapType(MAP_STANDARD);
        standardIcon.setImageResource(R.mipmap.dialog_ic_standard_map_selected);
        hiddenIcon.setImageResource(R.mipmap.dialog_ic_hidden_location);
        standardText.setTextColor(getResources().getColor(R.color.colorAccent));
        hiddenText.setTextColor(getResources().getColor(R.color.textColorSecondary));
        darkIcon.setImageResource(R.mipmap.ic_satellite_map_normal);
        darkText.setTextColor(getResources().getColor(R.color.textColorSecondary));
    }

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_trip_setting, container, true);
        // initViews must run before restoreMapSelection, because the select methods use the views
        // it finds.
        initViews(rootView);
        restoreMapSelection();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.activity = (TravelActivity) context;
    }

    @Override
    public void onClick(View v) {
        // Each option's icon and label share one case, so tapping either selects it; any other
        // view is ignored.
        switch (v.getId()) {
            case R.id.ivStandard:
            case R.id.tvStandard:
                selectStandardMap();
                break;
            case R.id.tvHidden:
            case R.id.ivHidden:
                selectHiddenMap();
                break;
            case R.id.tvDark:
            case R.id.ivDark:
                selectSatelliteMap();
                break;
            default:

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews and restoreMapSelection read this object, so it has to be loaded before
        // createView runs.
        mapSetting = MapSettingStore.getInstance().getMapSetting();
    }

    @Override
    public void onPause() {
        // Saved as a JSON string before super.onPause.
        MapSettingStore.getInstance().saveMapSetting(JsonUtils.toJson(mapSetting));
        super.onPause();
    }



    private void onBackClick(View view) {
        pop();
    }
}
