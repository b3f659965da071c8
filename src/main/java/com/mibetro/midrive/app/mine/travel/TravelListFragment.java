/*
 * Shows a map with the user's trips in a bottom sheet TripView above it. The trip list arrives
 * through newInstance arguments and is read in onCreate; bindViews embeds a map fragment, and no
 * track is drawn until the map calls onStyleLoaded, which sets mapReady and runs loadPathList.
 * loadPathList fills the TripView and selects the first trip, whose track is loaded from its file
 * or first fetched from the cloud. The notify_wheel_path_head_or_list event reloads trips and
 * either redraws them or replaces the page with NoTripsFragment when none remain. Sliding the
 * sheet fades the floating buttons and switches the top bar between transparent and white.
 */
package com.mibetro.midrive.app.mine.travel;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.core.util.Consumer;
import androidx.core.widget.NestedScrollView;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.model.WheelPathReDesignBean;
import com.mibetro.midrive.app.mine.travel.upload.UploadTripsFragment;
import com.mibetro.midrive.app.view.TripView;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.bus.LiveDataBus;
import com.mibetro.midrive.base.utils.DensityUtils;
import com.mibetro.midrive.base.utils.LogUtils;
import com.mibetro.midrive.base.utils.StatusBarUtils;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;

import java.io.Serializable;
import java.util.List;

import io.reactivex.functions.Function;
import listener.MapListener;

/**
 * 轮迹列表页面
 */
public class TravelListFragment extends AbstractTravelFragment implements View.OnClickListener {


    private static final String ARG_PATH_LIST = "pathListBean";
    public static final String TAG = TravelListFragment.class.getSimpleName();

    private ImageView videoButton;
    private TripView tripView;
    private View statusView;
    private BottomSheetBehavior<NestedScrollView> sheetBehavior;
    private NestedScrollView scrollView;
    /**
     * Trips shown in the sheet; set from the arguments in onCreate and replaced by each non-empty
     * reload in onTripsNotified.
     */
    private List<WheelPathReDesignBean.ListBean> pathList;
    public RelativeLayout topBar, returnLayout, menuLayout, topBarParent;
    public ImageView returnBg, menuBg, locationButton;
    /**
     * Set only by onMapReady; until then track drawing and the location button do nothing, and
     * trip taps open nothing.
     */
    private boolean mapReady;
    /**
     * First trip of the latest list loaded; the video button opens its animation.
     */
    private WheelPathReDesignBean.ListBean selectedBean;

    public TravelListFragment() {
        // Required empty public constructor
    }

    //显示轨迹列表
    private void loadPathList() {
        // Observable.just with no scheduler runs the chain on the calling thread. An empty list
        // makes get(0) throw inside flatMap, and RxJava hands that to onLoadError, which shows the
        // message in a snack.
        addDisposable(
                Observable.just(pathList)
                        .flatMap(new Function<List<WheelPathReDesignBean.ListBean>, ObservableSource<WheelPathReDesignBean.ListBean>>() {
                            @Override
                            public ObservableSource<WheelPathReDesignBean.ListBean> apply(@NonNull List<WheelPathReDesignBean.ListBean> listBeans) throws Exception {

                                tripView.setVisibility(View.VISIBLE);
                                tripView.setListData(listBeans);

                                return Observable.just(listBeans.get(0));
                            }
                        })
                        .subscribe(this::onPathLoaded, this::onLoadError)
        );
    }

    private void onPathLoaded(WheelPathReDesignBean.ListBean bean) throws Exception {
        selectedBean = bean;
        applyFirstTrip(bean);
    }

    /**
     * Both sheet shortcuts collapse the sheet before pushing the next page, so it is collapsed on
     * return.
     */
    private void onShowAllTrips(Boolean show) {
        sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);

