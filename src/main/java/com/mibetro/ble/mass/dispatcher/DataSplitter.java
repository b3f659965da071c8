package com.mibetro.ble.mass.dispatcher;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Queue;

/**
 * Cuts a message into segments of at most segmentSize bytes, in order.
 */
final class DataSplitter {

    private DataSplitter() {
    }

    /** Null for no data or a size below 1. */
    static Queue<byte[]> split(byte[] data, int segmentSize) {
        if (data == null || data.length == 0 || segmentSize < 1) {
            return null;
        }
        Queue<byte[]> queue = new ArrayDeque<>();
        for (int start = 0; start < data.length; start += segmentSize) {
            queue.add(Arrays.copyOfRange(data, start, Math.min(data.length, start + segmentSize)));
        }
        return queue;
    }
}
