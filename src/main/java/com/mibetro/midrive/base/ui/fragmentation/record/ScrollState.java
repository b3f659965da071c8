/*
 * Holds a list's visible range and edge offsets, with MIN_VALUE meaning not yet set.
 */
package com.mibetro.midrive.base.ui.fragmentation.record;

public final class ScrollState {
    public int firstVisible = Integer.MIN_VALUE;
    public int lastVisible = Integer.MIN_VALUE;
    public int offsetTop = Integer.MIN_VALUE;
    public int offsetBottom = Integer.MIN_VALUE;
    public String tag;
}
