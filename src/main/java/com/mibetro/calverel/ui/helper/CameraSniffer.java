/*
 * Listens on a UDP socket bound to port 49142 on all local IPv4 addresses and turns each valid new
 * datagram into a local broadcast with the payload in the "data" extra. getInstance hands out one
 * shared sniffer per process. startReceiving launches a SnifferReceiver thread that owns the
 * receive loop: it reopens the socket through openSocket and rests 30 seconds after a failed open
 * or an unexpected error. DeviceEventParser decodes, checksum-verifies and classifies each packet
 * before it is broadcast. release shuts the receiver down and closes the socket.
 */
package com.mibetro.calverel.ui.helper;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mibetro.midrive.base.utils.LogUtils;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public class CameraSniffer extends Thread {
    private static final String TAG = "CameraSniffer";
    /**
     * Created lazily in getInstance and shared by every caller in the process.
     */
    private static CameraSniffer instance;

    /**
     * One 4096-byte buffer serves every datagram, and packet wraps it, so each received payload
     * overwrites the one before it.
     */
    private byte[] buffer;
    private DatagramPacket packet;
    private final String bindAddress = "0.0.0.0";
    private final int port = 49142;
    private DatagramSocket socket = null;
    private Context context;
    private SnifferReceiver snifferReceiver;

    public static CameraSniffer getInstance(Context context) {
        if (instance == null) {
            // Keeps the application context, so the long-lived singleton does not hold on to the
            // caller's Activity.
            instance = new CameraSniffer(context.getApplicationContext());
        }
        return instance;
    }

    public CameraSniffer(Context context){
        this.buffer = new byte[4096];
        this.context = context;
        this.packet = new DatagramPacket(this.buffer, this.buffer.length);
    }

    /**
     * Closes and drops any previous socket before binding a new one, so repeated calls from the
     * receive loop never hold two bindings on the port. The 500 ms timeout makes receive return
     * regularly with an InterruptedIOException (SocketTimeoutException), which lets the loop
     * re-check running. Returns false when binding fails, with socket left null.
     */
    public boolean openSocket() {
        if (this.socket != null) {
            this.socket.disconnect();
            this.socket.close();
            this.socket = null;
        }

        try {
            DatagramSocket newSocket = new DatagramSocket(this.port, InetAddress.getByName(this.bindAddress));
            this.socket = newSocket;
            newSocket.setBroadcast(true);
            newSocket.setSoTimeout(500);
            LogUtils.trace(TAG, "===Create DatagramSocket Successfully!");
            return true;
        } catch (IOException e) {
            LogUtils.trace(TAG, "===Create DatagramSocket Failed!");
            e.printStackTrace();
            try {
                if (this.socket != null) {
                    this.socket.disconnect();
                    this.socket.close();
                    this.socket = null;
                }
            } catch (Exception ignored) {
            }

            return false;
        }

    }

    /**
     * Starts at most one receiver; a second call does nothing until release clears the current
     * one.
     */
    public void startReceiving() {
        if(snifferReceiver != null) {
            return;
        }
        snifferReceiver = new SnifferReceiver();
        snifferReceiver.start();
    }

    public class SnifferReceiver extends Thread {
        /**
         * Volatile so that when shutdown clears it on another thread, both receive loops and
         * broadcast see the change.
         */
        public volatile boolean running = true;

        public void broadcast(String data) {
            if (running) {
                Intent it = new Intent("com.maidr.v1.camera.sniffer");
                it.putExtra("data", data);
                LocalBroadcastManager.getInstance(context).sendBroadcast(it);
            }
        }

        /**
         * Clears running first, then closes the shared socket so a blocked receive fails, and
         * interrupts the thread to cut short a 30-second sleep.
         */
        public void shutdown() {
            running = false;
            if (socket != null) {
                socket.disconnect();
                socket.close();
            }
            socket = null;
            this.interrupt();
        }


        @Override
        public void run() {
            // Resets the state DeviceEventParser keeps between packets, so a restarted receiver
            // does not compare against values left from an earlier run.
            DeviceEventParser.lastSequence = -1;
            DeviceEventParser.lastTimestamp = -1L;
            while (running) {
                if (openSocket()) {
                    try {
                        while (running) {
                            try {
                                // Restores the full capacity, because receive shrinks the packet
                                // length to the last datagram's size and would otherwise truncate
                                // a longer one.
                                packet.setLength(buffer.length);
                                socket.receive(packet);
                                String data = DeviceEventParser.parseData(packet);
                                LogUtils.trace(TAG, "== GET DATA");
                                // A nonzero verifyChecksum result rejects the packet. Only packets
                                // classified NEW are broadcast; the rest are logged and dropped.
                                if (DeviceEventParser.verifyChecksum(data) != 0) {
                                    LogUtils.trace(TAG, "Check sum Error or Data Lost!!!");
                                    LogUtils.e(TAG, data);
                                } else {
                                    if (DeviceEventParser.classify(data) == DeviceEventParser.UpdateState.NEW) {
                                        LogUtils.trace(TAG, "== UPDATE");
                                        broadcast(data);
                                    } else {
                                        LogUtils.trace(TAG, "== OLD");
                                        LogUtils.e(TAG, data);
                                    }
                                }
                            } catch (InterruptedIOException e) {
                                // receive timed out, keep listening
                            }
                        }
                    } catch (Exception e) {
                        // Any other failure, including the SocketException raised when shutdown
                        // closes the socket, waits 30 seconds before the outer loop re-checks
                        // running and reopens.
                        e.printStackTrace();
                        try {
                            Thread.sleep(30000L);
                        } catch (InterruptedException e1) {
                            e1.printStackTrace();
                        }
                    }
                } else {
                    try {
                        Thread.sleep(30000L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }


            }

        }
    }

    /**
     * Stops the receiver, if there is one, and closes the socket; afterwards startReceiving can
     * launch a fresh receiver.
     */
    public void release() throws Throwable {
        LogUtils.e(TAG, "CameraSniffer finalize!");
        if(snifferReceiver != null) {
            snifferReceiver.shutdown();
            snifferReceiver = null;
        }
        if (socket != null) {
            socket.disconnect();
            socket.close();
        }

        socket = null;

    }
}