        start(AllTripsFragment.newInstance());
    }

    private void onUploadTrips(Boolean b) {
        sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);

        start(UploadTripsFragment.newInstance());
    }

    private void onMapReady() {
        // Set before loadPathList so applyFirstTrip sees the map as ready and draws the first
        // track.
        mapReady = true;
        returnLayout.setVisibility(View.VISIBLE);
        menuLayout.setVisibility(View.VISIBLE);
        loadPathList();
        mapFragment.setLocateVisibilityListener(new TravelListMapCallback(this));
    }

    private void onTripsNotified(WheelPathReDesignBean travelPathListBean) {
        if (travelPathListBean.getList() == null || travelPathListBean.getList().isEmpty()) {
            startWithPop(NoTripsFragment.newInstance(false));
        } else {
            LogUtils.d("===> 接收到删除轨迹通知 " + travelPathListBean.getList().get(0).getDistance());
            pathList = travelPathListBean.getList();
            // Removes the old tracks before loadPathList draws the new first trip.
            mapFragment.clearOverlays();

            loadPathList();
        }
    }

    /**
     * Passed to setLoadCallback; a true value re-applies map settings and gives totalDistance to
     * the TripView before the video button is shown.
     */
    private void onVideoVisibility(Boolean show) {
        if (show) {
            applyMapSetting();
            tripView.setHighSpeed(totalDistance);
        }
        videoButton.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Marks the trip as the first one and loads its track only when the map is ready; before that,
     * onMapReady will call loadPathList and reach here again.
     */
    private void applyFirstTrip(WheelPathReDesignBean.ListBean bean) {
        bean.getStoreType();

        bean.setFirstTrip(true);

        // A cloud trip's track is downloaded first (fetchTrackUrl, then showResult draws it).
        if (mapReady && bean.getFilePath() == null) {
            presenter.fetchTrackUrl(bean);
        } else if (mapReady) {
            loadTrackFromFile(bean);
        }
    }

    public static TravelListFragment newInstance(List<WheelPathReDesignBean.ListBean> pathList) {
        TravelListFragment fragment = new TravelListFragment();
        Bundle args = new Bundle();
        // The list must be a Serializable implementation, or the cast throws ClassCastException.
        args.putSerializable(ARG_PATH_LIST, (Serializable) pathList);

        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Returning true marks each touch that reaches TripView itself as handled, so it does not fall
     * through to the views behind it.
     */
    private static boolean consumeTouch(View v, MotionEvent event) {
        return true;
    }

    @Override
    public void initListeners() {
        tripView.setOnTouchListener(TravelListFragment::consumeTouch);
        returnLayout.setOnClickListener(this);
        menuLayout.setOnClickListener(this);
        locationButton.setOnClickListener(this);
        videoButton.setOnClickListener(this);

        sheetBehavior.addBottomSheetCallback(new SheetCallback());
        tripView.setOnTripItemClickListener(new Consumer<WheelPathReDesignBean.ListBean>() {
            @Override
            public void accept(WheelPathReDesignBean.ListBean tripItem) {

                // Collapse and scroll back happen on every tap, even when the map is not ready and
                // nothing opens.
                sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                scrollView.smoothScrollTo(0, 0);

                if (!mapReady) {
                    return;
                }
                //跳转轨迹详情页
                if (tripItem.getFilePath() == null) {
                    presenter.fetchTrackUrl(tripItem);
                    return;
                }
                start(TravelDetailsFragment.newInstance(tripItem));
            }
        });

        tripView.setAllTripsListener(this::onShowAllTrips);
        tripView.setUploadTripsListener(this::onUploadTrips);
        mapFragment.setClickListener(new MapListener() {
            @Override
            public void onStyleLoaded() {
                onMapReady();
            }
        });

        LiveDataBus.getInstance().with("notify_wheel_path_head_or_list", Integer.class)
                .observe(getViewLifecycleOwner(), this::onTripsChanged);
        setLoadCallback(this::onVideoVisibility);

        tripView.setPeekHeightConsume(new Consumer<Integer>() {
            @Override
            public void accept(Integer integer) {
                // The peek height is set at once, then the animator runs it from 20dp up to the
                // new value over 500 ms.
                sheetBehavior.setPeekHeight(integer);

                final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) videoButton.getLayoutParams();
                LogUtils.e(TAG + "888", "accept: " + DensityUtils.dp2px(241) + "  peekHeight::" + integer);
                ValueAnimator animator = ValueAnimator.ofInt(DensityUtils.dp2px(20), integer);

                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        int animatedValue = (int) animation.getAnimatedValue();
                        // Keeps the video button's bottom margin 10dp less than the peek height on
                        // each frame: with density 3 and a peek of 600px, the final margin is 600
                        // - 30 = 570px.
                        layoutParams.bottomMargin = animatedValue - DensityUtils.dp2px(10);

                        videoButton.setLayoutParams(layoutParams);
                        sheetBehavior.setPeekHeight(animatedValue);
                    }
                });
                animator.setDuration(500).start();
            }
        });
    }

    private void onLoadError(Throwable throwable) throws Exception {
        showSnack(throwable.getMessage());
    }

    private class SheetCallback extends BottomSheetBehavior.BottomSheetCallback {

        /**
         * -1 means no slide since the sheet last collapsed; the first onSlide then stores the
         * sheet's top as the baseline.
         */
        private int lastTop = -1;

        @Override
        public void onSlide(@NonNull View bottomSheet, float slideOffset) {
            if (lastTop == -1) {
                lastTop = bottomSheet.getTop();
            }
            // How far the sheet has risen above the baseline, as a share of 50dp clamped to 0..1:
            // at density 3, rising 75px of 150px gives 0.5 and the buttons fade to half alpha;
            // 150px or more hides them.
            float factor = ((float) (lastTop - bottomSheet.getTop())) / DensityUtils.dp2px(50);
            if (factor > 1) {
                factor = 1;
            } else if (factor < 0) {
                factor = 0;
            }

            videoButton.setAlpha(1 - factor);

            // Only touched while visible, since TravelListMapCallback hides and shows this button.
            if (locationButton.getVisibility() == View.VISIBLE) {
                locationButton.setAlpha(1 - factor);
            }

            // When the sheet's top comes within 60dp plus the status bar height of the top, the
            // top bar turns white and the round button backgrounds are hidden.
            if (bottomSheet.getTop() < DensityUtils.dp2px(60) + StatusBarUtils.getStatusBarHeight(activity)) {
                topBarParent.setBackgroundColor(Color.WHITE);
                returnBg.setVisibility(View.GONE);
                menuBg.setVisibility(View.GONE);
            } else {
                returnBg.setVisibility(View.VISIBLE);
                menuBg.setVisibility(View.VISIBLE);
                topBarParent.setBackgroundColor(Color.TRANSPARENT);
            }
        }

        @Override
        public void onStateChanged(@NonNull View bottomSheet, int newState) {
            if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                // Resetting the baseline on collapse makes the next drag fade from the collapsed
                // position.
                lastTop = -1;
            }
        }
    }

    @Override
    public void bindViews(View view) {

        // The map fragment comes from the app's map manager and replaces whatever is in
        // R.id.container.
        mapFragment = BaseApplication.fromContext(requireContext()).getMapManager().getMapView(requireContext(), 4);
        getChildFragmentManager()
                .beginTransaction()
                .replace(R.id.container, mapFragment)
                .commit();
        videoButton = view.findViewById(R.id.ivVideo);
        tripView = view.findViewById(R.id.bottomSheet);
        scrollView = view.findViewById(R.id.bottomSheetParent);
        sheetBehavior = BottomSheetBehavior.from(scrollView);

        topBar = view.findViewById(R.id.rlTopBar);
        topBarParent = view.findViewById(R.id.rlTopBarParent);
        statusView = view.findViewById(R.id.viewStatus);

        returnLayout = view.findViewById(R.id.rlReturn);
        menuLayout = view.findViewById(R.id.rlMenu);

        returnBg = view.findViewById(R.id.ivReturnBg);
        menuBg = view.findViewById(R.id.ivMenuBg);

        locationButton = view.findViewById(R.id.ivLocation);

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) statusView.getLayoutParams();
        // TravelActivity makes the status bar translucent, so this spacer takes its height.
        layoutParams.height = StatusBarUtils.getStatusBarHeight(activity);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_travel_list;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host context must be a TravelActivity, or this cast throws ClassCastException.
        activity = (TravelActivity) context;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivLocation:
                if (!mapReady) {
                    return;
                }
                // Zooming to a span needs at least two track points.
                if (points != null && points.size() >= 2) {
                    mapFragment.zoomToSpan(points);
                }
                break;
            case R.id.ivVideo:
                if (selectedBean == null) {
                    break;
                }

                // A trip with store type 1 only shows the trip_being_processed message instead of
                // its animation.
                if (selectedBean.getStoreType() != null && selectedBean.getStoreType() == 1) {
                    showSnack(getString(R.string.trip_being_processed));
                    return;
                }

                start(TravelAnimationFragment.newInstance(selectedBean, true));
                break;
            case R.id.rlReturn:
                activity.finish();
                break;
            case R.id.rlMenu:
                start(TravelSettingFragment.newInstance());
                break;

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            pathList = (List<WheelPathReDesignBean.ListBean>) getArguments().getSerializable(ARG_PATH_LIST);
        }
    }

    @Override
    public boolean onBackPressedSupport() {
        // Back finishes the whole activity instead of popping this page.
        activity.finish();
        return true;
    }

    @Override
    public void onVisible() {
        super.onVisible();
        // Re-applies map settings when the page returns into view, once the map has loaded.
        if (mapReady) {
            applyMapSetting();
        }
    }

    private static void logTripList(String throwable) {
        LogUtils.e(TAG + "888", "获取轨迹list数据: " + throwable);
    }

    private void onTripsChanged(Integer type) {
        // A successful load goes to onTripsNotified; an error is only logged.
        loadTrips(5, this::onTripsNotified, TravelListFragment::logTripList);
    }
}
