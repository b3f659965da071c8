/*
 * Abstract hooks for reporting a page event, optionally with labels or a labeled integer value.
 */
package com.mibetro.midrive.base.service;

import java.util.Map;

public abstract class EventTracker {
    public abstract void onEvent(String page);
    public abstract void onEventValue(String page, Map<String, String> labels, int value);
    public abstract void onEvent(String page, Map<String, Object> labels);
}
