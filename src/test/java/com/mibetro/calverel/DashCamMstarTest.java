package com.mibetro.calverel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.calverel.ui.activity.AdvancedSettingActivity;
import com.mibetro.calverel.ui.activity.DeviceSDCardActivity;
import com.mibetro.calverel.ui.activity.DeviceSDStatusActivity;
import com.mibetro.calverel.ui.activity.DeviceSettingActivity;
import com.mibetro.calverel.ui.activity.MainActivity;
import com.mibetro.calverel.ui.activity.menusetting.CommonRedesignSettingActivity;
import com.mibetro.calverel.ui.activity.menusetting.old.mstar.MstarAdasAlertSettingActivity;
import com.mibetro.calverel.ui.activity.menusetting.old.mstar.MstarAdasSettingActivity;
import com.mibetro.calverel.ui.activity.menusetting.old.mstar.MstarParkMonitorEnterTimeActivity;
import com.mibetro.calverel.ui.activity.menusetting.old.mstar.MstarVideoSettingActivity;
import com.mibetro.calverel.ui.adapter.SettingMenuAdapter2;
import com.mibetro.midrive.app.AppHost;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.StandIns;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

import standin.dashcam.DashCamState;

/** The older (Mstar) cameras, the D01 (MAICalveRel), the 2800 (Mai2800MstarDashCam), the 1S (MAIDashCam1s) and the Lite 2 (Mai10A04MstarDashCam): bound over Wi-Fi, their live view and settings. */
@RunWith(RobolectricTestRunner.class)
public class DashCamMstarTest {
    /**
     * One password for every account; each account is added inside liveView.
     */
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
    public void theCameraIsBoundAndItsLiveViewPlays() throws Exception {
        // liveView itself asserts that the stream is playing, so this test needs no check of its
        // own.
        liveView("dc-mstar-live@example.com", "MAICalveRel");
    }

    @Test
    public void theGSensorAndAudioSettingsAreKeptByTheCameraAndShownOnReopening() throws Exception {
        AppHost host = liveView("dc-mstar-set@example.com", "MAICalveRel");
        String gsensor = host.application().getString(R.string.dc_gsensor_title);
        String audio = host.application().getString(R.string.dc_audio_title);
        // openSettings waits until the named row shows a value, so the G-sensor row is both the
        // wait key and the first row checked.
        openSettings(host, gsensor);
        assertEquals("Medium", DashCamSteps.rowValue(host, gsensor));
        assertEquals("On", DashCamSteps.rowValue(host, audio));
        // choose waits for the camera's field and the row text together: here "GSensor" must
        // become "3" while the row reads "High".
        choose(host, gsensor, "High", "GSensor", "3");
        choose(host, audio, "Off", "apkGetMic", "0");
        // Back to the live view; the second openSettings builds the page again, so the rows below
        // show what the camera kept.
        host.back();
        openSettings(host, gsensor);
        assertEquals("High", DashCamSteps.rowValue(host, gsensor));
        assertEquals("Off", DashCamSteps.rowValue(host, audio));
    }

    @Test
    public void theCardStatusPageShowsTheCardsStateAndSpace() throws Exception {
        AppHost host = sdStatus("dc-mstar-sd@example.com");
        DashCamState cam = StandIns.dashCam().camera();
        String total = host.application().getString(R.string.dc_sd_detail_storage_total);
        assertEquals(host.application().getString(R.string.dc_sd_status_normal), host.current().getTitle().toString());
        // The total is the card capacity in binary gigabytes with one decimal and an English
        // decimal point: a capacity of 32 × 1024³ bytes gives "32.0GB".
        assertEquals(String.format(java.util.Locale.ENGLISH, "%.1fGB", cam.sdCapacity / (1024.0 * 1024 * 1024)), DashCamSteps.rowValue(host, total));
        assertEquals(cam.mstarFolderSpace(DashCamState.TYPE_NORMAL), DashCamSteps.rowValue(host, host.application().getString(R.string.dc_sd_detail_storage_normal)));
        assertEquals(cam.mstarFolderSpace(DashCamState.TYPE_EVENT), DashCamSteps.rowValue(host, host.application().getString(R.string.dc_sd_detail_storage_event)));
        assertEquals(cam.mstarFolderSpace(DashCamState.TYPE_PARKING), DashCamSteps.rowValue(host, host.application().getString(R.string.dc_sd_detail_storage_park)));
        // The photo row's text is the app's count string filled with the photo folder's value, not
        // the raw value.
        assertEquals(host.application().getString(R.string.dc_sd_detail_storage_photo_count, cam.mstarFolderSpace(DashCamState.TYPE_PHOTO)),
                DashCamSteps.rowValue(host, host.application().getString(R.string.dc_sd_detail_storage_photo)));
    }

