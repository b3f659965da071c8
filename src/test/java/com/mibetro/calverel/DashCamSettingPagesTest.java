/*
 * Opens the camera's own settings pages, changes a value, and checks both the value the camera
 * stores and what the page shows when opened again. Most tests bind over Wi-Fi through bind, some
 * go through the Wi-Fi guide with a Bluetooth camera, and the D05 test joins the camera's Wi-Fi.
 * openPage chains DashCamSteps.openSettings and tapRow and asserts the page's activity class,
 * while choose and rowValue from DashCamSteps set and read a row. The volume, G-sensor and
 * satellite pages are launched directly from the settings activity with a JSON string of menu
 * values. Tests that change the camera objects shared by the JVM's tests put the old values back.
 */
package com.mibetro.calverel;

import static com.mibetro.calverel.DashCamSteps.choose;
import static com.mibetro.calverel.DashCamSteps.openSettings;
import static com.mibetro.calverel.DashCamSteps.rowValue;
import static com.mibetro.calverel.DashCamSteps.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.mibetro.calverel.constants.CalveRelConstants;
import com.mibetro.calverel.ui.activity.AboutActivity;
import com.mibetro.calverel.ui.activity.AdvancedSettingActivity;
import com.mibetro.calverel.ui.activity.BaseDeviceActivity;
import com.mibetro.calverel.ui.activity.MainActivity;
import com.mibetro.calverel.ui.activity.menusetting.old.hisi.ParkMonitorSettingActivity;
import com.mibetro.calverel.ui.activity.menusetting.old.hisi.SpeedPositionWatermarkActivity;
import com.mibetro.calverel.ui.activity.menusetting.old.hisi.VideoSettingActivity;
import com.mibetro.calverel.ui.activity.menusetting.redesign.GsensorActivity;
import com.mibetro.calverel.ui.activity.menusetting.redesign.SetSatelliteLocateAct;
import com.mibetro.calverel.ui.activity.menusetting.redesign.SettingTimeLapseActivity;
import com.mibetro.calverel.ui.activity.menusetting.redesign.VolumeActivity;
import com.mibetro.midrive.app.AppHost;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.StandIns;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import standin.ble.DashCamBleStandIn;
import standin.dashcam.DashCamState;

/** The settings' own pages (video, parking monitor, speed watermark, Wi-Fi password, about, the D05's advanced page): changes kept by the camera and read back. */
@RunWith(RobolectricTestRunner.class)
public class DashCamSettingPagesTest {
    private static final String PASSWORD = "secret123";

    @BeforeClass
    public static void startStandIns() throws Exception {
        // Each test adds its own account, through bind or directly, and every account name below
        // is different, so no two tests share a login.
        StandIns.start();
    }

    @After
    public void resetHost() {
        // Runs after every test so the next one starts from a fresh host.
        AppHost.reset();
    }

    @Test
    public void videoCodecAndResolutionAreKeptByTheCameraAndShownAgain() throws Exception {
        AppHost host = bind("dc-video@example.com");
        String codec = text(host, R.string.dc_video_code_title);
        String resolution = text(host, R.string.dc_video_resolution_title);
        openPage(host, R.string.dc_video_setting, VideoSettingActivity.class);
        // choose takes the row title, the option's label, and the camera field with the value it
        // should hold: H.265 is shown to the user, but the camera stores "hevc" in "videoencode".
        assertEquals("H.264", rowValue(host, codec));
        choose(host, codec, "H.265", "videoencode", "hevc");
        choose(host, resolution, "1920x1080", "resolution", "1080P");

        // Two backs leave the video page and then the settings, so openPage starts again from the
        // live view and the page is opened anew.
        host.back();
        host.back();
        openPage(host, R.string.dc_video_setting, VideoSettingActivity.class);
        assertEquals("H.265", rowValue(host, codec));
        assertEquals("1920x1080", rowValue(host, resolution));
    }

