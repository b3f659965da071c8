/*
 * Covers the speed-camera features reached from the camera's detail page and its settings. The
 * first test seeds the cloud with one province file and its MD5 and downloads it on the detail's
 * data page. It then reconnects to the camera, turns the feature on and pushes the data twice,
 * expecting the version to be taken once and reported as existing the second time. The second test
 * pairs Mai1500HisiDashCam through the Wi-Fi guide's hand-off to Bluetooth and checks that edog_on
 * and edog_auth stay "0" until the agreement is joined. The third test locates the phone while the
 * province list is open and checks the data page stays current.
 */
package com.mibetro.calverel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mibetro.calverel.ui.activity.ElectronicDogDataActivity;
import com.mibetro.calverel.ui.activity.ElectronicDogSettingActivity;
import com.mibetro.calverel.ui.activity.MainActivity;
import com.mibetro.calverel.ui.activity.menusetting.old.hisi.ElectronicDogCacheProvinceActivity;
import com.mibetro.calverel.ui.activity.menusetting.redesign.SetCloudDogAgreementAct;
import com.mibetro.calverel.ui.activity.menusetting.redesign.SettingCloudElectronicDogActivity;
import com.mibetro.midrive.app.AppHost;
import com.mibetro.midrive.app.device.DeviceDetailActivity;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.StandIns;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.security.MessageDigest;
import java.time.Duration;

import standin.dashcam.DashCamState;

/** Speed-camera data: a province's data downloaded from the cloud, then pushed to the camera. */
@RunWith(RobolectricTestRunner.class)
public class DashCamEdogTest {
    private static final String PASSWORD = "secret123";

    @BeforeClass
    public static void startStandIns() throws Exception {
        // Accounts are added inside each test, so every test binds with its own.
        StandIns.start();
    }

    @After
    public void resetHost() {
        AppHost.reset();
    }

    @Test
    public void provinceDataIsDownloadedFromTheCloudAndPushedToTheCamera() throws Exception {
        byte[] data = new byte[3000];
        for (int i = 0; i < data.length; i++) {
            // Fills 3000 bytes with a fixed pattern, byte i being i*7 cut to 8 bits (i=40 gives
            // 280, stored as 24), so the file and its checksum are the same on every run.
            data[i] = (byte) (i * 7);
        }
        StringBuilder md5 = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
            // Writes each digest byte as two lowercase hex digits; the string goes to the cloud
            // with the file, so the province record carries the checksum of exactly these bytes.
            md5.append(String.format("%02x", b));
        }
        // Registers province "44" with its version string, the stored file's reference, its
        // checksum and its length; the same version string is later expected on the camera.
        StandIns.cloud().dashCam.addEdogProvince("44", "20241101", StandIns.cloud().files.put("edog/44.bin", data), md5.toString(), data.length);
        StandIns.start().addAccount("dc-edog@example.com", PASSWORD);
        AppHost host = DashCamSteps.bindOverWifi("dc-edog@example.com", PASSWORD, "Mai16HisDashCam");
        DashCamState cam = StandIns.dashCam().camera();
        openProvinces(host);
        // Starts the province's download; success shows the "downloaded" text awaited below.
        host.tap("iv_download");
        String downloaded = text(host, R.string.electronic_dog_downloaded);
        host.waitUntil(() -> host.texts().contains(downloaded), Duration.ofSeconds(5));
        assertTrue(host.texts().toString(), host.texts().contains(downloaded));

        host.back();
        host.back();
        // The two backs leave the province list and the data page; the pause lets them close
        // before the card's device_connect is touched to reconnect.
        host.waitFor(Duration.ofSeconds(1));
        host.touch(host.find("device_connect"));
        // playing confirms the live view is running, so the camera connection is up before the
        // settings open.
        host.waitUntil(() -> host.current() instanceof MainActivity && DashCamSteps.playing(host.current()), Duration.ofSeconds(15));
        DashCamSteps.openSettings(host);
        DashCamSteps.tapRow(host, text(host, R.string.dc_electronic_dog_title));
        host.waitUntil(() -> host.current() instanceof ElectronicDogSettingActivity, Duration.ofSeconds(5));
        // The same title is tapped twice: first in the settings list to open
        // ElectronicDogSettingActivity, then on that page to switch the feature on, which the wait
        // confirms through edog_on.
        DashCamSteps.tapRow(host, text(host, R.string.dc_electronic_dog_title));
        host.waitUntil(() -> "1".equals(cam.menuValue("edog_on")), Duration.ofSeconds(5));
        DashCamSteps.tapRow(host, text(host, R.string.electronic_dog_cache_province));
        host.waitUntil(() -> host.current() instanceof ElectronicDogCacheProvinceActivity, Duration.ofSeconds(5));
        push(host);
        // edogVersion is the version the camera holds for province "44"; it must match the one
        // registered in the cloud.
        host.waitUntil(() -> "20241101".equals(cam.edogVersion("44")), Duration.ofSeconds(10));
        assertEquals("20241101", cam.edogVersion("44"));
        // The label is matched with the count suffix exactly as the page shows it.
        String loaded = text(host, R.string.electronic_dog_has_loaded_provinces) + "(1/3)";
        host.waitUntil(() -> host.texts().contains(loaded), Duration.ofSeconds(3));
        assertTrue(host.texts().toString(), host.texts().contains(loaded));
        assertEquals(text(host, R.string.electronic_data_push_success), ShadowToast.getTextOfLatestToast());

