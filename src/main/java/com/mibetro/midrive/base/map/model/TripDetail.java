package com.mibetro.midrive.base.map.model;

/**
 * A trip handed to a plugin's trip details page (IPlatformPlugin.startTripDetailsActivity). The
 * base module only passes it through; no caller reads fields from it yet.
 */
public class TripDetail {
}
