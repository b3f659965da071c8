/*
 * Checks the dash-cam firmware upgrade end to end under Robolectric against the StandIns cloud and
 * camera. An image is put on the cloud and offered as newer firmware, and the upgrade page
 * downloads it. The user then reconnects, and the push prompt on the camera's screen leads back to
 * the upgrade page, whose push the camera installs. The helpers offer, openUpgrade,
 * downloadAndReconnect and pushFromThePrompt chain these steps for the tests. Cloud and camera
 * state outlive each test, so resetHost removes the offers and restores the versions and SIM
 * plug-in that tests change.
 */
package com.mibetro.calverel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.widget.TextView;

import com.mibetro.calverel.ui.activity.DeviceUpgradeActivity;
import com.mibetro.calverel.ui.activity.FWUpgradeActivity;
import com.mibetro.midrive.app.AppHost;
import com.mibetro.midrive.app.StandIns;
import com.mibetro.midrive.app.maintab.MainActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.security.MessageDigest;
import java.time.Duration;

import standin.cloud.CloudStandIn;
import standin.dashcam.DashCamState;

/** The camera's firmware: the cloud's newer offer is downloaded, pushed to the camera over its Wi-Fi and installed. */
@RunWith(RobolectricTestRunner.class)
public class DashCamFirmwareTest {
    /**
     * One password for every account these tests register, whether in startStandIns or inside a
     * test.
     */
    private static final String PASSWORD = "secret123";

    /**
     * Runs once for the class. StandIns.start() brings the cloud and camera up with the first
     * account, and the other accounts are then added to the running cloud.
     */
    @BeforeClass
    public static void startStandIns() throws Exception {
        StandIns.start().addAccount("dc-fw@example.com", PASSWORD);
        StandIns.cloud().addAccount("dc-fw-md5@example.com", PASSWORD);
        StandIns.cloud().addAccount("dc-fw-4g@example.com", PASSWORD);
        StandIns.cloud().addAccount("dc-fw-new-phone@example.com", PASSWORD);
    }

    /**
     * Undoes the test changes on the shared StandIns objects, which persist across tests: the
     * 16/16001 offer and the MAIHisiCalveRel version the push raised, the 43/43001 module offer,
     * and the X200's 4G version, wwan id and SIM plug-in. AppHost.reset runs last, after these
     * changes are undone.
     */
    @After
    public void resetHost() throws Exception {
        StandIns.cloud().dashCam.removeFirmware(16, 16001);
        StandIns.dashCam().camera("MAIHisiCalveRel").firmwareVersion = "1.0.9";
        StandIns.cloud().dashCam.removeFirmware(43, 43001);
        StandIns.dashCam().camera("Mai2200HisiDashCam").module4gVersion = "1.0";
        StandIns.dashCam().camera("Mai2200HisiDashCam").wwanDid = null;
        StandIns.cloud().dashCam4g.removeSimPlugin(StandIns.dashCam().camera("Mai2200HisiDashCam").did);
        AppHost.reset();
    }

