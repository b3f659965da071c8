/*
 * Reads a file on a background thread, puts a six-byte header in front of it and hands the bytes
 * to a MassDataDispatcher, which sends them in segments on one channel. send queues each job on a
 * single-thread executor, so jobs run one at a time in call order. If the file cannot be read, the
 * listener gets onError on the main thread and the dispatcher is never called.
 */
package com.mibetro.ble.mass;

import android.os.Handler;
import android.os.Looper;

import com.mibetro.ble.core.BleClient;
import com.mibetro.ble.mass.dispatcher.MassDataDispatcher;

import task.callback.ProgressListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends a file to the device in segments over one packet channel (through MassDataDispatcher).
 * The file goes with an 6-byte header in front: [command][argument][file length, 4 bytes LE],
 * so the device knows what the data is for and when it has all of it.
 */
public class MassSender {

    /** ProgressListener.onError code when the file cannot be read. */
    public static final int ERROR_FILE = -2;

    private final MassDataDispatcher dispatcher;
    /**
     * One worker thread keeps file reads off the caller's thread and makes each send wait until
     * the earlier read and hand-off have finished.
     */
    private final ExecutorService reader = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public MassSender(int segmentSize, int channel, BleClient client) {
        dispatcher = new MassDataDispatcher(segmentSize, channel, client);
    }

    public void send(final int command, final int argument, final String filePath, final ProgressListener listener) {
        reader.execute(new Runnable() {
            @Override
            public void run() {
                byte[] data;
                try {
                    data = frame(command, argument, readFile(filePath));
                } catch (IOException e) {
                    final String message = "cannot read " + filePath + ": " + e.getMessage();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // A null listener is allowed; the error is then dropped.
                            if (listener != null) {
                                listener.onError(ERROR_FILE, message);
                            }
                        }
                    });
                    return;
                }
                // Runs on the reader thread and passes the file path along with the framed bytes
                // and the listener.
                dispatcher.sendMessage(filePath, data, listener);
            }
        });
    }

    private static byte[] frame(int command, int argument, byte[] file) {
        byte[] data = new byte[6 + file.length];
        data[0] = (byte) command;
        data[1] = (byte) argument;
        // The length goes low byte first: a 300-byte file gives header bytes 44, 1, 0, 0.
        data[2] = (byte) file.length;
        data[3] = (byte) (file.length >> 8);
        data[4] = (byte) (file.length >> 16);
        data[5] = (byte) (file.length >> 24);
        System.arraycopy(file, 0, data, 6, file.length);
        return data;
    }

    private static byte[] readFile(String path) throws IOException {
        File file = new File(path);
        long length = file.length();
        // File.length returns 0 for a missing file, so that case fails here too. The upper bound
        // keeps 6 + length inside the int range that frame allocates.
        if (length <= 0 || length > Integer.MAX_VALUE - 6) {
            throw new IOException("bad file length " + length);
        }
        byte[] bytes = new byte[(int) length];
        try (InputStream in = new FileInputStream(file)) {
            int read = 0;
            while (read < bytes.length) {
                // read may return fewer bytes than asked, so the loop runs until the array is
                // full. A -1 before that means the file holds less than its reported length.
                int n = in.read(bytes, read, bytes.length - read);
                if (n < 0) {
                    throw new IOException("file shorter than its length");
                }
                read += n;
            }
        }
        return bytes;
    }
}
