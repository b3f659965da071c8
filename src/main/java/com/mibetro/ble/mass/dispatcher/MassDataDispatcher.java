/*
 * Queues keyed byte messages and sends each over one BLE client channel as a chain of segments,
 * one message at a time. sendMessage stores a task in pendingTasks and starts work only when
 * nothing is in flight. splitAndSend splits the data on a single-thread executor, and
 * sendQueue/sendSegment send each segment only after the client reports success for the previous
 * one. finishTask then removes the task and starts another pending one, or clears the shared
 * sending flag once the map is empty. Progress and results reach the caller's listener through a
 * main-looper Handler.
 */
package com.mibetro.ble.mass.dispatcher;

import android.os.Handler;
import android.os.Looper;

import com.mibetro.ble.core.BleClient;
import com.mibetro.ble.core.BleRequestManager;
import com.mibetro.ble.core.BleResult;
import com.xiaomi.miot.ble.BleLog;

import task.callback.ProgressListener;

import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

public class MassDataDispatcher {

    private static final String TAG = "MassDataDispatcher";

    /**
     * Segment size that the first constructor passes to DataSplitter.split for every message.
     */
    private static final int SEGMENT_SIZE = 4096;

    private static MassDataDispatcher sInstance;
    /**
     * Being single-threaded, it runs split jobs one after another and off the caller's thread.
     */
    private ExecutorService executor;
    /**
     * Bound to the main looper, so every caller-facing progress or result callback runs on the
     * main thread.
     */
    private Handler handler;
    private final int segmentSize;

    private final BleClient client;
    private int channel;

    /**
     * Holds the task being sent plus any waiting ones, keyed by message key; an entry is removed
     * only in finishTask.
     */
    private volatile Map<String, MassDataDispatcher.MessageTask> pendingTasks;
    /**
     * Set when sendMessage starts a chain and cleared only when sendNextMessage finds no pending
     * task, which keeps a second chain from starting.
     */
    private AtomicBoolean sending;

    public MassDataDispatcher(BleClient client, int channel) {
        executor = Executors.newSingleThreadExecutor();
        handler = new Handler(Looper.getMainLooper());
        pendingTasks = new HashMap<>();
        sending = new AtomicBoolean(false);
        segmentSize = SEGMENT_SIZE;
        this.client = client;
        this.channel = channel;
    }

    /**
     * Same as the first constructor but with a caller-chosen segment size; note that the argument
     * order differs.
     */
    public MassDataDispatcher(int segmentSize, int channel, BleClient client) {
        executor = Executors.newSingleThreadExecutor();
        handler = new Handler(Looper.getMainLooper());
        pendingTasks = new HashMap<>();
        sending = new AtomicBoolean(false);
        this.segmentSize = segmentSize;
        this.client = client;
        this.channel = channel;
    }

    /**
     * The callback is not used here; the caller reports the duplicate itself.
     */
    private boolean hasPendingTask(String key, ProgressListener callback) {
        MassDataDispatcher.MessageTask task = pendingTasks.get(key);
        if (task != null) {
            BleLog.w(TAG, "dup pending msg task");
            return true;
        }
        return false;
    }

    /**
     * The segment total is the queue size taken before any poll, e.g. 3 segments give onProgress
     * 1/3, 2/3, 3/3 and then onComplete. Success and failure both end in finishTask, so the next
     * message starts whatever the outcome.
     */
    private void sendQueue(final String key, final Queue<byte[]> queue, final ProgressListener callback) {
        sendSegment(0, queue.size(), queue, new ProgressListener() {
            @Override
            public void onProgress(int step, int max) {
                notifyProgress(step, max, callback);
            }

            @Override
            public void onComplete() {
                notifyResult(0, null, callback);
                finishTask(key);
            }

            @Override
            public void onError(int code, String msg) {
                notifyResult(code, msg, callback);
                finishTask(key);
            }
        });
    }

    /**
     * Synchronized with sendMessage so that removing a task and choosing the next one cannot
     * interleave with a new put and its sending check.
     */
    private synchronized void finishTask(String key) {
        pendingTasks.remove(key);
        sendNextMessage();
    }

    /**
     * An empty map resets the flag so that the next sendMessage starts a new chain.
     */
    private void sendNextMessage() {
        if (pendingTasks == null || pendingTasks.size() == 0) {
            BleLog.w(TAG, "all msg has sent !");
            sending.set(false);
            return;
        }
        BleLog.w(TAG, "sendNextData !");
        // The next task is whichever key HashMap iteration yields first, which need not be the
        // oldest submission.
        String nextKey = pendingTasks.keySet().iterator().next();
        splitAndSend(pendingTasks.get(nextKey));
    }

