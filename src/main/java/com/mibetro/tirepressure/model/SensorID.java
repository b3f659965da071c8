package com.mibetro.tirepressure.model;

import com.inuker.bluetooth.library.utils.ByteUtils;

/**
 * A wheel sensor: its 4-byte id and the wheel position it is assigned to.
 */
public class SensorID {

    private byte position;

    private byte[] ID;

    public byte getPosition() {
        return position;
    }

    public void setPosition(byte position) {
        this.position = position;
    }

    public byte[] getID() {
        return ID;
    }

    public void setID(byte[] ID) {
        this.ID = ID;
    }

    /** The id as upper-case hex text, "" when there is no id. */
    public String getIDHexString() {
        return ByteUtils.byteToHexString(ID);
    }
}