    @Test
    public void theCardIsFormattedFromItsStatusPage() throws Exception {
        AppHost host = sdStatus("dc-mstar-format@example.com");
        DashCamState cam = StandIns.dashCam().camera();
        // Format count before the tap, so exactly one format must reach the camera.
        int formats = cam.formatCount;
        // The card must hold files first, or the empty check after formatting would prove nothing.
        assertTrue(cam.files().size() > 0);
        host.tap("sdcard_format");
        // The format needs a confirmation in a dialog; tapping sdcard_format alone does not start
        // it.
        host.tapInDialog(host.application().getString(R.string.dc_format));
        String success = host.application().getString(R.string.dc_sd_format_success);
        await(host, () -> success.equals(AppHost.lastToast()));
        assertEquals(success, AppHost.lastToast());
        assertEquals(formats + 1, cam.formatCount);
        assertTrue(cam.files().isEmpty());
    }

    /** From the app's start to the card's status page (settings, the card row, its status row), its space rows filled. */
    private static AppHost sdStatus(String account) throws Exception {
        AppHost host = liveView(account, "MAICalveRel");
        // The G-sensor title is only used as the row that marks the settings page as loaded.
        openSettings(host, host.application().getString(R.string.dc_gsensor_title));
        DashCamSteps.tapRow(host, host.application().getString(R.string.dc_sd_status_title));
        // The card's page: its status row (a second tap within 500 ms is dropped as a double tap).
        await(host, () -> host.current() instanceof DeviceSDCardActivity);
        // 600 ms is past that 500 ms window counted from the tap that opened this page, so the
        // next tap is not dropped.
        host.waitFor(Duration.ofMillis(600));
        DashCamSteps.tapRow(host, host.application().getString(R.string.dc_sd_status));
        String total = host.application().getString(R.string.dc_sd_detail_storage_total);
        // Waiting for the total row's value means the page is returned with its space rows already
        // filled.
        await(host, () -> host.current() instanceof DeviceSDStatusActivity && !DashCamSteps.rowValue(host, total).isEmpty());
        assertTrue(host.current() + " " + host.texts(), host.current() instanceof DeviceSDStatusActivity);
        return host;
    }

