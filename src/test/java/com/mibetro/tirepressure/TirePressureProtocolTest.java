package com.mibetro.tirepressure;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.mibetro.tirepressure.model.BindNotifyResult;
import com.mibetro.tirepressure.model.BleNotifyResult;
import com.mibetro.tirepressure.model.SensorID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import app.tirepressure.DeviceHelper;
import app.tirepressure.device.BleCommandUtil;

/** The monitor's frames as the plug-in writes them and reads the answers. */
@RunWith(RobolectricTestRunner.class)
public class TirePressureProtocolTest {

    @Test
    public void requestsAreCommandLengthPayloadWithLittleEndianNumbers() {
        assertArrayEquals(new byte[]{0x07, 3, '4', '2', '7'}, BleCommandUtil.userIdCommand("427"));
        // The connect key goes after the six MAC bytes, in written order.
        assertArrayEquals(new byte[]{0x09, 8, (byte) 0xC4, 0x7C, (byte) 0x8D, 0x6A, (byte) 0xA1, (byte) 0xB2, 'k', '1'},
                BleCommandUtil.connectKeyCommand("C4:7C:8D:6A:A1:B2", "k1"));
        // Front axle standard pressure of 2.6 bar, in tenths.
        assertArrayEquals(new byte[]{0x02, 3, 1, 26, 0}, BleCommandUtil.buildWriteCommand((byte) 1, 26));
        // The time characteristic gets whole seconds.
        assertArrayEquals(new byte[]{(byte) 0xE8, 0x03, 0, 0}, BleCommandUtil.syncTimeCommand(1_000_999));
        SensorID sensor = new SensorID();
        sensor.setPosition((byte) 3);
        sensor.setID(new byte[]{(byte) 0xAB, 0x01});
        assertArrayEquals(new byte[]{0x0E, 4, 3, 2, (byte) 0xAB, 0x01}, BleCommandUtil.buildLearnCommand(Arrays.asList(sensor)));
    }

    @Test
    public void answersAreReadPerCommandAndAFailedOrShortAnswerHasNoData() {
        BindNotifyResult bind = (BindNotifyResult) new BleNotifyResult(new byte[]{0x07, 0, 0x10, 0x27, 0, 0, 'k', 'e', 'y'}).getData();
        assertEquals(Integer.valueOf(10000), bind.getTimestamp());
        assertEquals("key", bind.getConnectKey());
        assertEquals(Boolean.TRUE, new BleNotifyResult(new byte[]{0x09, 0, 1}).getData());
        assertEquals(Boolean.FALSE, new BleNotifyResult(new byte[]{0x08, 0, 0}).getData());
        assertEquals(Integer.valueOf(-5), BleCommandUtil.parseTemperature(new byte[]{0x03, 0, (byte) 0xFB, (byte) 0xFF}));
        assertEquals(Integer.valueOf(300), BleCommandUtil.parsePressure(new byte[]{0x01, 0, 0x2C, 0x01}));

        // Refused (status not 0): an error without data; a pressure answer to another command is none.
        BleNotifyResult refused = new BleNotifyResult(new byte[]{0x07, 1});
        assertTrue(refused.isError());
        assertNull(refused.getData());
        assertNull(BleCommandUtil.parsePressure(new byte[]{0x03, 0, 0x2C, 0x01}));
        assertNull(new BleNotifyResult(new byte[]{0x04, 0, 1}).getData());
        assertFalse(BleCommandUtil.isExchangeSuccess(new byte[]{0x0E, 0}));
        assertTrue(BleCommandUtil.isLearnSuccess(new byte[]{0x0E, 0}));
    }

    @Test
    public void aNameEndingInEIsTheExternalSensorMonitor() {
        assertEquals(DeviceHelper.PLUGIN_MAI_EXTERNAL, DeviceHelper.getPluginFromName("70mai_t02_77E"));
        assertEquals(DeviceHelper.PLUGIN_MAI, DeviceHelper.getPluginFromName("70mai_t01_A1B2"));
    }
}
