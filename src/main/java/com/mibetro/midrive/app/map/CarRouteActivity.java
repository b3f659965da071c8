/*
 * Shows the driving route from the device's position to a car location given as coordinates plus
 * optional address strings, and can hand the destination to an installed map app. onCreate injects
 * the routed extras before initViews reads them. initViews fills the address rows,
 * reverse-geocoding the coordinates first when both strings are empty, then attaches the map
 * fragment and, when a coordinate is positive, requests the route. The route listener stores the
 * start point the map reports and fills the distance and time rows. The action button is enabled
 * only by a route result and opens a grid of installed map apps; openAmap sends the stored start
 * point, so it relies on onStartLocation having run.
 */
package com.mibetro.midrive.app.map;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.mibetro.midrive.app.BaseActivity;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.map.model.LatLng;
import com.mibetro.midrive.base.map.model.GeocodeResult;
import com.mibetro.midrive.base.ui.view.GridSelectDialog;
import com.mibetro.midrive.base.ui.view.GridSelectDialog.GridItem;
import com.mibetro.midrive.base.utils.ActivityNavigator;
import com.mibetro.midrive.base.utils.LogUtils;
import com.mibetro.midrive.base.utils.RouteNavigator;

import java.io.File;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import listener.GeocodeCallback;
import listener.RouteListener;
import map.view.MapViewAdapter;

@Route(path = "/app/carroute")
public class CarRouteActivity extends BaseActivity {

    /**
     * Set by ARouter injection in onCreate; when the extra is missing the default of 0 stays, and
     * a point with neither coordinate above 0 counts as no location, so no route is ever
     * requested.
     */
    @Autowired(name = "latitude")
    double latitude = 0;
    @Autowired(name = "longitude")
    double longitude = 0;
    @Autowired(name = "carAddress")
    String address;
    @Autowired(name = "carAddressDetail")
    String addressDetail;

    private TextView addressNameView;
    private TextView addressDetailView;
    private TextView distanceView;
    private TextView timeView;
    private ImageView locationButton;
    private ImageView zoomUpButton;
    private ImageView zoomDownButton;
    private View actionButton;
    private TextView actionButtonText;
    private MapViewAdapter routeMapView;

    /**
     * Start point reported through onStartLocation; it stays 0 until that callback runs, and
     * openAmap sends it as the route origin.
     */
    private double startLatitude;
    private double startLongitude;