    @Test
    public void parkingMonitorAndItsEntryTimeAreKeptByTheCameraAndShownAgain() throws Exception {
        AppHost host = bind("dc-park@example.com");
        String park = text(host, R.string.dc_praking_monitor_title);
        String entry = text(host, R.string.dc_park_enter_time_title);
        openPage(host, R.string.dc_praking_monitor_title, ParkMonitorSettingActivity.class);
        // Parking starts Off; choosing On sets "Parking_on" to "1", and 15 min sets
        // "Parking_entertime" to "15".
        assertEquals("Off", rowValue(host, park));
        choose(host, park, "On", "Parking_on", "1");
        choose(host, entry, "15 min", "Parking_entertime", "15");

        host.back();
        // One back lands on the settings list, whose row uses the same title string as the page,
        // so rowValue reads On there too.
        assertEquals("On", rowValue(host, park));
        host.back();
        openPage(host, R.string.dc_praking_monitor_title, ParkMonitorSettingActivity.class);
        assertEquals("On", rowValue(host, park));
        assertEquals("15 min", rowValue(host, entry));
    }

    @Test
    public void theSpeedWatermarkTurnsOffOnTheCameraAndStaysOff() throws Exception {
        // This test binds the "Mai16HisDashCam" plugin instead of the default one that
        // bind(String) uses.
        AppHost host = bind("dc-speedmark@example.com", "Mai16HisDashCam");
        DashCamState cam = StandIns.dashCam().camera();
        openPage(host, R.string.speed_water_mark_settings_dr1500, SpeedPositionWatermarkActivity.class);
        // The switch state is compared by the drawable's source resource, which the Robolectric
        // shadow records.
        assertEquals(R.mipmap.ic_switch_open, switchImage(host));
        firstRow(host).performClick();
        // The wait lets the camera's "watermark_on" reach "0" before the switch image is checked,
        // so both reflect the same click.
        host.waitUntil(() -> "0".equals(cam.menuValue("watermark_on")), Duration.ofSeconds(5));
        assertEquals("0", cam.menuValue("watermark_on"));
        assertEquals(R.mipmap.ic_switch_close, switchImage(host));

        host.back();
        host.back();
        openPage(host, R.string.speed_water_mark_settings_dr1500, SpeedPositionWatermarkActivity.class);
        assertEquals(R.mipmap.ic_switch_close, switchImage(host));
    }

    @Test
    public void theWifiPasswordChangesOnTheCameraAndATooShortOneIsRefused() throws Exception {
        AppHost host = bind("dc-wifi@example.com");
        DashCamState cam = StandIns.dashCam().camera();
        // The camera's current key is typed as the old password in both dialogs and is written
        // back at the end.
        String old = cam.wifiKey;
        openSettings(host);
        // passwordDialog fills and confirms at once; "abc123" is expected to be refused as too
        // short, leaving the camera's key unchanged.
        Dialog dialog = passwordDialog(host, old, "abc123");
        assertTrue("the dialog is a box over a dimmed page", AppHost.boxed(dialog));
        assertTrue("the passwords are hidden", ((EditText) dialog.findViewById(R.id.new_passport)).getTransformationMethod()
                instanceof android.text.method.PasswordTransformationMethod);
        assertToast(host, R.string.dc_setting_new_passport_wrong);
        assertEquals(old, cam.wifiKey);

        // The same dialog is filled again, this time with an eight-character password, which the
        // camera is expected to take.
        fill(dialog, old, "abcd1234");
        host.waitUntil(() -> "abcd1234".equals(cam.wifiKey), Duration.ofSeconds(5));
        assertEquals("abcd1234", cam.wifiKey);
        // Taps Confirm in the dialog shown once the change went through.
        host.tapInDialog(text(host, R.string.confirm));

        // The next open checks the old password against the one the camera now reports.
        host.back();
        openSettings(host);
        // The old key typed as the old password no longer matches the "abcd1234" the camera now
        // reports, so the old-password toast shows and the key stays as it is.
        passwordDialog(host, old, "efgh5678");
        assertToast(host, R.string.dc_setting_old_passport_wrong);
        assertEquals("abcd1234", cam.wifiKey);
        // Puts the original key back on the camera object shared by the JVM's tests.
        cam.wifiKey = old;
    }