    @Test
    public void the2800sVideoAndParkingEntryPagesAreKeptByTheCameraAndShownOnReopening() throws Exception {
        AppHost host = liveView("dc-mstar-2800@example.com", "Mai2800MstarDashCam");
        DashCamState cam = StandIns.dashCam().camera();
        String video = host.application().getString(R.string.dc_video_setting);
        String resolution = host.application().getString(R.string.dc_video_resolution_title);
        String entry = host.application().getString(R.string.dc_park_enter_time_title);
        openSettings(host, entry);
        // The 2800 starts with a 10 min parking entry time and 4K video; the checks below rely on
        // these defaults.
        assertEquals("10 min", DashCamSteps.rowValue(host, entry));
        open(host, video, MstarVideoSettingActivity.class);
        assertEquals("4K (3840×2160) 30fps", DashCamSteps.rowValue(host, resolution));
        DashCamSteps.tapRow(host, resolution);
        // The dialog is picked by its label; the camera stores the short form "1080P30" under
        // "videoResolution".
        host.tapInDialog("1080P (1920×1080) 30fps");
        await(host, () -> "1080P30".equals(cam.menuValue("videoResolution")));
        assertEquals("1080P30", cam.menuValue("videoResolution"));
        assertEquals("1080P (1920×1080) 30fps", DashCamSteps.rowValue(host, resolution));
        host.back();
        open(host, entry, MstarParkMonitorEnterTimeActivity.class);
        host.tap("20 min");
        // Choosing on the entry time page also returns to the settings page, so the wait needs
        // both the camera's "20MIN" and DeviceSettingActivity.
        await(host, () -> "20MIN".equals(cam.menuValue("powerOffDelay")) && host.current() instanceof DeviceSettingActivity);
        assertEquals("20MIN", cam.menuValue("powerOffDelay"));
        assertEquals("20 min", DashCamSteps.rowValue(host, entry));
        // Reopened from the live view, the settings read the camera again.
        host.back();
        // Settings rebuilt from the live view: both the entry time and the resolution must still
        // read the changed values.
        openSettings(host, entry);
        assertEquals("20 min", DashCamSteps.rowValue(host, entry));
        open(host, video, MstarVideoSettingActivity.class);
        assertEquals("1080P (1920×1080) 30fps", DashCamSteps.rowValue(host, resolution));
    }

    @Test
    public void the2800sAdasTurnsOnAndItsCrashAlertIsKeptByTheCamera() throws Exception {
        AppHost host = liveView("dc-mstar-adas@example.com", "Mai2800MstarDashCam");
        DashCamState cam = StandIns.dashCam().camera();
        String adas = host.application().getString(R.string.dc_adas_title);
        String alert = host.application().getString(R.string.dc_adas_alert_title);
        String crash = host.application().getString(R.string.dc_adas_limber_crash_title);
        openSettings(host, adas);
        assertEquals("Off", DashCamSteps.rowValue(host, adas));
        open(host, adas, MstarAdasSettingActivity.class);
        // The ADAS row on the ADAS page is a switch; the wait also needs the alert row's title
        // among the page's texts before that row is opened.
        DashCamSteps.tapRow(host, adas);
        await(host, () -> "ON".equals(cam.menuValue("ADAS")) && host.texts().contains(alert));
        assertEquals("ON", cam.menuValue("ADAS"));
        open(host, alert, MstarAdasAlertSettingActivity.class);
        assertEquals("Off", DashCamSteps.rowValue(host, crash));
        // "FCWS" is the camera field behind the crash alert row; choose waits until it holds "ON"
        // and the row reads "On".
        choose(host, crash, "On", "FCWS", "ON");
        assertEquals("On", DashCamSteps.rowValue(host, crash));
        // Choosing the value the row already shows keeps it: the camera is sent that value.
        int toasts = org.robolectric.shadows.ShadowToast.shownToastCount();
        DashCamSteps.tapRow(host, crash);
        host.tapInDialog("On");
        String saved = host.application().getString(R.string.modify_success);
        await(host, () -> org.robolectric.shadows.ShadowToast.shownToastCount() > toasts && saved.equals(AppHost.lastToast()));
        assertEquals("ON", cam.menuValue("FCWS"));
        assertEquals("On", DashCamSteps.rowValue(host, crash));
        // Reopened from the live view, the settings read the camera again.
        for (int i = 0; i < 4 && !(host.current() instanceof MainActivity); i++) {
            // Up to four backs, 300 ms apart, stopping as soon as MainActivity is current; from
            // here the alert page, the ADAS page and the settings lie above the live view.
            host.back();
            host.waitFor(Duration.ofMillis(300));
        }
        openSettings(host, adas);
        assertEquals("On", DashCamSteps.rowValue(host, adas));
        open(host, adas, MstarAdasSettingActivity.class);
        open(host, alert, MstarAdasAlertSettingActivity.class);
        assertEquals("On", DashCamSteps.rowValue(host, crash));
    }

