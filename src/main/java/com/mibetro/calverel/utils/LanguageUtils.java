package com.mibetro.calverel.utils;

import android.content.Context;

import com.mibetro.calverel.R;

/**
 * Display texts for camera values that are plain numbers, in the app's language.
 */
public final class LanguageUtils {

    private LanguageUtils() {
    }

    /**
     * Parking record durations come as hour counts ("12", "24"); each becomes "12 h" style text.
     * A value that is not a whole number is shown as it is. Null gives an empty array.
     */
    public static String[] formatDurations(String[] hours, Context context) {
        if (hours == null) {
            return new String[0];
        }
        String[] display = new String[hours.length];
        for (int i = 0; i < hours.length; i++) {
            String value = hours[i] == null ? "" : hours[i].trim();
            try {
                display[i] = context.getString(R.string.dc_time_hour_unit, Integer.parseInt(value));
            } catch (NumberFormatException e) {
                display[i] = value;
            }
        }
        return display;
    }

    /** Same as formatDurations. */
    public static String[] localizeValues(String[] values, Context context) {
        return formatDurations(values, context);
    }
}
