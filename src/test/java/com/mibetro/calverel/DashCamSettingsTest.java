/*
 * Changes single rows of a Wi-Fi bound camera's settings list and checks the camera's field and
 * the row shown after reopening, plus the time sync, card format and missing-card notice, and
 * which rows appear for another model. The local choose wraps DashCamSteps.choose, then goes back
 * and opens the settings again, asserting the row still shows the chosen option. The format and
 * missing-card tests put back the files and the card so later tests find the camera as before.
 */
package com.mibetro.calverel;

import static com.mibetro.calverel.DashCamSteps.openSettings;
import static com.mibetro.calverel.DashCamSteps.rowValue;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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

import standin.dashcam.DashCamState;

/** The camera's settings: one setting changed on the camera and read back when the screen opens again. */
@RunWith(RobolectricTestRunner.class)
public class DashCamSettingsTest {
    private static final String PASSWORD = "secret123";

    @BeforeClass
    public static void startStandIns() throws Exception {
        StandIns.start();
    }

    @After
    public void resetHost() {
        AppHost.reset();
    }

    @Test
    public void turningTheMicrophoneOffIsKeptByTheCameraAndShownAgain() throws Exception {
        AppHost host = bind("dc-set@example.com");
        // The mute field starts at "0" while the row reads On; choosing Off sets "audioin_mute" to
        // "1", so the row shows the opposite of the mute flag.
        assertEquals("0", cam().menuValue("audioin_mute"));
        openSettings(host);
        assertEquals("On", rowValue(host, text(host, R.string.dc_audio_title)));
        choose(host, R.string.dc_audio_title, "Off", "audioin_mute", "1");
    }

    @Test
    public void gSensorSensitivityIsKeptByTheCameraAndShownAgain() throws Exception {
        AppHost host = bind("dc-gsensor@example.com");
        openSettings(host);
        assertEquals("Medium", rowValue(host, text(host, R.string.dc_gsensor_title)));
        // High is stored as collision_level "3".
        choose(host, R.string.dc_gsensor_title, "High", "collision_level", "3");
    }

    @Test
    public void volumeAndVoiceControlAreKeptByTheCameraAndShownAgain() throws Exception {
        AppHost host = bind("dc-audio@example.com");
        openSettings(host);
        choose(host, R.string.dc_volume_title, "Low", "volume", "1");
        choose(host, R.string.dc_speech_senser_title, "Off", "voicecontrolenable", "0");
        // Read after the voice-control change, so Low here shows that the second change left the
        // first one in place.
        assertEquals("Low", rowValue(host, text(host, R.string.dc_volume_title)));
    }

    @Test
    public void theLoopRecordingLengthIsKeptByTheCameraAndShownAgain() throws Exception {
        AppHost host = bind("dc-looplength@example.com");
        openSettings(host);
        assertEquals("1 min", rowValue(host, text(host, R.string.dc_record_time_dr1500_title)));
        choose(host, R.string.dc_record_time_dr1500_title, "3 min", "splittime", "3");
    }

    @Test
    public void theLogoWatermarkIsKeptByTheCameraAndShownAgain() throws Exception {
        AppHost host = bind("dc-mark@example.com");
        openSettings(host);
        assertEquals("On", rowValue(host, text(host, R.string.dc_logo_water_mark_title)));
        DashCamSteps.tapRow(host, text(host, R.string.dc_logo_water_mark_title));
        // The logo watermark's choices open in a dialog that is checked and dismissed here, so
        // choose can open it again itself.
        assertTrue("the choices are a box over a dimmed page", AppHost.boxed(ShadowDialog.getLatestDialog()));
        ShadowDialog.getLatestDialog().dismiss();
        choose(host, R.string.dc_logo_water_mark_title, "Off", "logoshowenable", "0");
    }

    @Test
    public void theMenuFollowsTheCameraModel() throws Exception {
        // Binds the "Mai16HisDashCam" plugin instead of the default "MAIHisiCalveRel".
        AppHost host = bind("dc-a500@example.com", "Mai16HisDashCam");
        openSettings(host);
        // This model has a speed watermark page, time-lapse and the parking threshold, but no
        // boot sound or logo watermark rows (the other model's list has those).
        assertTrue(host.find(text(host, R.string.speed_water_mark_settings_dr1500)) != null);
        assertTrue(host.find(text(host, R.string.dc_time_lapse_title)) != null);
        assertTrue(host.find(text(host, R.string.dc_park_enter_time_title)) != null);
        assertTrue(host.find(text(host, R.string.dc_logo_water_mark_title)) == null);
        assertTrue(host.find(text(host, R.string.dc_boot_music_title)) == null);
    }