    @Test
    public void the1sAdvancedPageKeepsItsGSensorOnTheCameraAndShowsItOnReopening() throws Exception {
        AppHost host = liveView("dc-mstar-1s@example.com", "MAIDashCam1s");
        String advanced = host.application().getString(R.string.dc_advanced_setting_title);
        String gsensor = host.application().getString(R.string.dc_gsensor_title);
        // The audio row is the wait key; the advanced page is reached from this settings page.
        openSettings(host, host.application().getString(R.string.dc_audio_title));
        open(host, advanced, AdvancedSettingActivity.class);
        assertEquals("Medium", DashCamSteps.rowValue(host, gsensor));
        // On the 1S the G-sensor row sits on the advanced page; "Low" is stored as "1".
        choose(host, gsensor, "Low", "GSensor", "1");
        assertEquals("Low", DashCamSteps.rowValue(host, gsensor));
        // Back on the settings and in again: the page is built from the menu it handed back.
        host.back();
        await(host, () -> host.current() instanceof DeviceSettingActivity);
        // Same 600 ms pause as on the card pages, so the tap that opens the advanced page again is
        // not taken for a double tap.
        host.waitFor(Duration.ofMillis(600));
        open(host, advanced, AdvancedSettingActivity.class);
        assertEquals("Low", DashCamSteps.rowValue(host, gsensor));
        // Reopened from the live view, the settings read the camera again.
        host.back();
        await(host, () -> host.current() instanceof DeviceSettingActivity);
        // A second back, from the settings to the live view, so openSettings reads the camera
        // anew.
        host.back();
        openSettings(host, host.application().getString(R.string.dc_audio_title));
        open(host, advanced, AdvancedSettingActivity.class);
        assertEquals("Low", DashCamSteps.rowValue(host, gsensor));
    }

    @Test
    public void the1sVoiceControlIsKeptByTheCameraAndShownOnReopening() throws Exception {
        AppHost host = liveView("dc-mstar-voice@example.com", "MAIDashCam1s");
        String voice = host.application().getString(R.string.dc_speech_senser_title);
        openSettings(host, voice);
        assertEquals("Low", DashCamSteps.rowValue(host, voice));
        // The voice control row maps "High" to "3" in the camera's "apkGetSpeechSens" field.
        choose(host, voice, "High", "apkGetSpeechSens", "3");
        host.back();
        openSettings(host, voice);
        assertEquals("High", DashCamSteps.rowValue(host, voice));
    }

    @Test
    public void theLite2sPowerSoundSwitchIsKeptByTheCameraAndShownOnReopening() throws Exception {
        AppHost host = liveView("dc-mstar-lite2@example.com", "Mai10A04MstarDashCam");
        DashCamState cam = StandIns.dashCam().camera();
        String time = host.application().getString(R.string.dc_setting_system_time);
        String sound = host.application().getString(R.string.dc_turn_on_off_alert_title);
        openSettings(host, time);
        // The plug-in's own list (SettingMenuAdapter2, with DeviceSettingsPresenter).
        assertTrue(((RecyclerView) host.find("list")).getAdapter() instanceof SettingMenuAdapter2);
        // switchImage reads 0 until the row takes taps, so this waits until the camera's value is
        // drawn as the open switch.
        await(host, () -> switchImage(host, sound) == R.mipmap.ic_switch_open);
        assertEquals(R.mipmap.ic_switch_open, switchImage(host, sound));
        DashCamSteps.tapRow(host, sound);
        // One tap on the row turns the switch; the camera must hold "OFF" and the row must show
        // the closed image.
        await(host, () -> "OFF".equals(cam.menuValue("apkPowerTone")) && switchImage(host, sound) == R.mipmap.ic_switch_close);
        assertEquals("OFF", cam.menuValue("apkPowerTone"));
        assertEquals(R.mipmap.ic_switch_close, switchImage(host, sound));
        // Reopened from the live view, the settings read the camera again.
        host.back();
        openSettings(host, time);
        // Waiting for a non-zero image means the rebuilt row holds the camera's value before it is
        // compared.
        await(host, () -> switchImage(host, sound) != 0);
        assertEquals(R.mipmap.ic_switch_close, switchImage(host, sound));
    }

