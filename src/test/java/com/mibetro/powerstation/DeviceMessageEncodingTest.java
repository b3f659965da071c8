/*
 * Checks the wire form of the nano protobuf device messages. A DeviceStatus is nested in a
 * DeviceMessage, which is nested in a DeviceEnvelope; the envelope is serialized to a fixed byte
 * array and parsed back. A DeviceMessage's payload setters share one slot, so the last one set
 * wins. Fields left at their default are not written. Each test builds messages through public
 * fields and set methods, then compares either the bytes or the getters after parsing.
 */
package com.mibetro.powerstation;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.google.protobuf.nano.MessageNano;
import com.mibetro.powerstation.protobuf.nano.DeviceProto;
import com.mibetro.powerstation.protobuf.nano.DeviceProto2;

import org.junit.Test;

/** The device messages' wire form: the envelope's status payload carries the unit's status. */
public class DeviceMessageEncodingTest {

    @Test
    public void aStatusReportSurvivesTheWireAndKeepsItsFieldNumbers() throws Exception {
        // Only the battery level is set; power stays null, and the parse-back checks that it stays
        // null.
        DeviceProto2.DeviceStatus status = new DeviceProto2.DeviceStatus();
        status.battery = new DeviceProto2.BatteryInfo();
        status.battery.level = 76;
        DeviceProto.DeviceEnvelope envelope = new DeviceProto.DeviceEnvelope();
        envelope.kind = DeviceProto.DeviceEnvelope.KIND_RESPONSE;
        envelope.sequence = 1;
        // The status goes in through two setters, DeviceMessage.setStatus and then the envelope's
        // setStatus, which is why the read below calls getStatus twice.
        envelope.setStatus(new DeviceProto2.DeviceMessage().setStatus(status));

        byte[] bytes = MessageNano.toByteArray(envelope);
        // kind 2, sequence 1, field 4 { field 6 { field 1 { field 1 = 76 } } }
        assertArrayEquals(new byte[]{8, 2, 16, 1, 34, 6, 50, 4, 10, 2, 8, 76}, bytes);

        DeviceProto.DeviceEnvelope back = DeviceProto.DeviceEnvelope.parseFrom(bytes);
        assertEquals(76, back.getStatus().getStatus().battery.level);
        // A sub-message that was never written comes back null. The envelope's authentication
        // payload, never set, reports absent.
        assertNull(back.getStatus().getStatus().power);
        assertFalse(back.hasAuthentication());
    }

    @Test
    public void aNewPayloadReplacesTheOldOne() {
        DeviceProto2.DeviceMessage message = new DeviceProto2.DeviceMessage();
        message.setAutoClose(new DeviceProto2.AutoCloseValue());
        // Setting a second payload on the same message drops the first: getAutoClose reads null,
        // and the payload case names the status, field 6.
        message.setStatus(new DeviceProto2.DeviceStatus());
        assertNull(message.getAutoClose());
        assertEquals(6, message.getPayloadCase());
    }

    @Test
    public void settingsTravelInTheirOwnPayloadsAndAnUnsetValueStaysOffTheWire() throws Exception {
        DeviceProto2.PowerSettings power = new DeviceProto2.PowerSettings();
        power.frequency = 1;
        DeviceProto2.DeviceMessage message = new DeviceProto2.DeviceMessage();
        message.setPowerSettings(power);
        // field 11 { field 2 = 1 }: the voltage (0, "as it is") is not written
        assertArrayEquals(new byte[]{90, 2, 16, 1}, MessageNano.toByteArray(message));
        DeviceProto2.DeviceMessage back = DeviceProto2.DeviceMessage.parseFrom(new byte[]{90, 2, 16, 1});
        // No byte carried the voltage, so parsing leaves it at its default 0. The screen payload
        // was never written, so it reads null.
        assertEquals(0, back.getPowerSettings().voltage);
        assertEquals(1, back.getPowerSettings().frequency);
        assertNull(back.getScreenAutoClose());

        DeviceProto2.ScreenAutoCloseValue screen = new DeviceProto2.ScreenAutoCloseValue();
        screen.screenCloseTime = 3;
        screen.brightness = 15;
        // Setting the screen payload on the same message replaces the power settings, so after a
        // round trip only the screen values survive.
        message.setScreenAutoClose(screen);
        back = DeviceProto2.DeviceMessage.parseFrom(MessageNano.toByteArray(message));
        assertNull(back.getPowerSettings());
        assertEquals(15, back.getScreenAutoClose().brightness);
        assertEquals(3, back.getScreenAutoClose().screenCloseTime);
    }
}
