/*
 * Takes one signed-in user from the Me tab to the car list, checks the empty page, adds a car with
 * a series name and a plate, and then changes that plate on the car's detail screen. Each change
 * is checked on screen and also in the cloud through StandIns.cloud().me.getCars. The helpers
 * confirm and id find the text field and the right-hand button of the newest dialog by resource
 * name, so every text dialog in this flow is expected to use the ids edit and btn_right.
 */
package com.mibetro.midrive.app.mine.carguide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.mibetro.midrive.app.AppHost;
import com.mibetro.midrive.app.SignIn;
import com.mibetro.midrive.app.StandIns;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class VehiclesActivityTest {
    /**
     * The user id returned by addAccount, used to read this user's cars from the cloud.
     */
    private static long me;

    @BeforeClass
    public static void seed() throws Exception {
        me = StandIns.start().addAccount("cars@example.com", "secret123");
    }

    @After
    public void resetHost() {
        AppHost.reset();
    }

    @Test
    public void aCarAddedWithANameAndPlateIsListedAndItsPlateCanBeChanged() {
        AppHost host = SignIn.startLoggedIn("cars@example.com", "secret123");
        host.tap("Me");
        host.tap("tvUserName");
        host.tap("Car");
        assertTrue(String.valueOf(host.current()), host.current() instanceof VehiclesActivity);
        host.waitUntil(() -> host.find(host.application().getString(com.mibetro.midrive.app.R.string.usercenter_device_add_car)) != null, Duration.ofSeconds(3));
        View emptyPicture = host.find("error_icon");
        // The height in pixels divided by the display density gives dp; on this screen the picture
        // must measure 140 dp, give or take 1.
        assertEquals("the empty page's picture is 140 dp, not its 24 px placeholder", 140f, emptyPicture.getHeight() / emptyPicture.getResources().getDisplayMetrics().density, 1f);
        host.tap(host.application().getString(com.mibetro.midrive.app.R.string.usercenter_device_add_car));
        assertTrue(String.valueOf(host.current()), host.current() instanceof AddVehicleActivity);
        assertFalse("no name yet", host.find("complete_button").isEnabled());

        // The series and plate rows each open a text dialog, which confirm fills in and accepts.
        host.tap(host.application().getString(com.mibetro.midrive.app.R.string.vehicle_series));
        confirm(host, "Golf 1.4T 2019");
        host.tap(host.application().getString(com.mibetro.midrive.app.R.string.vehicle_plate));
        confirm(host, "a12345");
        // The plate typed as a12345 is shown upper-cased and with the one-character prefix seen in
        // 京A12345.
        assertTrue(host.texts().toString(), host.texts().contains("京A12345"));
        host.tap("complete_button");

        // The wait needs both conditions at once: the list in front, and the new series name in
        // it.
        host.waitUntil(() -> host.current() instanceof VehiclesActivity && host.texts().contains("Golf 1.4T 2019"), Duration.ofSeconds(5));
        assertTrue(host.texts().toString(), host.texts().contains("Golf 1.4T 2019"));
        List<JSONObject> cars = StandIns.cloud().me.getCars(me);
        // Exactly one car is stored, with its plate in carLicenseCode in the same prefixed form
        // that the screen shows.
        assertEquals(1, cars.size());
        assertEquals("京A12345", cars.get(0).getString("carLicenseCode"));

        host.tap("Golf 1.4T 2019");
        assertTrue(String.valueOf(host.current()), host.current() instanceof VehicleDetailActivity);
        host.waitUntil(() -> host.texts().contains("京A12345"), Duration.ofSeconds(3));
        assertTrue(host.texts().toString(), host.texts().contains("京A12345"));
        String devices = host.application().getString(com.mibetro.midrive.app.R.string.vehicle_ablity_category);
        // The device category heading is waited for after the plate, then all three texts are
        // checked together.
        host.waitUntil(() -> host.texts().contains(devices), Duration.ofSeconds(3));
        assertTrue(host.texts().toString(), host.texts().containsAll(List.of("Golf 1.4T 2019", "京A12345", devices)));
        host.tap(host.application().getString(com.mibetro.midrive.app.R.string.vehicle_plate));
        // The plate dialog is fetched here so that a bad value can be tried before confirm types a
        // good one.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(id(host, "edit"))).setText("B123");
        // B123 has four characters, so the right-hand button stays disabled; confirm then replaces
        // it with B12345, six characters, and asserts that the button is enabled.
        assertFalse("a plate has six or seven characters", dialog.findViewById(id(host, "btn_right")).isEnabled());
        confirm(host, "B12345");
        // Entry 0 gets the new prefixed plate, so the change edits the one stored car instead of
        // adding a second.
        host.waitUntil(() -> "京B12345".equals(StandIns.cloud().me.getCars(me).get(0).getString("carLicenseCode")), Duration.ofSeconds(4));
        assertEquals("京B12345", StandIns.cloud().me.getCars(me).get(0).getString("carLicenseCode"));
        host.waitUntil(() -> host.texts().contains("京B12345"), Duration.ofSeconds(2));
        assertTrue(host.texts().toString(), host.texts().contains("京B12345"));
    }

    /** Types into the dialog on top and confirms it. */
    private static void confirm(AppHost host, String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(id(host, "edit"))).setText(text);
        View ok = dialog.findViewById(id(host, "btn_right"));
        // Using the typed text as the failure message shows which input the dialog refused.
        assertTrue(text, ok.isEnabled());
        ok.performClick();
        // The short idle lets the click take effect before the caller checks the screen or opens
        // another dialog.
        AppHost.idle(Duration.ofMillis(300));
    }

    /**
     * Finds the id through Resources.getIdentifier in the current activity's package, which
     * returns 0 when no id has that name.
     */
    private static int id(AppHost host, String name) {
        return host.current().getResources().getIdentifier(name, "id", host.current().getPackageName());
    }
}