        // The camera refuses the same version again.
        push(host);
        // Waits on the latest toast, which replaces the earlier success text, until it reads the
        // "existed" message.
        host.waitUntil(() -> text(host, R.string.electreonic_dog_existed).equals(ShadowToast.getTextOfLatestToast()), Duration.ofSeconds(5));
        assertEquals(text(host, R.string.electreonic_dog_existed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theCloudSpeedCameraServiceTurnsOnOnlyOnceTheUserJoinsItsAgreement() throws Exception {
        StandIns.start().addAccount("dc-clouddog@example.com", PASSWORD);
        // The M500 pairs over Bluetooth: the Wi-Fi guide, on its hotspot, hands on to the Bluetooth guide.
        standin.ble.DashCamBleStandIn ble = DashCamSteps.bleCamera(StandIns.dashCam().camera("Mai1500HisiDashCam"));
        // Bluetooth is switched on before the guide opens, while the camera powers on only after
        // the Wi-Fi guide is up.
        standin.ble.BlePeripheral.bluetoothOn();
        AppHost host = DashCamSteps.joinCameraWifi("dc-clouddog@example.com", PASSWORD, ble.camera.plugin);
        ble.powerOn();
        host.waitUntil(() -> host.current() instanceof com.mibetro.calverel.ui.activity.bind.BleStepOneActivity, Duration.ofSeconds(8));
        host.tap("next");
        host.waitUntil(() -> host.current() instanceof com.mibetro.calverel.ui.activity.bind.ble.BleScanResultActivity, Duration.ofSeconds(15));
        host.tap(ble.name());
        // Waits until the camera reports that it has answered the authorization request, then for
        // the success page's enter button.
        host.waitUntil(ble::decided, Duration.ofSeconds(10));
        host.waitUntil(() -> host.find("enter") != null && host.find("enter").isShown(), Duration.ofSeconds(5));
        host.tap("enter");
        android.net.wifi.WifiInfo info = org.robolectric.shadows.ShadowWifiInfo.newInstance();
        org.robolectric.Shadows.shadowOf(info).setSSID(ble.camera.wifiSsid);
        org.robolectric.Shadows.shadowOf(info).setBSSID(ble.wifiMac);
        // The phone is made to report a connection whose SSID and BSSID are the camera's Wi-Fi
        // name and MAC, so the app sees the phone on the camera's network.
        org.robolectric.Shadows.shadowOf(host.application().getSystemService(android.net.wifi.WifiManager.class)).setConnectionInfo(info);
        // The Wi-Fi guide the user started with is still open: they leave it.
        host.waitUntil(() -> host.current() instanceof com.mibetro.calverel.ui.activity.bind.StepOneActivity, Duration.ofSeconds(3));
        host.back();
        host.waitUntil(() -> host.find("device_connect") != null, Duration.ofSeconds(8));
        assertTrue(host.current() + " " + host.texts(), host.find("device_connect") != null);
        host.touch(host.find("device_connect"));
        host.waitUntil(() -> host.current() instanceof MainActivity && DashCamSteps.playing(host.current()), Duration.ofSeconds(20));
        DashCamState cam = ble.camera;
        String row = text(host, R.string.dc_cloud_electronic_dog_title);
        // title_bar_more opens the settings from the live view; the cloud row's value stays empty
        // until the camera's menu has been read, which the wait relies on.
        host.tap("title_bar_more");
        host.waitUntil(() -> !DashCamSteps.rowValue(host, row).isEmpty(), Duration.ofSeconds(8));
        assertTrue(host.current() + " " + host.texts() + StandIns.dashCam().requestedCommands(), !DashCamSteps.rowValue(host, row).isEmpty());
        DashCamSteps.tapRow(host, row);
        host.waitUntil(() -> host.current() instanceof SettingCloudElectronicDogActivity, Duration.ofSeconds(5));
        assertTrue(host.current() + " " + host.texts() + StandIns.dashCam().requestedCommands(), host.current() instanceof SettingCloudElectronicDogActivity);
        // The settings page is kept because the agreement page opens on top of it, and tapSwitch
        // must still reach its switch.
        android.app.Activity page = host.current();
        host.waitFor(Duration.ofMillis(500));

        // Declined: the agreement page is closed without joining, and the service stays off.
        tapSwitch(host, page);
        host.waitUntil(() -> host.current() instanceof SetCloudDogAgreementAct, Duration.ofSeconds(5));
        assertTrue(host.current() + " " + host.texts() + StandIns.dashCam().requestedCommands(), host.current() instanceof SetCloudDogAgreementAct);
        host.back();
        // The pause gives any command from closing the agreement time to reach the camera before
        // both keys are checked.
        host.waitFor(Duration.ofSeconds(1));
        assertEquals("0", cam.menuValue("edog_on"));
        assertEquals("0", cam.menuValue("edog_auth"));

        // The second try joins the agreement; the camera must then hold "1" for both keys, and the
        // service page must show the joined status.
        tapSwitch(host, page);
        host.waitUntil(() -> host.current() instanceof SetCloudDogAgreementAct, Duration.ofSeconds(5));
        host.tap("setting_cloud_electronicdog_join_tv");
        host.waitUntil(() -> "1".equals(cam.menuValue("edog_on")), Duration.ofSeconds(5));
        assertEquals("1", cam.menuValue("edog_auth"));
        assertEquals("1", cam.menuValue("edog_on"));
        assertTrue(host.current() instanceof SettingCloudElectronicDogActivity);
        assertTrue(host.texts().toString(), host.texts().contains(text(host, R.string.dc_setting_cloud_electronic_dog_had_joined_status)));
    }

    @Test
    public void theProvinceListStaysOpenWhenThePhoneIsLocated() throws Exception {
        StandIns.start().addAccount("dc-edog-place@example.com", PASSWORD);
        AppHost host = DashCamSteps.bindOverWifi("dc-edog-place@example.com", PASSWORD, "Mai16HisDashCam");
        openProvinces(host);
        // The phone finds itself in Shenzhen while the province list waits for its place.
        android.location.Location here = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
        here.setLatitude(22.54);
        here.setLongitude(114.06);
        here.setTime(System.currentTimeMillis());
        // simulateLocation delivers the fix to the app's location listeners.
        org.robolectric.Shadows.shadowOf(host.application().getSystemService(android.location.LocationManager.class)).simulateLocation(here);
        host.waitFor(Duration.ofSeconds(2));
        // After two seconds the data page must still be the current one.
        assertTrue(host.current() instanceof ElectronicDogDataActivity);
    }

    /** From the live view, its tips closed, left for the device card, its details and their speed camera data's provinces. */
    private static void openProvinces(AppHost host) {
        // Closes the live view's tips, backs out and confirms the dialog, waits for the card's
        // details icon, then opens the data page and its provinces tab.
        DashCamSteps.closeTips(host);
        host.back();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        host.waitUntil(() -> host.find("ivDeviceDetails") != null, Duration.ofSeconds(8));
        host.touch(host.find("ivDeviceDetails"));
        host.waitUntil(() -> host.current() instanceof DeviceDetailActivity, Duration.ofSeconds(5));
        DashCamSteps.tapRow(host, text(host, R.string.electronic_dog_data));
        host.waitUntil(() -> host.current() instanceof ElectronicDogDataActivity, Duration.ofSeconds(5));
        host.tap(text(host, R.string.electronic_dog_provinces));
    }

    /** Taps the service's switch row on its page. */
    private static void tapSwitch(AppHost host, android.app.Activity page) {
        // The label is looked up in the given page's own views by R.id.name, not in
        // host.current(), since the agreement page may be on top.
        android.view.View row = DashCamSteps.findText(page.getWindow().getDecorView(),
                text(host, R.string.dc_setting_cloud_electronic_dog_open), R.id.name);
        assertTrue(page + " " + host.current() + " " + host.texts(), row != null);
        // The row's own layout (setting_ll) takes the tap.
        ((android.view.View) row.getParent()).findViewById(R.id.setting_ll).performClick();
        // Pauses so the page the click opens has started before the caller waits on it.
        host.waitFor(Duration.ofMillis(300));
    }

    private static void push(AppHost host) {
        // Taps the push button and confirms the dialog; the caller waits for the camera's result.
        host.tap(text(host, R.string.electronic_dog_push));
        host.tapInDialog(text(host, R.string.confirm));
    }

    private static String text(AppHost host, int id) {
        return host.application().getString(id);
    }
}
