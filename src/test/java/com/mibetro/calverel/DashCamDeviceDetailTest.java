/*
 * Binds MAIHisiCalveRel over Wi-Fi, backs out to the device list and works through the card's
 * detail page. The first test renames the camera in the name dialog and checks the new nickname in
 * the cloud and on the reopened page. It then unbinds and checks that the card and the cloud
 * record are gone. The second test opens the device info page and compares its picture with the
 * plugin's illustration resource. openDetails is shared by both tests and stays package-visible.
 * Each test has its own account.
 */
package com.mibetro.calverel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.ImageView;

import com.mibetro.calverel.ui.activity.DeviceInfoActivity;
import com.mibetro.calverel.utils.CalveRelUtils;

import com.mibetro.midrive.app.AppHost;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.StandIns;
import com.mibetro.midrive.app.device.DeviceDetailActivity;
import com.mibetro.midrive.app.maintab.MainActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import standin.cloud.CloudStandIn;

/** The dash cam's detail page, from its card on the device list: rename it, then unbind it. */
@RunWith(RobolectricTestRunner.class)
public class DashCamDeviceDetailTest {
    private static final String PASSWORD = "secret123";
    private static long userId;

    @BeforeClass
    public static void startStandIns() throws Exception {
        userId = StandIns.start().addAccount("dc-detail@example.com", PASSWORD);
        // The info test's account; its user id is not needed.
        StandIns.cloud().addAccount("dc-detail-info@example.com", PASSWORD);
    }

    @After
    public void resetHost() {
        AppHost.reset();
    }

    @Test
    public void renamingKeepsTheNameInTheCloudAndUnbindingRemovesTheCamera() throws Exception {
        AppHost host = DashCamSteps.bindOverWifi("dc-detail@example.com", PASSWORD, "MAIHisiCalveRel");
        String did = StandIns.dashCam().camera().did;
        CloudStandIn cloud = StandIns.cloud();
        host.back();
        // Leaving the live view raises a dialog; clicking its right button lets the host go on to
        // the device list.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        // The list page and the cloud record are awaited together, since the nickname below is
        // read from that record.
        host.waitUntil(() -> host.current() instanceof MainActivity && cloud.dashCam.getDevice(userId, did) != null,
                Duration.ofSeconds(8));

        // The listed name is first looked for on the card and later used to prove the card is
        // gone.
        String listed = cloud.dashCam.getDevice(userId, did).getString("nickName");
        host.waitUntil(() -> host.texts().contains(listed), Duration.ofSeconds(3));
        assertTrue(host.texts().toString(), host.texts().contains(listed));
        openDetails(host);
        DashCamSteps.tapRow(host, host.application().getString(R.string.dc_device_detail_name));
        // The name row opens an input dialog, taken here as the latest dialog.
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.edit)).setText("Family dash cam");
        input.findViewById(R.id.btn_right).performClick();
        // The rename is checked in the cloud, polled for up to 5 seconds.
        host.waitUntil(() -> "Family dash cam".equals(cloud.dashCam.getDevice(userId, did).getString("nickName")),
                Duration.ofSeconds(5));
        assertEquals("Family dash cam", cloud.dashCam.getDevice(userId, did).getString("nickName"));

        host.back();
        // Closing and reopening the page shows the name as loaded again, not the dialog's leftover
        // value.
        openDetails(host);
        assertEquals("Family dash cam", DashCamSteps.rowValue(host, host.application().getString(R.string.dc_device_detail_name)));
        host.tap("tvUnBind");
        // Unbinding asks for confirmation; the confirm button is found by its text inside the
        // dialog.
        host.tapInDialog(host.application().getString(R.string.confirm));
        // The card's details icon disappearing marks the camera as gone from the list.
        host.waitUntil(() -> host.current() instanceof MainActivity && host.find("ivDeviceDetails") == null,
                Duration.ofSeconds(8));
        assertNull(cloud.dashCam.getDevice(userId, did));
        assertNull(host.texts().toString(), host.find("ivDeviceDetails"));
        // The earlier nickname must be missing from every text on screen.
        assertFalse(host.texts().toString(), host.texts().contains(listed));
    }

    @Test
    public void theDeviceInfoPageShowsTheCamerasPictureAboveItsWifiMac() throws Exception {
        AppHost host = DashCamSteps.bindOverWifi("dc-detail-info@example.com", PASSWORD, "MAIHisiCalveRel");
        String did = StandIns.dashCam().camera().did;
        host.back();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        host.waitUntil(() -> host.current() instanceof MainActivity && host.find("ivDeviceDetails") != null,
                Duration.ofSeconds(8));
        openDetails(host);
        DashCamSteps.tapRow(host, host.application().getString(R.string.dc_device_info));
        host.waitUntil(() -> host.current() instanceof DeviceInfoActivity, Duration.ofSeconds(5));
        assertTrue("expected the device info, got " + host.current(), host.current() instanceof DeviceInfoActivity);

        // Looks for an ImageView inside the page's list view.
        ImageView picture = DashCamSteps.find(host.current().findViewById(R.id.list), ImageView.class);
        // The expected resource id comes from the plugin registered for this did.
        int illustration = ((com.mibetro.calverel.CalveRel) CalveRelUtils.getPluginById(host.application(), did)).getPluginIllustration();
        assertTrue("no picture over the rows", picture != null && picture.getDrawable() != null);
        // getCreatedFromResId gives the resource the drawable was loaded from, so the picture must
        // be exactly the plugin's illustration.
        assertEquals(illustration, shadowOf(picture.getDrawable()).getCreatedFromResId());
        assertTrue(host.texts().toString(), host.texts().contains(host.application().getString(R.string.dc_device_detail_wifi_mac)));
    }

    static void openDetails(AppHost host) {
        // Touches the details icon on the device card, waits for DeviceDetailActivity, and fails
        // naming the page actually shown.
        host.touch(host.find("ivDeviceDetails"));
        host.waitUntil(() -> host.current() instanceof DeviceDetailActivity, Duration.ofSeconds(5));
        assertTrue("expected the device details, got " + host.current(), host.current() instanceof DeviceDetailActivity);
    }
}