    // Sends the queued segments one at a time; the next one goes out only after the previous one succeeded.
    private void sendSegment(final int sentCount, final int totalSegSize, final Queue<byte[]> dataQueue, final ProgressListener progressListener) {
        byte[] data = dataQueue.poll();
        // The queue ran out before totalSegSize segments succeeded; this is reported as code -1.
        if (data == null) {
            String errStr = "data is null, sentCount = " + sentCount + " totalSegSize = " + totalSegSize;
            BleLog.w(TAG, errStr);
            progressListener.onError(-1, errStr);
            return;
        }

        client.send(channel, data, false, new BleRequestManager.ResponseCallback() {
            @Override
            public Object parse(byte[] value) {
                return value;
            }

            @Override
            public void onResult(BleResult bleResult) {
                // A failed write ends the chain with code 3, and the remaining segments are never
                // polled.
                if (!bleResult.isSuccess()) {
                    String errStr = "sendNextSegment: code = " + bleResult.getCode();
                    BleLog.w(TAG, errStr);
                    progressListener.onError(3, errStr);
                    return;
                }

                // Example: after the first success, sentCount 0 becomes 1 and progress reports 1
                // of totalSegSize.
                int newCount = sentCount + 1;
                BleLog.d(TAG, "sendNextSegment: sentCount = " + newCount + " totalCount = " + totalSegSize);
                progressListener.onProgress(newCount, totalSegSize);

                if (newCount < totalSegSize) {
                    sendSegment(newCount, totalSegSize, dataQueue, progressListener);
                } else {
                    progressListener.onComplete();
                }
            }
        });
    }

    private void splitAndSend(final MassDataDispatcher.MessageTask task) {
        final String key = task.key;
        final byte[] data = task.data;
        final ProgressListener callback = task.callback;

        executor.execute(new Runnable() {
            @Override
            public void run() {
                // A null or empty split result is reported as code 2 and still finishes the task,
                // so pending messages keep flowing.
                Queue<byte[]> queue = DataSplitter.split(data, segmentSize);
                if (queue == null || queue.size() == 0) {
                    String errStr = "empty data split queue: " + key;
                    BleLog.d(TAG, errStr);
                    notifyResult(2, errStr, callback);
                    finishTask(key);
                    return;
                }

                sendQueue(key, queue, callback);
            }
        });
    }

    /**
     * A key that is already pending is rejected at once with code 1, and the existing task is left
     * unchanged. Otherwise the task is stored and waits in the map if a chain is already running.
     */
    public synchronized void sendMessage(String key, byte[] data, ProgressListener callback) {
        if (hasPendingTask(key, callback)) {
            String err = "dup send msg task, and return response: " + key;
            BleLog.d(TAG, err);
            notifyResult(1, err, callback);
            return;
        }

        BleLog.d(TAG, "sendMessage -- one new msg task: " + key);
        MassDataDispatcher.MessageTask task = new MassDataDispatcher.MessageTask(key, data, callback);
        pendingTasks.put(key, task);
        if (!sending.get()) {
            // This runs under the method lock, so the get/compareAndSet pair cannot race another
            // sendMessage.
            sending.compareAndSet(false, true);
            splitAndSend(task);
        }

    }

    /**
     * Posted rather than called directly so that listeners run on the main thread; a null callback
     * is ignored.
     */
    private void notifyProgress(final int step, final int max, final ProgressListener callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onProgress(step, max);
                }
            }
        });
    }

    /**
     * Code 0 maps to onComplete and any other code to onError; this class uses 1 for a duplicate
     * key, 2 for an empty split, 3 for a failed write and -1 for an exhausted queue.
     */
    private void notifyResult(final int code, final String msg, final ProgressListener callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    if (code == 0) {
                        callback.onComplete();
                    } else {
                        callback.onError(code, msg);
                    }
                }
            }
        });
    }

    /**
     * Immutable record of one submitted message, kept in pendingTasks until finishTask.
     */
    private class MessageTask {
        public final String key;
        public final byte[] data;
        public final ProgressListener callback;

        public MessageTask(String key, byte[] data, ProgressListener callback) {
            this.key = key;
            this.data = data;
            this.callback = callback;
        }
    }
}