    @Test
    public void theLite2sVolumePageKeepsItsLevelOnTheCameraAndShowsItOnReopening() throws Exception {
        AppHost host = liveView("dc-mstar-lite2-volume@example.com", "Mai10A04MstarDashCam");
        DashCamState cam = StandIns.dashCam().camera();
        String time = host.application().getString(R.string.dc_setting_system_time);
        String volume = host.application().getString(R.string.dc_volume_title);
        openSettings(host, time);
        // On the Lite 2 the volume row opens a choice page of the shared
        // CommonRedesignSettingActivity, whose rows are marked with a tick.
        open(host, volume, CommonRedesignSettingActivity.class);
        await(host, () -> marked(host, "Medium"));
        assertTrue(host.texts().toString(), marked(host, "Medium"));
        // The choice page's rows are tapped by their names; "High" is stored as "3" in
        // "apkGetVol".
        DashCamSteps.tapRow(host, "High");
        await(host, () -> "3".equals(cam.menuValue("apkGetVol")) && marked(host, "High"));
        assertEquals("3", cam.menuValue("apkGetVol"));
        assertTrue(marked(host, "High"));
        // Reopened from the live view, the page shows what the camera keeps.
        for (int i = 0; i < 4 && !(host.current() instanceof MainActivity); i++) {
            // Up to four backs, 300 ms apart, stopping as soon as the live view is current.
            host.back();
            host.waitFor(Duration.ofMillis(300));
        }
        openSettings(host, time);
        open(host, volume, CommonRedesignSettingActivity.class);
        await(host, () -> marked(host, "High"));
        assertTrue(marked(host, "High"));
        // After reopening only the new choice may carry the mark.
        assertFalse(marked(host, "Medium"));
    }

    /** The choice row with this name carries the selection mark. */
    private static boolean marked(AppHost host, String row) {
        // Starts at the view with the row's text and walks up through its parents until one holds
        // the selected_iv mark.
        View line = host.find(row);
        // If no ancestor holds the mark, the walk ends at null and the row counts as not marked.
        while (line != null && line.findViewById(R.id.selected_iv) == null) {
            line = (View) line.getParent();
        }
        return line != null && line.findViewById(R.id.selected_iv).getVisibility() == View.VISIBLE;
    }

    /** The switch drawn on a settings row, once the row holds the camera's value (it then takes taps); else 0. */
    private static int switchImage(AppHost host, String row) {
        // The row is the text view's parent; it takes taps only once it holds the camera's value.
        View line = (View) host.find(row).getParent();
        // Without click listeners this gives 0, else the switch's drawable resource, such as
        // R.mipmap.ic_switch_open for an open switch.
        return line.hasOnClickListeners() ? shadowOf(((ImageView) line.findViewById(R.id.btn_switch)).getDrawable()).getCreatedFromResId() : 0;
    }

    /** The live view's settings entry (after the lock tip, shown again on each return), then the menu as the camera reports it. */
    private static void openSettings(AppHost host, String row) throws InterruptedException {
        // The lock tip may or may not show, so the first wait ends on either the tip's button or
        // an enabled settings entry.
        String know = host.application().getString(R.string.know);
        android.view.View setting = host.find("setting");
        await(host, () -> DashCamSteps.dialogShows(know) || setting.isEnabled());
        // The tip is dismissed only when shown; the entry is then waited for again because it may
        // still be disabled.
        if (DashCamSteps.dialogShows(know)) {
            host.tapInDialog(know);
        }
        await(host, setting::isEnabled);
        host.tap("setting");
        // The page counts as loaded only when the given row shows a value, so callers can read
        // rows at once.
        await(host, () -> host.current() instanceof DeviceSettingActivity && !DashCamSteps.rowValue(host, row).isEmpty());
        assertTrue(host.current() + " " + host.texts(), host.current() instanceof DeviceSettingActivity);
    }