    @Test
    public void aboutShowsTheFirmwareTheCameraReports() throws Exception {
        AppHost host = bind("dc-about@example.com");
        DashCamState cam = StandIns.dashCam().camera();
        String firmware = cam.firmwareVersion;
        // A known version is set so the page's text can be matched; startsWith lets the page put
        // more text after "v1.0.12".
        cam.firmwareVersion = "1.0.12";
        try {
            openPage(host, R.string.dc_about_title, AboutActivity.class);
            host.waitUntil(() -> host.texts().stream().anyMatch(t -> t.startsWith("v1.0.12")), Duration.ofSeconds(5));
            assertTrue(host.texts().toString(), host.texts().stream().anyMatch(t -> t.startsWith("v1.0.12")));
        } finally {
            // The camera's own firmware string is written back even when the checks fail.
            cam.firmwareVersion = firmware;
        }
    }

    @Test
    public void theD05sAdvancedPageKeepsItsGSensorOnTheCameraAndShowsItAgain() throws Exception {
        // A D05 past its first-use guide waits for the enter tap, then shows its lock tip over the live view.
        StandIns.start().addAccount("dc-d05-advanced@example.com", PASSWORD);
        // With guidePending false the camera skips its first-use guide, which is what the comment
        // above calls being past it.
        StandIns.dashCam().camera("MAIHisiDashCam2").guidePending = false;
        AppHost host = DashCamSteps.joinCameraWifi("dc-d05-advanced@example.com", PASSWORD, "MAIHisiDashCam2");
        // The enter button is waited for until it exists, is shown and has a click listener; only
        // then does the tap below reach a handler.
        host.waitUntil(() -> host.find("enter") != null && host.find("enter").isShown() && host.find("enter").hasOnClickListeners(), Duration.ofSeconds(10));
        host.tap("enter");
        String know = text(host, R.string.know);
        // The lock tip dialog shows over MainActivity, and it is dismissed with the know button
        // before the stream is waited for.
        host.waitUntil(() -> host.current() instanceof MainActivity && DashCamSteps.dialogShows(know), Duration.ofSeconds(10));
        host.tapInDialog(know);
        host.waitUntil(() -> DashCamSteps.playing(host.current()), Duration.ofSeconds(10));
        String gsensor = text(host, R.string.dc_gsensor_title);
        openPage(host, R.string.dc_advanced_setting_title, AdvancedSettingActivity.class);
        // High is stored as collision_level "3".
        choose(host, gsensor, "High", "collision_level", "3");
        // Goes back at most three times, stopping as soon as MainActivity is on top, with a short
        // pause after each so the activity change settles; the limit stops the loop when the stack
        // never reaches MainActivity.
        for (int i = 0; i < 3 && !(host.current() instanceof MainActivity); i++) {
            host.back();
            host.waitFor(Duration.ofMillis(300));
        }
        openPage(host, R.string.dc_advanced_setting_title, AdvancedSettingActivity.class);
        assertEquals("High", rowValue(host, gsensor));
    }

    @Test
    public void theM500sTimeLapsePageStaysUnderTheWireAlertAndTheCameraKeepsTheChoice() throws Exception {
        StandIns.start().addAccount("dc-m500-lapse@example.com", PASSWORD);
        DashCamState cam = StandIns.dashCam().select("Mai1500HisiDashCam");
        // The camera's own time-lapse value is saved, time-lapse is set off, and the parking wire
        // is marked as fitted, so that turning time-lapse on should raise the wire alert.
        Object lapseBefore = cam.menuValue("lapserec_on");
        cam.setMenuValue("lapserec_on", "0");
        cam.parkingWired = true;
        try {
            AppHost host = DashCamSteps.liveViewOverWifiGuide("dc-m500-lapse@example.com", PASSWORD, DashCamSteps.bleCamera(cam));
            String lapse = text(host, R.string.dc_time_lapse_title);
            // Opens the settings; the time-lapse row has a value only once the camera's menu has
            // been read, hence the wait on its text.
            host.tap("title_bar_more");
            host.waitUntil(() -> !rowValue(host, lapse).isEmpty(), Duration.ofSeconds(8));
            assertEquals("Off", rowValue(host, lapse));
            tapRow(host, lapse);
            host.waitUntil(() -> host.current() instanceof SettingTimeLapseActivity, Duration.ofSeconds(5));
            Activity page = host.current();
            host.tap("On");
            String wire = text(host, R.string.dc_parking_wire_open_alert);
            host.waitUntil(() -> DashCamSteps.dialogShows(wire), Duration.ofSeconds(5));
            assertTrue(DashCamSteps.dialogShows(wire));
            // The time-lapse page must still be alive under the alert, not closed when the alert
            // opened.
            assertTrue("the page stays under the wire alert", !page.isFinishing());

            // Confirming the alert is what turns time-lapse on: the camera then holds "1" and the
            // page has closed back to the settings, whose row reads On.
            host.tapInDialog(text(host, R.string.dc_open));
            host.waitUntil(() -> "1".equals(cam.menuValue("lapserec_on")) && !(host.current() instanceof SettingTimeLapseActivity), Duration.ofSeconds(5));
            assertEquals("1", cam.menuValue("lapserec_on"));
            assertEquals("On", rowValue(host, lapse));
        } finally {
            // The camera is shared by the JVM's tests.
            cam.parkingWired = false;
            // Puts back the saved time-lapse value, after the parking wire flag above is cleared.
            cam.setMenuValue("lapserec_on", lapseBefore);
        }
    }

