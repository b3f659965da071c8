/*
 * Lets callers start a GPS file sync that delivers a file list or runs a fallback, and stop that
 * sync.
 */
package com.mibetro.calverel.manager.synchronizedPath.deprecated;

import androidx.core.util.Consumer;

import com.mibetro.calverel.model.hisi.HisiGpsFileNode;

import functions.ThrowingRunnable;

import java.util.List;

@Deprecated
public interface PathSynchronizer {
    void synchronize(Consumer<List<HisiGpsFileNode>> consumer, ThrowingRunnable fallback);
    void stopSync();
}