    /**
     * From the app's start: bind the camera over Wi-Fi, enter (the D01 waits for the enter tap, the
     * 2800 opens its live view at once), pass the D01's lock tip; ends on the playing live view.
     */
    private static AppHost liveView(String account, String plugin) throws Exception {
        // Each call adds its own account; StandIns.start() is called again here to reach the
        // account list.
        StandIns.start().addAccount(account, PASSWORD);
        // A one-hour stream with no preparation delay that reports its first rendered video frame
        // 1 ms after starting.
        ShadowMediaPlayer.MediaInfo stream = new ShadowMediaPlayer.MediaInfo(3_600_000, 0);
        stream.scheduleInfoAtOffset(1, android.media.MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("rtsp://" + StandIns.dashCam().host() + "/liveRTSP/av1"), stream);
        AppHost host = DashCamSteps.joinCameraWifi(account, PASSWORD, plugin);
        // The enter button takes the tap once the camera has accepted the binding.
        await(host, () -> host.current() instanceof MainActivity
                || host.find("enter") != null && host.find("enter").isShown() && host.find("enter").hasOnClickListeners());
        // Only the D01 stays on the binding page with an enter button; the 2800 is already on
        // MainActivity.
        if (!(host.current() instanceof MainActivity)) {
            // The requested commands and page texts are the failure message, so a binding the
            // camera never accepted shows what was sent.
            assertTrue(StandIns.dashCam().requestedCommands() + " " + host.texts(), host.find("enter").hasOnClickListeners());
            host.tap("enter");
        }
        // The lock tip comes first on the D01 (guide work mode 1); the 2800 plays at once.
        String know = host.application().getString(R.string.know);
        await(host, () -> host.current() instanceof MainActivity && (DashCamSteps.dialogShows(know) || DashCamSteps.playing(host.current())));
        // The tip is dismissed only when shown, then the stream must be playing.
        if (DashCamSteps.dialogShows(know)) {
            host.tapInDialog(know);
        }
        await(host, () -> DashCamSteps.playing(host.current()));
        assertTrue(StandIns.dashCam().requestedCommands() + " " + host.current() + host.texts(), DashCamSteps.playing(host.current()));
        return host;
    }

    /** Picks the option in the row's dialog and waits (in real time) until the camera keeps its value and the row shows it. */
    private static void choose(AppHost host, String row, String option, String field, String value) throws Exception {
        DashCamState cam = StandIns.dashCam().camera();
        DashCamSteps.tapRow(host, row);
        host.tapInDialog(option);
        // Both the camera's field and the row's shown option must match, so a row updated before
        // the camera answers does not end the wait.
        await(host, () -> value.equals(cam.menuValue(field)) && option.equals(DashCamSteps.rowValue(host, row)));
        assertEquals(value, cam.menuValue(field));
    }

    /** Taps the settings row and waits (in real time) until its page is the current one. */
    private static void open(AppHost host, String row, Class<?> page) throws InterruptedException {
        DashCamSteps.tapRow(host, row);
        // The page is checked by class, so open works for any of the settings pages.
        await(host, () -> page.isInstance(host.current()));
    }

    /**
     * Waits in real time (up to 30 s) until the condition holds: the older command set goes through
     * the app's Volley queue, whose replies come on the network's time, not the looper's.
     */
    private static void await(AppHost host, java.util.function.BooleanSupplier condition) throws InterruptedException {
        // Up to 100 rounds of a 200 ms sleep plus 100 ms of looper time, about 30 s in all; it
        // returns quietly when time runs out, so a timeout is caught only by the checks that
        // follow.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(200);
            host.waitFor(Duration.ofMillis(100));
        }
    }
}