    @Test
    public void theSatellitePageOverBluetoothKeepsAskingWhenTheCameraRefusesTheStatus() throws Exception {
        StandIns.start().addAccount("dc-m500-satellite@example.com", PASSWORD);
        DashCamBleStandIn ble = DashCamSteps.bleCamera(StandIns.dashCam().select("Mai1500HisiDashCam"));
        AppHost host = DashCamSteps.liveViewOverWifiGuide("dc-m500-satellite@example.com", PASSWORD, ble);
        String lapse = text(host, R.string.dc_time_lapse_title);
        host.tap("title_bar_more");
        host.waitUntil(() -> !rowValue(host, lapse).isEmpty(), Duration.ofSeconds(8));
        // The page the satellite row opens over Bluetooth; this camera refuses menu 53 (result code 1, no entries).
        BaseDeviceActivity settings = (BaseDeviceActivity) host.current();
        // Launched from the settings activity with that activity's device id, an empty JSON object
        // and option 37.
        SetSatelliteLocateAct.start(settings, settings.getDeviceIdOfDevice(), "{}", CalveRelConstants.OPTION_37);
        host.waitUntil(() -> host.current() instanceof SetSatelliteLocateAct, Duration.ofSeconds(5));
        // The number of Bluetooth messages the camera has received so far; any later growth shows
        // the page sent a new request.
        int sent = ble.received().size();
        // A refused status closes the progress and asks again five seconds on.
        host.waitUntil(() -> ble.received().size() > sent, Duration.ofSeconds(7));
        // The message shows the current activity and its texts, so a failure tells which page was
        // up.
        assertTrue(host.current() + " " + host.texts(), ble.received().size() > sent);
    }

    @Test
    public void theVolumePagesMuteSwitchTurnsOnWhenTheCameraTakesIt() throws Exception {
        AppHost host = bind("dc-volume-mute@example.com");
        openSettings(host);
        // The page the settings' Volume row opens over Wi-Fi: mute off, level Medium.
        BaseDeviceActivity settings = (BaseDeviceActivity) host.current();
        // The JSON gives the page mute "0" and level "2", which the second row shows as Medium
        // below.
        VolumeActivity.launch(settings, settings.getDeviceIdOfDevice(),
                "{\"volum_mute_enable\":\"0\",\"volume_level\":\"2\"}", CalveRelConstants.OPTION_36);
        host.waitUntil(() -> host.current() instanceof VolumeActivity, Duration.ofSeconds(5));
        ViewGroup list = (ViewGroup) host.find("recycleView");
        // The list binds its two rows, mute and level, some time after the page opens, so the wait
        // comes before any row is read.
        host.waitUntil(() -> list.getChildCount() == 2, Duration.ofSeconds(3));
        // Clicking the mute row's setting_ll toggles mute, and the switch turns on once the camera
        // takes it.
        list.getChildAt(0).findViewById(R.id.setting_ll).performClick();
        host.waitUntil(() -> muteSwitch(list) == R.mipmap.ic_switch_open, Duration.ofSeconds(5));
        assertEquals(R.mipmap.ic_switch_open, muteSwitch(list));
        assertEquals("Medium", ((TextView) list.getChildAt(1).findViewById(R.id.value)).getText().toString());
    }