    @Test
    public void syncingTheTimeSetsTheCameraClockToThePhones() throws Exception {
        AppHost host = bind("dc-time@example.com");
        DashCamState cam = cam();
        // The camera's clock is set three hours behind the phone; the shown time must then differ
        // by more than two hours, which shows the row reads the camera's clock.
        cam.setClock(System.currentTimeMillis() - 3 * 3600_000L);
        openSettings(host);
        String title = text(host, R.string.synchronised_time);
        assertTrue(Math.abs(shownTime(host, title) - System.currentTimeMillis()) > 2 * 3600_000L);
        host.tap(title);
        host.tapInDialog(text(host, R.string.confirm));
        // After confirming, the camera's clock must be within a minute (60000 ms) of the phone's.
        host.waitUntil(() -> Math.abs(cam.deviceTimeMillis() - System.currentTimeMillis()) < 60_000, Duration.ofSeconds(5));
        assertTrue(Math.abs(cam.deviceTimeMillis() - System.currentTimeMillis()) < 60_000);
        host.back();
        openSettings(host);
        // The reopened settings read the synced clock again, now within a minute of the phone.
        assertTrue(Math.abs(shownTime(host, title) - System.currentTimeMillis()) < 60_000);
    }

    @Test
    public void formattingTheCardEmptiesIt() throws Exception {
        AppHost host = bind("dc-format@example.com");
        DashCamState cam = cam();
        // The count before formatting; exactly one format must follow.
        int formats = cam.formatCount;
        assertTrue(!cam.files().isEmpty());
        openSettings(host);
        host.tap(text(host, R.string.dc_sd_format_title));
        host.tapInDialog(text(host, R.string.dc_format));
        // Picks the shown LoadingDialog2 among all shown dialogs; get() throws when none is shown,
        // which fails the test.
        assertTrue("the progress is a box over a dimmed page", AppHost.boxed(ShadowDialog.getShownDialogs().stream()
                .filter(d -> d instanceof com.mibetro.midrive.base.ui.view.LoadingDialog2).findFirst().get()));
        String done = text(host, R.string.dc_sd_format_success);
        host.waitUntil(() -> done.equals(AppHost.lastToast()), Duration.ofSeconds(5));
        assertEquals(done, AppHost.lastToast());
        assertEquals(formats + 1, cam.formatCount);
        assertTrue(cam.files().isEmpty());
        // Puts the sample files back on the card for later tests on this camera.
        StandIns.dashCam().addSampleFiles(cam);
    }

    @Test
    public void aCameraWithoutACardSaysSoOnItsLiveView() throws Exception {
        DashCamState cam = StandIns.dashCam().camera("MAIHisiCalveRel");
        // The card is removed before binding so the live view finds none; finally puts it back.
        cam.sdInserted = false;
        try {
            AppHost host = bind("dc-nocard@example.com");
            String notFound = text(host, R.string.dc_sd_status_notfound_info);
            host.waitUntil(() -> DashCamSteps.dialogShows(notFound), Duration.ofSeconds(5));
            assertTrue(host.texts().toString(), DashCamSteps.dialogShows(notFound));
        } finally {
            cam.sdInserted = true;
        }
    }

    private static AppHost bind(String account) throws Exception {
        // "MAIHisiCalveRel" is the plugin bound when a test names none.
        return bind(account, "MAIHisiCalveRel");
    }

    private static AppHost bind(String account, String plugin) throws Exception {
        StandIns.start().addAccount(account, PASSWORD);
        return DashCamSteps.bindOverWifi(account, PASSWORD, plugin);
    }

    private static DashCamState cam() throws Exception {
        return StandIns.dashCam().camera();
    }

    private static String text(AppHost host, int id) {
        return host.application().getString(id);
    }

    /** Picks an option of a settings row; the next open of the settings shows it again. */
    private static void choose(AppHost host, int title, String option, String field, String value) throws Exception {
        String name = text(host, title);
        DashCamSteps.choose(host, name, option, field, value);
        // Going back and reopening the settings makes the check below read the row from a fresh
        // open.
        host.back();
        openSettings(host);
        assertEquals(option, rowValue(host, name));
    }

    /** The time shown on a row, as the phone's time. */
    private static long shownTime(AppHost host, String title) throws Exception {
        // Parses the row's text with the app's own date format string in an English locale; a text
        // that does not match throws ParseException and fails the test.
        return new java.text.SimpleDateFormat(text(host, R.string.date_format_yyyyMMddHHmmss), java.util.Locale.ENGLISH)
                .parse(rowValue(host, title)).getTime();
    }
}
