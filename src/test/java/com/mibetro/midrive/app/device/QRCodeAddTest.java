/*
 * Tests the QR scanner reached from the device tab by feeding a generated code into the capture
 * fragment's camera as one preview frame. openScanner signs in, grants camera, Bluetooth and
 * location permissions and opens the device tab. It then calls scan, which taps the scan icon and
 * waits for QRCodeActivity; showCode then delivers the frame. One test shows a dash cam bind code
 * and checks the MAC, model and channel handed to the Bluetooth binding page. The other checks
 * that a web address is offered to the browser and that a Wi-Fi code is refused with a message.
 */
package com.mibetro.midrive.app.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.view.SurfaceView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.mibetro.calverel.ui.activity.bind.ble.BleBindActivity;
import com.mibetro.midrive.app.AppHost;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.SignIn;
import com.mibetro.midrive.app.StandIns;
import com.zijunlin.zxing.CaptureFragment;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class QRCodeAddTest {
    /**
     * Side in pixels of both the camera preview and the drawn code, so each cell of the code
     * matrix becomes exactly one luma pixel.
     */
    private static final int SIZE = 240;

    @BeforeClass
    public static void seed() throws Exception {
        StandIns.start().addAccount("scan@example.com", "secret123");
    }

    @After
    public void resetHost() {
        AppHost.reset();
    }

    private static AppHost openScanner() {
        AppHost host = SignIn.startLoggedIn("scan@example.com", "secret123");
        // Permissions are granted directly on Robolectric's shadow application rather than by
        // answering prompts.
        shadowOf(host.application()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        host.tap(host.application().getString(R.string.main_tab_device_name));
        return scan(host);
    }

    private static AppHost scan(AppHost host) {
        host.tap("iv_nav_scan_qrcode");
        assertTrue(String.valueOf(host.current()),
                host.waitUntil(() -> host.current() instanceof QRCodeActivity, Duration.ofSeconds(3)) instanceof QRCodeActivity);
        return host;
    }

    /** Shows the code to the back camera: one NV21 preview frame with the code's pixels. */
    public static void showCode(AppHost host, String text) throws Exception {
        // The capture fragment is looked up by its tag in the current activity, which must be a
        // FragmentActivity.
        CaptureFragment capture = (CaptureFragment) ((androidx.fragment.app.FragmentActivity) host.current())
                .getSupportFragmentManager().findFragmentByTag("capture_fragment");
        // camera is a private field of the fragment, so it is read by reflection. When it is still
        // null, surfaceCreated is called with the holder of the fragment's first child, which must
        // be a SurfaceView.
        Field cameraField = CaptureFragment.class.getDeclaredField("camera");
        cameraField.setAccessible(true);
        if (cameraField.get(capture) == null) {
            // The preview surface becomes ready, as the system reports it.
            capture.surfaceCreated(((SurfaceView) ((android.view.ViewGroup) capture.getView()).getChildAt(0)).getHolder());
        }
        Camera camera = (Camera) cameraField.get(capture);
        Camera.Parameters params = camera.getParameters();
        // The preview size is set to SIZE so the frame below is read as 240 by 240.
        params.setPreviewSize(SIZE, SIZE);
        camera.setParameters(params);

        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, SIZE, SIZE);
        // NV21 is a full-size luma plane followed by interleaved chroma at quarter resolution: 240
        // times 240 is 57600 luma bytes plus 28800 chroma bytes, 86400 in all.
        byte[] nv21 = new byte[SIZE * SIZE * 3 / 2];
        for (int y = 0; y < SIZE; y++) {
            for (int x = 0; x < SIZE; x++) {
                // A dark cell becomes luma 0 and a light cell 255; the matrix is read as (x, y)
                // and written one row after another.
                nv21[y * SIZE + x] = (byte) (code.get(x, y) ? 0 : 255);
            }
        }
        // Every chroma byte is set to 128, the neutral value, so the frame is a gray-scale picture
        // of the code.
        java.util.Arrays.fill(nv21, SIZE * SIZE, nv21.length, (byte) 128);
        // Robolectric's camera shadow delivers the frame to the preview callback as if the camera
        // had produced it; the half-second wait gives decoding and its result time to run.
        shadowOf(camera).invokePreviewCallback(nv21);
        host.waitFor(Duration.ofMillis(500));
    }

    @Test
    public void aDashCamsBindCodeStartsItsBluetoothBinding() throws Exception {
        AppHost host = openScanner();
        // The bind payload is built as ordered JSON and URL-encoded into the data parameter of a
        // web address.
        JSONObject content = new JSONObject(true);
        content.put("env", "user");
        content.put("mac", "A4:C1:38:00:12:34");
        JSONObject data = new JSONObject(true);
        data.put("action", 100);
        data.put("deviceType", "16");
        data.put("deviceModel", "16001");
        data.put("channel", "16001001");
        data.put("content", content);
        showCode(host, "https://example.com/bind?data=" + Uri.encode(data.toJSONString()));

        host.waitUntil(() -> host.current() instanceof BleBindActivity, Duration.ofSeconds(3));
        assertTrue(String.valueOf(host.current()), host.current() instanceof BleBindActivity);
        Intent bind = host.current().getIntent();
        // The MAC comes from the nested content object. Model and channel, strings in the code,
        // must arrive as an int and a long.
        assertEquals("A4:C1:38:00:12:34", bind.getStringExtra("ble_device_mac"));
        assertEquals(16001, bind.getIntExtra("ble_device_model", 0));
        assertEquals(16001001L, bind.getLongExtra("ble_device_channel", 0));
    }

    /** The text of the last dialog's message. */
    private static String dialogMessage() {
        // Fails unless the latest dialog is showing, then reads the text of its message view.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString();
    }

    @Test
    public void anOtherWebCodeIsOfferedToTheBrowserAndANonWebCodeIsRefused() throws Exception {
        AppHost host = openScanner();
        showCode(host, "https://example.com/manual");
        // For a web address the message is the web_access_address text, a newline, then the
        // address.
        assertEquals(host.application().getString(R.string.web_access_address) + "\nhttps://example.com/manual", dialogMessage());
        // The right button accepts. The app must then start a VIEW intent for the address and
        // finish the scanner.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        Intent browser = shadowOf(host.application()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://example.com/manual", browser.getDataString());
        assertTrue(host.current().isFinishing());

        host.waitFor(Duration.ofMillis(300));
        // The scanner is opened again from the page left behind after the first one finished.
        scan(host);
        showCode(host, "WIFI:S:car;T:WPA;P:12345678;;");
        // illegal_qrcode is a format string that takes the scanned text as its argument.
        assertEquals(String.format(host.application().getString(R.string.illegal_qrcode), "WIFI:S:car;T:WPA;P:12345678;;"), dialogMessage());
    }
}
