/*
 * Robolectric test of the route from the phone to a 4G camera's car, and of handing that route to
 * a map app. Class setup registers one account, seeds the camera through DashCamSteps and gives
 * the camera a position 30 s old. The test puts a GPS fix for the phone at 31.20, 121.40, opens
 * the car's location page and then the route. It checks the distance, computed with Mapbox LatLng,
 * and the time at 40 km/h. The hand-off is tried twice: first with no map package installed, which
 * must give a toast, then with one package added, whose launch Intent is checked.
 */
package com.mibetro.calverel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.widget.TextView;

import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mibetro.calverel.ui.activity.cellularnet.LocationTrackActivity;
import com.mibetro.midrive.app.AppHost;
import com.mibetro.midrive.app.StandIns;
import com.mibetro.midrive.app.map.CarRouteActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** The route from the phone to the 4G camera's car, and its hand-off to a map app. */
@RunWith(RobolectricTestRunner.class)
public class CarRouteTest {
    private static final String PASSWORD = "secret123";
    /**
     * The same address seeds the camera and sets its position.
     */
    private static final String CAM = "0c:11:22:33:4f:07";

    @BeforeClass
    public static void startStandIns() throws Exception {
        StandIns.start().addAccount("dc-route@example.com", PASSWORD);
        DashCamSteps.seed4gCamera("dc-route@example.com", CAM, "Route cam");
        // The car parked: the location page offers its Navigate (a moving car's page hides it).
        StandIns.cloud().dashCam4g.setPosition(CAM, 0, 31.23, 121.47, System.currentTimeMillis() - 30_000);
    }

    @After
    public void resetHost() {
        AppHost.reset();
    }

    @Test
    public void theRouteToTheCarShowsDistanceAndTimeAndHandsOffToAnInstalledMapApp() {
        // The host returned here drives the rest of the test. The location card's string id is
        // passed in.
        AppHost host = DashCamSteps.open4gCard("dc-route@example.com", PASSWORD, R.string.dc_4g_card_loc);
        shadowOf(host.application()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(31.20);
        here.setLongitude(121.40);
        here.setTime(System.currentTimeMillis());
        // A GPS fix for the phone at 31.20, 121.40 with the current time, from which the route
        // starts.
        shadowOf(host.application().getSystemService(LocationManager.class)).simulateLocation(here);
        DashCamSteps.tapCard(host, R.string.dc_4g_card_loc);
        // The address text is kept once it is filled, so it can be compared on the route screen
        // and in the hand-off URI.
        host.waitUntil(() -> host.current() instanceof LocationTrackActivity
                && !((TextView) host.find("location_des")).getText().toString().isEmpty(), Duration.ofSeconds(8));
        String carAddress = ((TextView) host.find("location_des")).getText().toString();

        host.tap("nav");
        host.waitUntil(() -> host.current() instanceof CarRouteActivity && host.find("route_time").isShown(), Duration.ofSeconds(8));
        CarRouteActivity route = (CarRouteActivity) host.current();
        // The same distanceTo as the app uses. 0.03° of latitude and 0.07° of longitude at about
        // 31° come to roughly 7.4 km.
        double metres = new LatLng(31.20, 121.40).distanceTo(new LatLng(31.23, 121.47));
        assertTrue(host.texts().toString(), host.texts().contains(carAddress));
        assertTrue(host.texts().toString(), host.texts().contains(route.getString(
                com.mibetro.midrive.app.R.string.route_distance, CarRouteActivity.formatDistance((float) metres))));
        // The time assumes 40 km/h, which is 11.11 m/s. About 7,450 m gives about 670 s, cut to a
        // whole int.
        assertTrue(host.texts().contains(route.getString(com.mibetro.midrive.app.R.string.route_time,
                route.formatDuration((int) (metres / (40_000 / 3600.0))))));

        // No map app on the phone: the hand-off is refused.
        host.tap("action_buttom");
        assertEquals(route.getString(com.mibetro.midrive.app.R.string.route_no_sharer), AppHost.lastToast());

        // A package record with a label is enough for the app to offer it. The label is the text
        // tapped in the dialog below.
        PackageInfo amap = new PackageInfo();
        amap.packageName = "com.autonavi.minimap";
        amap.applicationInfo = new ApplicationInfo();
        amap.applicationInfo.packageName = amap.packageName;
        amap.applicationInfo.nonLocalizedLabel = "Amap";
        shadowOf(host.application().getPackageManager()).installPackage(amap);
        host.tap("action_buttom");
        host.tapInDialog("Amap");
        Intent handOff = shadowOf(host.application()).getNextStartedActivity();
        Uri uri = handOff.getData();
        assertEquals("com.autonavi.minimap", handOff.getPackage());
        // The start latitude comes from the phone fix as a string: 31.20 prints as "31.2". The
        // destination latitude is checked to within 0.01, and dname carries the address shown
        // earlier.
        assertEquals("31.2", uri.getQueryParameter("slat"));
        assertEquals(31.23, Double.parseDouble(uri.getQueryParameter("dlat")), 0.01);
        assertEquals(carAddress, uri.getQueryParameter("dname"));
    }
}
