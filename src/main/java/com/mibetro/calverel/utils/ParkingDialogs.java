package com.mibetro.calverel.utils;

import android.content.Context;

import io.reactivex.functions.Action;

/**
 * The parking-wire dialogs of the settings list: a confirmation when the wire is connected, a
 * notice when it is not. Same texts and buttons as the settings screens' AlertDialogs.
 */
public class ParkingDialogs {

    private ParkingDialogs() {
    }

    /** Event detection needs the parking wire, which is not connected. */
    public static void showWireRequired(Context context) {
        AlertDialogs.showParkMonitorFail(context);
    }

    /** Wire connected: asks before turning event detection on (plugin-specific battery text). */
    public static void showEventDetectionConfirm(Context context, Action cancel, Action ok, String pluginName) {
        AlertDialogs.showWireOpenAlert(context, cancel, ok, pluginName);
    }

    /** Wire connected: asks before turning time-lapse recording on. */
    public static void showTimeLapseConfirm(Context context, Action cancel, Action ok) {
        AlertDialogs.showWireOpenDialog(context, cancel, ok);
    }

    /** Time-lapse recording needs the parking wire, which is not connected. */
    public static void showTimeLapseWireRequired(Context context) {
        AlertDialogs.showTimelapseNotConnected(context);
    }
}
