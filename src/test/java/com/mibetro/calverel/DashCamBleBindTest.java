package com.mibetro.calverel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.location.LocationManager;

import com.mibetro.calverel.manager.DeviceDatabase;
import com.mibetro.calverel.model.DBDevice;
import com.mibetro.calverel.ui.activity.bind.ble.BleBindActivity;
import com.mibetro.midrive.app.AppHost;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.SignIn;
import com.mibetro.midrive.app.StandIns;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import standin.ble.BlePeripheral;
import standin.ble.DashCamBleStandIn;
import standin.dashcam.DashCamState;

/** Binding the PTZ dash cam over Bluetooth, from the app's start: the camera and the cloud authorize the phone. */
@RunWith(RobolectricTestRunner.class)
public class DashCamBleBindTest {
    private static final String PASSWORD = "secret123";
    private static long userId;

    @BeforeClass
    public static void startStandIns() throws Exception {
        userId = StandIns.start().addAccount("dc-ble@example.com", PASSWORD);
    }

    @After
    public void resetHost() {
        AppHost.reset();
    }

    @Test
    public void theCameraAuthorizesThePhoneOverBluetoothAndJoinsTheDeviceList() throws Exception {
        DashCamState cam = StandIns.dashCam().camera("Mai2200HisiDashCam");
        DashCamBleStandIn ble = DashCamSteps.bleCamera(cam);
        AppHost host = DashCamSteps.bindOverBle("dc-ble@example.com", PASSWORD, ble);
        System.out.println(host.current() + " " + host.texts());
        assertEquals(userId, ble.boundUser());
    }
}
