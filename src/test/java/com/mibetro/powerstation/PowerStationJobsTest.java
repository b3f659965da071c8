package com.mibetro.powerstation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.compose.ui.node.RootForTest;
import androidx.compose.ui.semantics.SemanticsNode;
import androidx.compose.ui.semantics.SemanticsPropertyKey;

import com.alibaba.fastjson.JSONObject;
import com.mibetro.midrive.app.AppHost;
import com.mibetro.midrive.app.StandIns;
import com.mibetro.midrive.app.maintab.MainActivity;
import com.mibetro.powerstation.ble.BleDeviceManager;
import com.mibetro.powerstation.ui.activity.PowerStationMainActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.time.Duration;
import java.util.HashSet;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import standin.ble.BlePeripheral;
import standin.ble.PowerStationStandIn;

/** The power station's jobs, from the app's start, against a stand-in unit bound to the account. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PowerStationJobsTest {
    private static final String ACCOUNT = "power@example.com";
    private static final String PASSWORD = "secret123";
    private static final String MAC = "A4:C1:38:5E:7F:21";
    private static final String KEY = "00112233445566778899aabbccddeeff";

    private final AppHost host = new AppHost();

    @BeforeClass
    public static void startStandIns() throws Exception {
        StandIns.start().addAccount(ACCOUNT, PASSWORD);
        JSONObject unit = new JSONObject(true);
        unit.put("deviceId", "PS46001A7F21");
        unit.put("type", 46);
        unit.put("module", 46001);
        unit.put("nickName", "Camping power");
        unit.put("btMac", MAC);
        unit.put("btAesKey", KEY);
        unit.put("bindTime", 1700000000000L);
        StandIns.cloud().addOfflineDevice(ACCOUNT, unit);
    }

    @After
    public void resetHost() {
        AppHost.reset();
    }

    @Test
    public void aStoredUnitConnectsFromItsCardAndShowsItsBattery() throws Exception {
        shadowOf(host.application()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.ACCESS_FINE_LOCATION);
        BlePeripheral.bluetoothOn();
        long user = StandIns.cloud().getAccount(ACCOUNT).getUserID();
        PowerStationStandIn unit = new PowerStationStandIn("PS-7F21", MAC, KEY, user);
        unit.powerOn();

        host.launch();
        host.waitFor(Duration.ofSeconds(3));
        host.type("account", ACCOUNT);
        host.type("password", PASSWORD);
        host.tap("agreement_and_privacy_checkbox");
        host.tap("login_button");
        host.waitUntil(() -> host.current() instanceof MainActivity, Duration.ofSeconds(6));
        host.tap(host.application().getString(com.mibetro.midrive.app.R.string.main_tab_device_name));
        host.waitUntil(() -> host.texts().contains("Camping power"), Duration.ofSeconds(4));
        touch(host.find("ps_tv_connect_device"));

        Activity main = host.waitUntil(() -> host.current() instanceof PowerStationMainActivity, Duration.ofSeconds(3));
        assertTrue("expected the control screen, got " + main, main instanceof PowerStationMainActivity);
        String left = host.application().getString(R.string.ps_power_left);
        host.waitUntil(() -> composeTexts().contains(left), Duration.ofSeconds(6));
        assertTrue(composeTexts().toString(), composeTexts().contains("76"));
        assertTrue(unit.isAuthenticated());
        assertEquals(4, BleDeviceManager.getInstance().getModel("PS46001A7F21").getState());

        // The Compose screen is really drawn: the shot holds more than the page's few flat colours.
        File shot = host.screenshot(new File("target/screens/power-station-main.png"));
        Bitmap bitmap = BitmapFactory.decodeFile(shot.getPath());
        Set<Integer> colours = new HashSet<>();
        for (int y = 0; y < bitmap.getHeight(); y += 4) {
            for (int x = 0; x < bitmap.getWidth(); x += 4) {
                colours.add(bitmap.getPixel(x, y));
            }
        }
        assertTrue("colours: " + colours.size(), colours.size() > 8);
    }

    /** A finger down and up on the view: device cards take taps by position. */
    private void touch(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        View root = host.current().getWindow().getDecorView();
        long now = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        host.waitFor(Duration.ofMillis(800));
    }

    /** The texts Compose shows on the current screen (its semantics tree). */
    private List<String> composeTexts() {
        List<String> texts = new ArrayList<>();
        collect(host.current().getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view instanceof RootForTest) {
            collect(((RootForTest) view).getSemanticsOwner().getUnmergedRootSemanticsNode(), texts);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private static void collect(SemanticsNode node, List<String> texts) {
        for (Map.Entry<? extends SemanticsPropertyKey<?>, ?> entry : node.getConfig()) {
            if (entry.getKey().getName().equals("Text")) {
                for (Object text : (List<?>) entry.getValue()) {
                    texts.add(text.toString());
                }
            }
        }
        for (SemanticsNode child : node.getChildren()) {
            collect(child, texts);
        }
    }
}