    /**
     * Turns a distance in metres into a display string. 12345 gives "12公里" and 2500 gives "2.5公里".
     * Exactly 10000 is not above the first threshold, so it takes the one-decimal branch and gives
     * "10.0公里".
     */
    public static String formatDistance(float distance) {
        if (distance > 10000f) {
            return (int) (distance / 1000f) + "公里";
        } else if (distance > 1000f) {
            return new DecimalFormat("##0.0").format(distance / 1000f)
                    + "公里";
        } else if (distance > 100f) {
            return (int) (distance / 50f * 50f) + "米";
        } else {
            // A distance under 1 metre truncates to 0 and is shown as 10米 instead, so 0.5 gives
            // "10米" while 57.9 gives "57米".
            if ((int) (distance / 10f * 10f) == 0) {
                return 10 + "米";
            } else {
                return (int) (distance / 10f * 10f) + "米";
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must come before initViews, which reads latitude, longitude and both address
        // strings to decide between geocoding and routing.
        ARouter.getInstance().inject(this);
        setContentView(R.layout.activity_car_route);
        initViews(savedInstanceState);
    }


    /**
     * Returns the package's ApplicationInfo with its meta-data, or null when the package is not
     * installed or the lookup fails, and showShareDialog leaves out any app that comes back null.
     */
    private ApplicationInfo queryAppInfo(String pkgName) {
        PackageManager pm = getPackageManager(); // 获得PackageManager对象
        if (isPackageInstalled(pkgName)) {
            try {
                return pm.getApplicationInfo(pkgName,
                        PackageManager.GET_META_DATA);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    // An app counts as installed when the package manager knows it (other apps' data directories are
    // hidden from this app since Android 11, so looking for /data/data/<pkg> never finds them)
    private boolean isPackageInstalled(String pkgName) {
        try {
            getPackageManager().getPackageInfo(pkgName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private void initViews(Bundle savedInstanceState) {
        setTitle(getString(R.string.route_title));
        addressNameView = (TextView) findViewById(R.id.address_name);
        addressDetailView = (TextView) findViewById(R.id.address_detail);
        distanceView = (TextView) findViewById(R.id.route_distance);
        timeView = (TextView) findViewById(R.id.route_time);
        locationButton = (ImageView) findViewById(R.id.location);
        zoomUpButton = (ImageView) findViewById(R.id.zoom_up);
        zoomDownButton = (ImageView) findViewById(R.id.zoom_down);
        actionButton = findViewById(R.id.action_buttom);
        actionButtonText = (TextView) findViewById(R.id.action_buttom_text);

        // Geocoding runs only when both strings are empty; if just one was passed, it is shown as
        // given and the other row is hidden.
        if (TextUtils.isEmpty(address) && TextUtils.isEmpty(addressDetail)) {
            try {
                BaseApplication.fromContext(this)
                        .getMapManager()
                        .getGeocodeManager(this)
                        .onLocationStart(latitude, longitude,
                                new GeocodeCallback() {
                                    @Override
                                    public void onGeocodeResult(GeocodeResult regeocodeResult) {
                                        // This callback can arrive after initViews has returned,
                                        // so it fills the fields itself and then refreshes the
                                        // rows.
                                        address = ActivityNavigator.getAddressName(CarRouteActivity.this, regeocodeResult);
                                        addressDetail = ActivityNavigator.getAddressDetail(CarRouteActivity.this, regeocodeResult);
                                        updateAddressViews();
                                    }
                                });
            } catch (Exception e) {
                LogUtils.error("CarRouteActivity queryByGsp fail", e);
                // If starting the lookup throws, the rows are filled from an empty GeocodeResult
                // so they still show the navigator's fallback text.
                address = ActivityNavigator.getAddressName(CarRouteActivity.this, new GeocodeResult());
                addressDetail = ActivityNavigator.getAddressDetail(CarRouteActivity.this, new GeocodeResult());
                updateAddressViews();
            }
        } else {
            updateAddressViews();
        }

        // The route map is a fragment placed into the container view; the zoom buttons are handed
        // to it so it handles zooming itself.
        routeMapView = BaseApplication.fromContext(this).getMapManager().getRouteMapView(this);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, routeMapView)
                .commit();
        routeMapView.setZoomControls(zoomUpButton, zoomDownButton);

        // The action button stays disabled until onRouteResult. When no coordinate is positive,
        // neither button gets a listener, so the location button does nothing and the action
        // button is never enabled.
        actionButton.setEnabled(false);
        if (latitude > 0 || longitude > 0) {
            // Tapping the location button requests the whole route again, which also refreshes the
            // stored start point.
            locationButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startRoute();

                }
            });
            actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showShareDialog();
                }
            });
            startRoute();
        }

    }

    /**
     * Lists the supported map apps that are installed and opens the one the user picks from a grid
     * dialog.
     */
    private void showShareDialog() {
        List<GridItem> data = new ArrayList<>();
        int ama = -1;
        int baidu = -1;
        // index counts only the items actually added, so ama and baidu end up as grid positions.
        // If only the second app is installed, baidu is 0 and ama stays -1, a value no selected
        // position matches.
        int index = 0;
        ApplicationInfo apkInfo = queryAppInfo("com.autonavi.minimap");
        if (apkInfo != null) {
            GridItem gridItem = new GridItem();
            gridItem.setIcon(apkInfo.loadIcon(getPackageManager()));
            gridItem.setText(apkInfo.loadLabel(getPackageManager()).toString());
            data.add(gridItem);
            ama = index;
            index++;
        }
        apkInfo = queryAppInfo("com.baidu.BaiduMap");
        if (apkInfo != null) {
            GridItem gridItem = new GridItem();
            gridItem.setIcon(apkInfo.loadIcon(getPackageManager()));
            gridItem.setText(apkInfo.loadLabel(getPackageManager()).toString());
            data.add(gridItem);
            baidu = index;
            index++;
        }

        // With neither app installed a snackbar is shown instead of an empty dialog.
        if (data.size() <= 0) {
            showSnack(getString(R.string.route_no_sharer));
        } else {
            GridSelectDialog gridDialog = new GridSelectDialog(this);
            gridDialog.setTitle(getString(R.string.route_share_title));
            gridDialog.setItems(data.toArray(new GridItem[data.size()]));
            final int finalAma = ama;
            final int finalBaidu = baidu;
            gridDialog.setSelectListener(new GridSelectDialog.OnItemSelectListener() {
                @Override
                public void onItemSelected(int position) {
                    if (position == finalAma) {
                        openAmap();
                    } else if (position == finalBaidu) {
                        openBaiduMap();
                    }
                }
            });
            gridDialog.show();
        }
    }

    /**
     * Passes the raw coordinates and tags them with coord_type=wgs84. Any failure to parse or
     * launch the intent is swallowed, so the tap simply does nothing.
     */
    private void openBaiduMap() {
        try {
            startActivity(Intent
                    .getIntent(
                            "intent://map/marker?location=" + latitude + "," + longitude
                                    + "&title=" + Uri.encode(address) + "&content="
                                    + Uri.encode(addressDetail) + "" +
                                    "&coord_type=wgs84&src=MiDrive|MiDrive" +
                                    "#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end"));

        } catch (Exception e) {
        }
    }

    private void openAmap() {
        // Unlike openBaiduMap, this converts the destination with fromGpsToAmap before building
        // the URI; the start point is sent as the map reported it.
        LatLng latLng = BaseApplication.fromContext(this)
                .getMapManager()
                .fromGpsToAmap(this, latitude, longitude);
        try {
            Intent intent = new Intent("android.intent.action.VIEW");
            intent.addCategory("android.intent.category.DEFAULT");
            intent.setData(Uri
                    .parse("androidamap://route" +
                            "?sourceApplication=midrive"
                            + "&slat=" + startLatitude + "&slon="
                            + startLongitude
                            + "&sname=" + URLEncoder.encode("我的位置")
                            + "&dlat=" + latLng.getLatitude()
                            + "&dlon=" + latLng.getLongitude()
                            + "&dname=" + URLEncoder.encode(address == null ? "" : address)
                            + "&dev=" + 0 + "&t=" + 4));
            intent.setPackage("com.autonavi.minimap");
            startActivity(intent);
        } catch (Exception e) {
        }
    }

    /**
     * Asks the map fragment to plan a route to the car. The callbacks update the distance and time
     * rows, and the action button is enabled only on success. A synchronous exception leaves the
     * screen in the same state as onError.
     */
    private void startRoute() {
        try {
            routeMapView.requestAddress(latitude, longitude,
                    new RouteListener() {
                        @Override
                        public void onStartLocation(double startLatitude, double startLongitude, String locationDetail) {
                            CarRouteActivity.this.startLatitude = startLatitude;
                            CarRouteActivity.this.startLongitude = startLongitude;
                        }

                        @Override
                        public void onRouteResult(float distance, long duration) {
                            distanceView.setText(getString(R.string.route_distance, formatDistance(distance)));
                            timeView.setVisibility(View.VISIBLE);
                            // The duration is narrowed to int and formatDuration reads it as
                            // seconds.
                            timeView.setText(getString(R.string.route_time, formatDuration((int) duration)));
                            actionButton.setEnabled(true);

                        }

                        @Override
                        public void onError() {
                            distanceView.setText(R.string.route_error);
                            timeView.setVisibility(View.GONE);
                            actionButton.setEnabled(false);
                        }
                    });

        } catch (Exception e) {
            LogUtils.error("CarRouteActivity startRoute fail", e);
            distanceView.setText(R.string.route_error);
            timeView.setVisibility(View.GONE);
            actionButton.setEnabled(false);
        }
    }

    /**
     * Hides each address row whose text is null or empty and shows the other with its text, so it
     * can run both before and after geocoding.
     */
    private void updateAddressViews() {
        if (TextUtils.isEmpty(address)) {
            addressNameView.setVisibility(View.GONE);
        } else {
            addressNameView.setVisibility(View.VISIBLE);
            addressNameView.setText(address);
        }
        if (TextUtils.isEmpty(addressDetail)) {
            addressDetailView.setVisibility(View.GONE);
        } else {
            addressDetailView.setVisibility(View.VISIBLE);
            addressDetailView.setText(addressDetail);
        }
    }

    /**
     * Builds a duration string from whole seconds with units from string resources. 3725 gives 1
     * hour and 2 minutes, because 3725 / 3600 = 1 with 125 left, and 125 / 60 = 2. Exactly 3600 is
     * not above the hour threshold, so it shows as 60 minutes. 45 shows as 45 seconds, and
     * leftover seconds are dropped in the other two branches.
     */
    public String formatDuration(int ss) {
        String dd = "";
        if (ss > 3600) {
            dd += ss / (60 * 60);
            int temp = ss % (60 * 60);
            dd += getString(R.string.hour);
            dd += temp / 60;
            dd += getString(R.string.minute);
        } else {
            if (ss >= 60) {
                dd += ss / 60;
                dd += getString(R.string.minute);
            } else {
                dd += ss;
                dd += getString(R.string.second);
            }
        }
        return dd;
    }

}
