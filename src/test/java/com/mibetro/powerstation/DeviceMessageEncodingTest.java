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
        DeviceProto2.DeviceStatus status = new DeviceProto2.DeviceStatus();
        status.battery = new DeviceProto2.BatteryInfo();
        status.battery.level = 76;
        DeviceProto.DeviceEnvelope envelope = new DeviceProto.DeviceEnvelope();
        envelope.kind = DeviceProto.DeviceEnvelope.KIND_RESPONSE;
        envelope.sequence = 1;
        envelope.setStatus(new DeviceProto2.DeviceMessage().setStatus(status));

        byte[] bytes = MessageNano.toByteArray(envelope);
        // kind 2, sequence 1, field 4 { field 6 { field 1 { field 1 = 76 } } }
        assertArrayEquals(new byte[]{8, 2, 16, 1, 34, 6, 50, 4, 10, 2, 8, 76}, bytes);

        DeviceProto.DeviceEnvelope back = DeviceProto.DeviceEnvelope.parseFrom(bytes);
        assertEquals(76, back.getStatus().getStatus().battery.level);
        assertNull(back.getStatus().getStatus().power);
        assertFalse(back.hasAuthentication());
    }

    @Test
    public void aNewPayloadReplacesTheOldOne() {
        DeviceProto2.DeviceMessage message = new DeviceProto2.DeviceMessage();
        message.setAutoClose(new DeviceProto2.AutoCloseValue());
        message.setStatus(new DeviceProto2.DeviceStatus());
        assertNull(message.getAutoClose());
        assertEquals(6, message.getPayloadCase());
    }
}
