package com.mibetro.calverel.ui.helper;

import android.text.TextUtils;

import java.net.DatagramPacket;
import java.nio.charset.StandardCharsets;

/**
 * Reads the status datagrams the camera broadcasts on UDP port 49142 (see CameraSniffer). A
 * datagram is text made of "key=value" lines; "time" and "ticket" stamp each status, and a status
 * counts as NEW only when one of them differs from the last one seen.
 */
public class DeviceEventParser {
    public static final String KEY_TIME = "time";
    public static final String KEY_TICKET = "ticket";
    public static final String KEY_RECORD_MODE = "Camera.Preview.MJPEG.status.mode";
    public static final String KEY_RECORD_STATUS = "Camera.Preview.MJPEG.status.record";
    public static final String KEY_SHORT_RECORD = "Camera.Preview.MJPEG.status.shortrecord";
    public static final String KEY_SNAPSHOT = "Camera.Preview.MJPEG.status.capture";
    public static final String KEY_DEVICE_IP = "Camera.Preview.MJPEG.status.ip";

    /** The "ticket" of the last NEW status, -1 before the first one. */
    public static int lastSequence = -1;
    /** The "time" of the last NEW status, -1 before the first one. */
    public static long lastTimestamp = -1L;

    public enum UpdateState {
        NEW,
        OLD
    }

    /**
     * The text of the datagram, only the length received (the packet's buffer is reused).
     */
    public static String parseData(DatagramPacket packet) {
        return new String(packet.getData(), packet.getOffset(), packet.getLength(), StandardCharsets.UTF_8);
    }

    /**
     * 0 when the status is complete, that is it carries a numeric "time" and "ticket"; -1 when
     * either is missing or unreadable (a truncated or foreign datagram).
     */
    public static int verifyChecksum(String data) {
        if (parseLong(getValue(data, KEY_TIME)) == null || parseLong(getValue(data, KEY_TICKET)) == null) {
            return -1;
        }
        return 0;
    }

    /**
     * NEW when time or ticket changed since the last NEW status, which then becomes the last one.
     * Repeated broadcasts of the same status are OLD.
     */
    public static synchronized UpdateState classify(String data) {
        Long time = parseLong(getValue(data, KEY_TIME));
        Long ticket = parseLong(getValue(data, KEY_TICKET));
        if (time == null || ticket == null) {
            return UpdateState.OLD;
        }
        if (time != lastTimestamp || ticket.intValue() != lastSequence) {
            lastTimestamp = time;
            lastSequence = ticket.intValue();
            return UpdateState.NEW;
        }
        return UpdateState.OLD;
    }

    public static String getRecordMode(String data) {
        return getValue(data, KEY_RECORD_MODE);
    }

    public static String getRecordStatus(String data) {
        return getValue(data, KEY_RECORD_STATUS);
    }

    public static String getShortRecordName(String data) {
        return getValue(data, KEY_SHORT_RECORD);
    }

    public static String getSnapshotPath(String data) {
        return getValue(data, KEY_SNAPSHOT);
    }

    public static String getDeviceIp(String data) {
        return getValue(data, KEY_DEVICE_IP);
    }

    /**
     * The value of the first "key=value" line whose key matches exactly, trimmed; null when there
     * is no such line. Lines without exactly one '=' are skipped.
     */
    public static String getValue(String data, String key) {
        if (TextUtils.isEmpty(data) || key == null) {
            return null;
        }
        for (String line : data.split("\r?\n")) {
            String[] parts = line.split("=", -1);
            if (parts.length != 2) {
                continue;
            }
            if (key.equals(parts[0].trim())) {
                return parts[1].trim();
            }
        }
        return null;
    }

    private static Long parseLong(String value) {
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