    @Test
    public void aNewerFirmwareIsDownloadedPushedAndInstalledByTheCamera() throws Exception {
        // The image is 1,100,000 bytes and offered with its true MD5, so the download's check
        // passes and the image is kept for the push.
        byte[] image = image(1_100_000);
        offer(image, md5(image));
        AppHost host = DashCamSteps.bindOverWifi("dc-fw@example.com", PASSWORD, "MAIHisiCalveRel");
        shadowOf(host.application()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The default camera object, held here so that the version the push installs can be read
        // on it afterwards.
        DashCamState cam = StandIns.dashCam().camera();
        openUpgrade(host);

        // After the reconnect the app lands on the camera's own MainActivity, written out in full
        // here because the imported MainActivity is the app's main tab. The push prompt must show
        // there within 20 s.
        downloadAndReconnect(host);
        String goPush = host.application().getString(R.string.dc_home_goto_push);
        host.waitUntil(() -> host.current() instanceof com.mibetro.calverel.ui.activity.MainActivity
                && inDialog(goPush), Duration.ofSeconds(20));
        pushFromThePrompt(host, goPush);
        // 1.1.0 is the version offer() announced. The uploadfile command shows the image went over
        // the camera's Wi-Fi file upload, unlike the 4G module's uploadresource.
        assertEquals("1.1.0", cam.firmwareVersion);
        assertTrue(StandIns.dashCam().requestedCommands().toString(), StandIns.dashCam().requestedCommands().contains("uploadfile"));

        // Closes the success dialog, then goes through settings to the About page, where the
        // camera's new version must show with a "v" in front of it.
        host.tapInDialog(host.application().getString(R.string.know));
        host.back();
        DashCamSteps.openSettings(host);
        DashCamSteps.tapRow(host, host.application().getString(R.string.dc_about_title));
        host.waitUntil(() -> host.texts().toString().contains("v1.1.0"), Duration.ofSeconds(5));
        assertTrue(host.current() + " " + host.texts(), host.texts().toString().contains("v1.1.0"));
    }

    @Test
    public void aFourGCamerasModuleFirmwareIsDownloadedPushedAndReportedByTheCamera() throws Exception {
        // This is the 4G camera whose module firmware, not its main firmware, is offered below.
        DashCamState x200 = StandIns.dashCam().camera("Mai2200HisiDashCam");
        byte[] image = image(1_500_000);
        CloudStandIn cloud = StandIns.cloud();
        String url = cloud.getBaseUrl() + cloud.dashCam.putImage("FW_DR2200_4G-1.1.0.zip", image);
        // The plug-in is type 43, module 43001, firmware 1.0.0 (DashCam4g.activateSimPlugin).
        cloud.dashCam.addFirmware(43, 43001, "1.1.0", url, md5(image), image.length, "Steadier 4G link");
        // The SIM plug-in is activated under an id built from the camera's did, and wwanDid is set
        // to that same id, so the camera reports the plug-in the cloud knows. resetHost removes
        // both.
        cloud.dashCam4g.activateSimPlugin(x200.did, "SIMFW4G" + x200.did, "860000000000004");
        x200.wwanDid = "SIMFW4G" + x200.did;
        // With guidePending false the live view offers no first-use guide (see DashCamGuideTest),
        // so only the tips stand between it and the upgrade page.
        x200.guidePending = false;
        AppHost host = DashCamSteps.liveViewOverBle("dc-fw-4g@example.com", PASSWORD, DashCamSteps.bleCamera(x200));
        shadowOf(host.application()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // The first visit's tips are closed before the user leaves; the return brings a new set.
        String lockTip = host.application().getString(R.string.dc_tip_device_lock);
        host.waitUntil(() -> AppHost.dialogWith(lockTip) != null, Duration.ofSeconds(20));
        // The first tips dialog is kept so that the wait after the reconnect can tell a new lock
        // tip from this one.
        android.app.Dialog firstTips = AppHost.dialogWith(lockTip);
        DashCamSteps.closeTips(host);
        openUpgrade(host);

        downloadAndReconnect(host);
        // Back on the live view, the device-lock tip comes before the push prompt.
        host.waitUntil(() -> AppHost.dialogWith(lockTip) != null && AppHost.dialogWith(lockTip) != firstTips, Duration.ofSeconds(20));
        host.tapInDialog(AppHost.dialogWith(lockTip), host.application().getString(R.string.know));
        String goPush = host.application().getString(R.string.dc_home_goto_push);
        host.waitUntil(() -> inDialog(goPush), Duration.ofSeconds(20));
        pushFromThePrompt(host, goPush);
        // The module image goes by uploadresource. The module version becomes 1.1.0 while the
        // camera's own firmware stays at 2.1.4.
        assertTrue(StandIns.dashCam().requestedCommands().toString(), StandIns.dashCam().requestedCommands().contains("uploadresource"));
        assertEquals("1.1.0", x200.module4gVersion);
        assertEquals("2.1.4", x200.firmwareVersion);
    }

    @Test
    public void aFourGModulePushGoesOnWhenTheUserBrieflyLeavesTheUpgradePage() throws Exception {
        // This account is added inside the test, after the cloud started in startStandIns.
        StandIns.cloud().addAccount("dc-fw-4g-away@example.com", PASSWORD);
        DashCamState x200 = StandIns.dashCam().camera("Mai2200HisiDashCam");
        byte[] image = image(1_500_000);
        CloudStandIn cloud = StandIns.cloud();
        String url = cloud.getBaseUrl() + cloud.dashCam.putImage("FW_DR2200_4G-1.1.0.zip", image);
        cloud.dashCam.addFirmware(43, 43001, "1.1.0", url, md5(image), image.length, "Steadier 4G link");
        cloud.dashCam4g.activateSimPlugin(x200.did, "SIMFW4G" + x200.did, "860000000000004");
        x200.wwanDid = "SIMFW4G" + x200.did;
        x200.guidePending = false;
        AppHost host = DashCamSteps.liveViewOverBle("dc-fw-4g-away@example.com", PASSWORD, DashCamSteps.bleCamera(x200));
        shadowOf(host.application()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        String lockTip = host.application().getString(R.string.dc_tip_device_lock);
        host.waitUntil(() -> AppHost.dialogWith(lockTip) != null, Duration.ofSeconds(20));
        android.app.Dialog firstTips = AppHost.dialogWith(lockTip);
        DashCamSteps.closeTips(host);
        openUpgrade(host);
        downloadAndReconnect(host);
        host.waitUntil(() -> AppHost.dialogWith(lockTip) != null && AppHost.dialogWith(lockTip) != firstTips, Duration.ofSeconds(20));
        host.tapInDialog(AppHost.dialogWith(lockTip), host.application().getString(R.string.know));
        String goPush = host.application().getString(R.string.dc_home_goto_push);
        host.waitUntil(() -> inDialog(goPush), Duration.ofSeconds(20));
        host.tapInDialog(goPush);
        host.waitUntil(() -> host.current() instanceof FWUpgradeActivity, Duration.ofSeconds(5));
        // This test does not call pushFromThePrompt, because the confirmation is clicked directly
        // and the upload is then held before success is awaited.
        host.tap("push");

        // Confirmed; once the camera has answered where the push starts, it is held, so the upload
        // waits at its first block while the user turns the screen off and on.
        long asked = StandIns.dashCam().requestedCommands().stream().filter("startota"::equals).count();
        ShadowDialog.getLatestDialog().findViewById(com.mibetro.midrive.app.R.id.btn_right).performClick();
        // Polls for up to 5 s, sleeping 5 ms and idling the main looper each turn so the app's
        // queued callbacks run and can send startota.
        long end = System.nanoTime() + Duration.ofSeconds(5).toNanos();
        while (StandIns.dashCam().requestedCommands().stream().filter("startota"::equals).count() == asked && System.nanoTime() < end) {
            Thread.sleep(5);
            shadowOf(android.os.Looper.getMainLooper()).idle();
        }
        // While this block holds the dashCam object's monitor, the screen visit happens with the
        // upload waiting. The push success is then awaited only after the lock is released.
        synchronized (StandIns.dashCam()) {
            host.visitSystemScreen();
        }
        String done = host.application().getString(R.string.dc_device_ota_push_success);
        host.waitUntil(() -> inDialog(done), Duration.ofSeconds(20));
        assertTrue(host.current() + " " + StandIns.dashCam().requestedCommands(), inDialog(done));
        assertEquals("1.1.0", x200.module4gVersion);
    }

    @Test
    public void anImageThatDoesNotMatchTheOffersMd5IsNotKeptForThePush() throws Exception {
        // The offer's MD5 is that of a 4097-byte image, while the cloud holds a 4096-byte one. The
        // lengths and the Random seeds differ, so the hashes do not match.
        offer(image(4096), md5(image(4097)));
        // The phone has room for the download: the check that refuses it is the MD5's alone.
        ShadowStatFs.registerStats("/", 100_000, 100_000, 100_000);
        AppHost host = DashCamSteps.bindOverWifi("dc-fw-md5@example.com", PASSWORD, "MAIHisiCalveRel");
        shadowOf(host.application()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        openUpgrade(host);

        host.tap("download");
        String refused = host.application().getString(com.mibetro.midrive.base.R.string.download_err_alert);
        host.waitUntil(() -> inDialog(refused), Duration.ofSeconds(10));
        assertTrue(inDialog(refused));
        // After the refusal the button shows the download-now text again rather than the
        // direct-push text that downloadAndReconnect waits for. The camera keeps 1.0.9.
        assertEquals(host.application().getString(com.mibetro.midrive.base.R.string.downloada_now),
                ((TextView) host.find("download")).getText().toString());
        assertEquals("1.0.9", StandIns.dashCam().camera().firmwareVersion);
    }

    @Test
    public void aCameraThisPhoneHasNotReachedYetOpensItsFirmwarePage() throws Exception {
        // The camera was bound from another phone: this one knows it from the cloud alone, and the cloud offers no firmware.
        com.alibaba.fastjson.JSONObject cam = new com.alibaba.fastjson.JSONObject(true);
        cam.put("deviceId", "1616001A3C5");
        // Type 16 and module 16001 are the keys offer() uses, and resetHost removes that offer
        // after each test.
        cam.put("type", 16);
        cam.put("module", 16001);
        cam.put("nickName", "Other phone's camera");
        cam.put("bindTime", 1700000000000L);
        StandIns.cloud().addOfflineDevice("dc-fw-new-phone@example.com", cam);
        // The user signs in without binding the camera, so the phone knows this device only from
        // the cloud's device list.
        AppHost host = com.mibetro.midrive.app.SignIn.startLoggedIn("dc-fw-new-phone@example.com", PASSWORD);
        host.tap(host.application().getString(com.mibetro.midrive.app.R.string.main_tab_device_name));
        host.waitUntil(() -> host.find("ivDeviceDetails") != null, Duration.ofSeconds(8));
        DashCamDeviceDetailTest.openDetails(host);

        DashCamSteps.tapRow(host, host.application().getString(R.string.dc_device_detail_fw_version));
        String checked = host.application().getString(R.string.dc_setting_device_ota_newer);
        host.waitUntil(() -> host.current() instanceof DeviceUpgradeActivity && host.texts().contains(checked), Duration.ofSeconds(8));
        // The page must stay open, not finishing, even though the phone has never connected to
        // this camera.
        assertTrue(host.current() + " " + host.texts(), host.current() instanceof DeviceUpgradeActivity && !host.current().isFinishing());
        assertTrue(host.texts().toString(), host.texts().contains(checked));
    }

    /** Puts the image on the cloud and offers it as firmware 1.1.0 of the camera's model with this MD5. */
    private static void offer(byte[] image, String md5) {
        CloudStandIn cloud = StandIns.cloud();
        String url = cloud.getBaseUrl() + cloud.dashCam.putImage("FW_DR0005-1.1.0.zip", image);
        cloud.dashCam.addFirmware(16, 16001, "1.1.0", url, md5, image.length, "Sharper night video");
    }

    /** The upgrade page's download until the image is kept, then "connect immediately" back to the camera. */
    private static void downloadAndReconnect(AppHost host) throws Exception {
        // The first tap downloads the image. The same "download" view then switches its label to
        // the direct-push text once the image is kept.
        host.tap("download");
        String push = host.application().getString(R.string.dc_device_ota_direct_push);
        host.waitUntil(() -> push.contentEquals(((TextView) host.find("download")).getText()), Duration.ofSeconds(10));
        assertEquals(host.texts().toString(), push, ((TextView) host.find("download")).getText().toString());
        // The second tap on that view asks to reconnect to the camera, which the dialog's
        // connect-immediately button does.
        host.tap("download");
        host.tapInDialog(host.application().getString(R.string.dc_connect_immediately));
    }

    /** From the live view's push prompt: the upgrade page's push, confirmed, until the camera reports success. */
    private static void pushFromThePrompt(AppHost host, String goPush) throws Exception {
        // The prompt must already be showing, because the caller waited for it.
        assertTrue(host.current() + " " + host.texts(), inDialog(goPush));
        host.tapInDialog(goPush);
        host.waitUntil(() -> host.current() instanceof FWUpgradeActivity, Duration.ofSeconds(5));
        host.tap("push");
        host.tapInDialog(host.application().getString(R.string.confirm));
        String done = host.application().getString(R.string.dc_device_ota_push_success);
        host.waitUntil(() -> inDialog(done), Duration.ofSeconds(20));
        assertTrue(host.current() + " " + StandIns.dashCam().requestedCommands(), inDialog(done));
    }

    /** From the live view: back to the device list, the camera's details, its firmware row. */
    private static void openUpgrade(AppHost host) {
        // Leaving the live view may raise a dialog. Its right-hand button is clicked before the
        // app's MainActivity with the device list is awaited.
        host.back();
        if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()) {
            ShadowDialog.getLatestDialog().findViewById(com.mibetro.midrive.app.R.id.btn_right).performClick();
        }
        host.waitUntil(() -> host.current() instanceof MainActivity && host.find("ivDeviceDetails") != null, Duration.ofSeconds(8));
        DashCamDeviceDetailTest.openDetails(host);
        DashCamSteps.tapRow(host, host.application().getString(R.string.dc_device_detail_fw_version));
        // The page showing "1.1.0" proves the cloud's offer reached it before any test taps
        // download.
        host.waitUntil(() -> host.current() instanceof DeviceUpgradeActivity && host.texts().contains("1.1.0"), Duration.ofSeconds(8));
        assertTrue(host.texts().toString(), host.texts().contains("1.1.0"));
    }

    /**
     * Looks only at the most recent dialog ShadowDialog knows. It counts only while that dialog is
     * showing, so an older dialog left under it is not searched.
     */
    private static boolean inDialog(String text) {
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing()
                && DashCamSteps.findText(dialog.getWindow().getDecorView(), text, android.view.View.NO_ID) != null;
    }

    /**
     * Random is seeded with the size, so the same size gives the same bytes. For example,
     * image(4096) twice gives equal arrays, while image(4097) gives a different one.
     */
    private static byte[] image(int size) {
        byte[] data = new byte[size];
        new java.util.Random(size).nextBytes(data);
        return data;
    }

    /**
     * Two lowercase hex digits per digest byte, so MD5's 16 bytes give a 32-character string to
     * compare with the offer.
     */
    private static String md5(byte[] data) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
