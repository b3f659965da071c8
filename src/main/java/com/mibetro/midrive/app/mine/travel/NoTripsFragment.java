/*
 * Travel screen shown when there are no trips, and while the first trips are fetched. When it is
 * created with loadOnVisible true, each time it becomes visible it checks internet access and asks
 * loadTrips for up to five trips. It then either replaces itself with TravelListFragment or shows
 * the empty or network-error state. With loadOnVisible false it shows the empty state at once.
 * Back, from the button or from the system, finishes the host TravelActivity.
 */
package com.mibetro.midrive.app.mine.travel;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.model.WheelPathReDesignBean;
import com.mibetro.midrive.base.utils.StatusBarUtils;
import com.mibetro.midrive.base.utils.WifiNetworkUtils;

import java.util.List;

public class NoTripsFragment extends AbstractTravelFragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    public static final String TAG = NoTripsFragment.class.getSimpleName();

    /**
     * Decides whether onVisible fetches trips; read from the arguments in onCreate, and false when
     * there are no arguments.
     */
    private boolean loadOnVisible;
    private String secondaryArg;

    /**
     * Same host object as the inherited activity field, kept here under this class's own name.
     */
    private TravelActivity travelActivity;

    private ImageView placeholderImage;

    private ImageView backButton;

    private TextView emptyText;


    private void showTrips(WheelPathReDesignBean wheelPathReDesignBean) {
        travelActivity.hideLoading();
        List<WheelPathReDesignBean.ListBean> beans = wheelPathReDesignBean.getList();
        // A null or empty list keeps this screen and shows the empty state; otherwise startWithPop
        // replaces this fragment with the trip list.
        if (beans == null || beans.isEmpty()) {
            placeholderImage.setImageResource(R.mipmap.ic_empty_state_trips);
            emptyText.setText(R.string.have_not_trips);
            return;
        }
        startWithPop(TravelListFragment.newInstance(beans));
    }

    private void showNetError(String error) {
        // The error text is not shown; any failure displays the generic network error.
        travelActivity.hideLoading();
        placeholderImage.setImageResource(R.mipmap.ic_empty_state_trips);
        emptyText.setText(R.string.net_error);
    }

    public static NoTripsFragment newInstance(boolean loadOnVisible) {
        NoTripsFragment fragment = new NoTripsFragment();
        Bundle args = new Bundle();
        // Only the load flag goes into the arguments.
        args.putBoolean(ARG_PARAM1, loadOnVisible);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_no_trips;
    }

    @Override
    public void bindViews(View rootView) {
        placeholderImage = rootView.findViewById(R.id.ivPlaceHolder);
        backButton = rootView.findViewById(R.id.ivBack);
        emptyText = rootView.findViewById(R.id.tvNoTrip);
        // The cast requires the back button to sit in a ConstraintLayout.
        final ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) backButton.getLayoutParams();
        // Pushes the back button below the status bar. travelActivity is already set here because
        // onAttach runs before the view is created.
        params.topMargin = StatusBarUtils.getStatusBarHeight(travelActivity);
        backButton.setOnClickListener(v -> onBackClick(v));
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        travelActivity = (TravelActivity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            loadOnVisible = getArguments().getBoolean(ARG_PARAM1);
            secondaryArg = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public boolean onBackPressedSupport() {
        // Returns true to mark the back press as handled once the activity is finishing.
        travelActivity.finish();
        return true;
    }

    @Override
    public void onVisible() {
        super.onVisible();
        // This runs on every change to visible, so coming back to this screen fetches the trips
        // again.
        if (loadOnVisible) {
            //开启转圈
            travelActivity.showLoading();
            // Without internet access it stops before loadTrips and shows the network error state.
            if (!WifiNetworkUtils.hasInternetAccess()) {
                travelActivity.hideLoading();
                placeholderImage.setImageResource(R.mipmap.ic_empty_state_trips);
                emptyText.setText(R.string.net_error);
                return;
            }
            // The limit of five applies only to the standard model's local query; the cloud path
            // of loadTrips does not use it.
            loadTrips(5,
                    wheelPathReDesignBean -> showTrips(wheelPathReDesignBean), s -> showNetError(s));
        } else {
            placeholderImage.setImageResource(R.mipmap.ic_empty_state_trips);
            emptyText.setText(R.string.have_not_trips);
        }

    }

    private void onBackClick(View view) {
        travelActivity.finish();
    }
}
