/*
 * Runs queued tasks one at a time: enqueue appends a task and starts the head only when nothing is
 * running, and each started task must call onTaskFinished to release the slot and start the next.
 * Null entries are skipped, and a task that throws is logged and counts as finished.
 */
package com.mibetro.midrive.base.service;

import java.util.ArrayList;
import java.util.List;

import functions.ThrowingRunnable;

@Deprecated
public class BaseService {

    private long timestamp;
    private List<ThrowingRunnable> queue = new ArrayList<>();
    private int runningCount = 0;

    private void runNext() {
        if (runningCount > 0 || queue.size() <= 0) {
            return;
        }
        ThrowingRunnable runnable = queue.remove(0);
        if (runnable != null) {
            runningCount++;
            try {
                runnable.run();
            } catch (Exception e) {
                e.printStackTrace();
                onTaskFinished();
            }
        } else {
            runNext();
        }
    }

    public void enqueue(ThrowingRunnable runnable) {
        queue.add(runnable);
        runNext();
    }

    public void onTaskFinished() {
        runningCount--;
        runNext();
    }

    /**
     * The timestamp starts at zero, so this reports timed out until setTimestamp is called; it
     * turns true once more than one second has passed since the stored time.
     */
    public boolean isTimedOut() {
        return System.currentTimeMillis() - timestamp > 1000L;
    }

    public void dequeue(ThrowingRunnable runnable) {
        queue.remove(runnable);
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
