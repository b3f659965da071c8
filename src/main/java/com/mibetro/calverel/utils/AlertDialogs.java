/*
 * Builds and shows ActionDialog prompts about the parking wire, high temperature, park monitoring
 * and timelapse. Two-button dialogs get their buttons from setupButtons, which wraps the caller's
 * actions in safeRun. Single-button notices pass a null listener for their acknowledge button.
 * Each method creates a new dialog and shows it at once.
 */
package com.mibetro.calverel.utils;

import android.content.Context;

import com.mibetro.calverel.R;
import com.mibetro.midrive.base.ui.view.ActionDialog;

import io.reactivex.functions.Action;

public class AlertDialogs {
    /**
     * Runs an optional action: null is skipped, and any exception is caught and printed, so a
     * failing callback never propagates out of the click handler.
     */
    private static void safeRun(Action task) {
        if (task != null) {
            try {
                task.run();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private static void setupButtons(Context context, Action cancel, Action ok, ActionDialog dialog) {
        // Left button is cancel and right is the open action; either action may be null.
        dialog.setLeftButton(context.getString(R.string.cancel), v -> safeRun(cancel));
        dialog.setRightButton(context.getString(R.string.dc_open), v -> safeRun(ok));
    }

    public static void showWireOpenAlert(Context context, Action cancel, Action ok, String pluginName) {
        ActionDialog dialog = new ActionDialog(context);
        // Four specific plugin names get the low-battery text followed by the high-temperature
        // tip. Any other name, including null, gets the plain wire-open text.
        dialog.setMessage("Mai2810HisiDashCam".equals(pluginName) || "Mai2810HisiDashCamIntl".equals(pluginName)
                || "Mai5800HisiDashCam".equals(pluginName) || "Mai5800HisiDashCamIntl".equals(pluginName) ? context.getString(R.string.dc_parking_wire_low_battery_alert) + context.getString(R.string.dc_event_detection_high_temperature_off_tip) : context.getString(R.string.dc_parking_wire_open_alert));
        setupButtons(context, cancel, ok, dialog);
        dialog.show();
    }

    public static void showOverHighTempTip(Context context) {
        ActionDialog dialog = new ActionDialog(context);
        dialog.setMessage(context.getString(R.string.dc_event_detection_over_high_tip));
        dialog.setSingleButton(context.getString(R.string.know), null);
        dialog.show();
    }

    public static void showParkMonitorFail(Context context) {
        ActionDialog dialog = new ActionDialog(context);
        dialog.setMessage(context.getString(R.string.dc_park_monitor_fail));
        dialog.setSingleButton(context.getString(R.string.know), null);
        dialog.show();
    }

    /**
     * Same as showWireOpenAlert without the plugin check, so it always shows the plain wire-open
     * text.
     */
    public static void showWireOpenDialog(Context context, Action cancel, Action ok) {
        ActionDialog dialog = new ActionDialog(context);
        dialog.setMessage(context.getString(R.string.dc_parking_wire_open_alert));
        setupButtons(context, cancel, ok, dialog);
        dialog.show();
    }

    public static void showTimelapseNotConnected(Context context) {
        ActionDialog dialog = new ActionDialog(context);
        dialog.setMessage(context.getString(R.string.dc_parking_wire_not_connect_timelapse_alert));
        dialog.setSingleButton(context.getString(R.string.know), null);
        dialog.show();
    }
}