    /** The resource of the switch drawn on the volume page's mute row. */
    private static int muteSwitch(ViewGroup list) {
        ImageView image = list.getChildAt(0).findViewById(R.id.btn_switch);
        // Reads the switch's resource through the Robolectric shadow, as switchImage does for the
        // first row of other pages.
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void theGSensorPageKeepsItsSensitivityOnTheCameraAsTheEmergencyVideoSensitivity() throws Exception {
        AppHost host = bind("dc-gsensor-sens@example.com");
        DashCamState cam = StandIns.dashCam().camera();
        openSettings(host);
        // The page the settings' G-sensor row opens for a camera that reports its emergency video switch.
        BaseDeviceActivity settings = (BaseDeviceActivity) host.current();
        GsensorActivity.launch(settings, settings.getDeviceIdOfDevice(),
                "{\"emergency_video_enable\":\"1\",\"emergency_video_sens\":\"1\"}", CalveRelConstants.OPTION_36);
        host.waitUntil(() -> host.current() instanceof GsensorActivity, Duration.ofSeconds(5));
        // The camera's current sensitivity is saved so it can be written back after choosing High,
        // which is stored as "3".
        Object before = cam.menuValue("emergency_video_sens");
        try {
            choose(host, text(host, R.string.dc_sensitivity), "High", "emergency_video_sens", "3");
        } finally {
            // The camera is shared by the JVM's tests.
            cam.setMenuValue("emergency_video_sens", before);
        }
    }

    private static AppHost bind(String account) throws Exception {
        // "MAIHisiCalveRel" is the plugin bound when a test names none.
        return bind(account, "MAIHisiCalveRel");
    }

    private static AppHost bind(String account, String plugin) throws Exception {
        // The account is added before binding, since bindOverWifi signs in with it.
        StandIns.start().addAccount(account, PASSWORD);
        return DashCamSteps.bindOverWifi(account, PASSWORD, plugin);
    }

    /** The page's first row. */
    private static View firstRow(AppHost host) {
        // The list may still be empty while its rows are bound, so this waits for at least one
        // row.
        host.waitUntil(() -> ((ViewGroup) host.find("list")).getChildCount() > 0, Duration.ofSeconds(3));
        return ((ViewGroup) host.find("list")).getChildAt(0);
    }

    /** The resource of the switch drawn on the page's first row. */
    private static int switchImage(AppHost host) {
        ImageView image = firstRow(host).findViewById(R.id.btn_switch);
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    private static String text(AppHost host, int id) {
        return host.application().getString(id);
    }

    /** From the live view: the settings, then the page behind one of its rows. */
    private static void openPage(AppHost host, int row, Class<? extends Activity> page) {
        openSettings(host);
        tapRow(host, text(host, row));
        // isInstance also accepts a subclass of the expected page.
        host.waitUntil(() -> page.isInstance(host.current()), Duration.ofSeconds(5));
        assertTrue("expected " + page.getSimpleName() + ", got " + host.current(), page.isInstance(host.current()));
    }

    private static void assertToast(AppHost host, int message) {
        String expected = text(host, message);
        // Waits for the latest toast to carry the expected text, then asserts it so a timeout
        // fails with both texts shown.
        host.waitUntil(() -> expected.equals(AppHost.lastToast()), Duration.ofSeconds(4));
        assertEquals(expected, AppHost.lastToast());
    }

    /** Opens the Wi-Fi password dialog and confirms the passwords typed into it. */
    private static Dialog passwordDialog(AppHost host, String old, String password) {
        tapRow(host, text(host, R.string.dc_wifi_passport_title));
        // The row tap opens the dialog, so the latest dialog is the password dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        fill(dialog, old, password);
        return dialog;
    }

    private static void fill(Dialog dialog, String old, String password) {
        ((EditText) dialog.findViewById(R.id.old_passport)).setText(old);
        ((EditText) dialog.findViewById(R.id.new_passport)).setText(password);
        ((EditText) dialog.findViewById(R.id.new_passport_confirm)).setText(password);
        // btn_right is the button that confirms; the short idle lets the check and any toast run
        // before the caller goes on.
        dialog.findViewById(R.id.btn_right).performClick();
        AppHost.idle(Duration.ofMillis(300));
    }
}
