// Stand-in for the Mapbox Maps SDK ColorUtils (the SDK is not served).
package com.mapbox.mapboxsdk.utils;

import android.graphics.Color;

import java.util.Locale;

public final class ColorUtils {
    private ColorUtils() {
    }

    public static String colorToRgbaString(int color) {
        return String.format(Locale.US, "rgba(%d, %d, %d, %s)", Color.red(color), Color.green(color),
                Color.blue(color), String.valueOf(Color.alpha(color) / 255f));
    }

    /** Parses "rgba(r, g, b, a)" / "rgb(r, g, b)" / "#rrggbb" back into a colour int. */
    public static int rgbaToColor(String value) {
        if (value == null) return Color.TRANSPARENT;
        String v = value.trim();
        if (v.startsWith("#")) return Color.parseColor(v);
        int open = v.indexOf('(');
        int close = v.lastIndexOf(')');
        if (open < 0 || close < open) return Color.TRANSPARENT;
        String[] parts = v.substring(open + 1, close).split(",");
        int r = Integer.parseInt(parts[0].trim());
        int g = Integer.parseInt(parts[1].trim());
        int b = Integer.parseInt(parts[2].trim());
        float a = parts.length > 3 ? Float.parseFloat(parts[3].trim()) : 1f;
        return Color.argb(Math.round(a * 255), r, g, b);
    }
}
