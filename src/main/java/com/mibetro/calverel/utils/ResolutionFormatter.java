/*
 * Turns compact resolution codes into display text of the form "W x H". It can add a frame rate,
 * an HDR tag and a 4:3 or 16:9 label, in that order. formatResolution extracts width and height,
 * and the private helpers append the extras. Values that don't match the pattern come back
 * unchanged.
 */
package com.mibetro.calverel.utils;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ResolutionFormatter {

    public static final String FPS_TAG = "FPS";
    public static final String SEPARATOR_X = "x";
    public static final String HDR_TAG = "HDR";

    /**
     * With both flags set, "1920x1080P30HDR" becomes "1920 x 1080 30 FPS HDR (16:9)".
     */
    public static String formatResolution(String value, boolean appendFps, boolean appendAspectRatio) {
        // Accepts optional non-digits, then digits x digits, then word characters only;
        // "1920x1080P30" gives width 1920 and height 1080. A trailing space or symbol makes the
        // match fail, and the input is returned as is.
        Pattern pattern = Pattern.compile("^\\D*(\\d+)x(\\d+)\\w*$");
        Matcher matcher = pattern.matcher(value);
        if (matcher.matches()) {
            StringBuilder builder = new StringBuilder();
            String width = matcher.group(1);
            String height = matcher.group(2);
            builder.append(width)
                    .append(" ")
                    .append(SEPARATOR_X)
                    .append(" ")
                    .append(height);
            if (appendFps) {
                appendFps(builder, value);
            }
            // The HDR tag is matched anywhere in the raw value and is case-sensitive.
            if (value.contains(HDR_TAG)) {
                builder.append(" ");
                builder.append(HDR_TAG);
            }
            if (appendAspectRatio) {
                double w = Double.parseDouble(width);
                double h = Double.parseDouble(height);
                appendAspectRatio(w, h, builder);
            }
            return builder.toString();
        }
        return value;
    }

    private static void appendFps(StringBuilder builder, String value) {
        // Needs a capital P right after the height, followed by digits: "1920x1080P30" yields " 30
        // FPS", and a value without it adds nothing.
        Pattern pattern = Pattern.compile("^\\D*(\\d+)x(\\d+)P(\\d+)\\D*$");
        Matcher matcher = pattern.matcher(value);
        if (matcher.matches()) {
            String fps = matcher.group(3);
            builder.append(" ").append(fps).append(" ").append(FPS_TAG);
        }
    }

    private static void appendAspectRatio(double w, double h, StringBuilder builder) {
        // Truncates the ratio to one decimal: 1920/1080 = 1.777 gives 1.7 (16:9), and 640/480 =
        // 1.333 gives 1.3 (4:3). Other ratios, and a height of 0, add no label.
        double aspectRatio = Math.floor(w / h * 10D) / 10D;
        String aspectRatioStr = "";
        if (aspectRatio == 1.3d) {
            aspectRatioStr = "4:3";
        }
        if (aspectRatio == 1.7d) {
            aspectRatioStr = "16:9";
        }
        if (!TextUtils.isEmpty(aspectRatioStr)) {
            builder.append(" ").append("(").append(aspectRatioStr).append(")");
        }
    }
}
