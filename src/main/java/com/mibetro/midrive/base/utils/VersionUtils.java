package com.mibetro.midrive.base.utils;

import android.text.TextUtils;

/**
 * Dotted version comparison ("1.2.10" > "1.2.9"). Each dot-separated part is compared by the
 * number it holds; non-digit characters are ignored ("V1.0.2", "3.6.6+190" -> 3.6.6), missing
 * parts count as 0. Most helpers take (current, other) and ask whether other is newer.
 */
public class VersionUtils {

    /**
     * Returns a negative number, zero or a positive number as v1 is older than, equal to or newer
     * than v2. An empty or null version is older than any other.
     */
    public static int compare(String v1, String v2) {
        boolean empty1 = TextUtils.isEmpty(v1);
        boolean empty2 = TextUtils.isEmpty(v2);
        if (empty1 || empty2) {
            return empty1 == empty2 ? 0 : (empty1 ? -1 : 1);
        }
        String[] parts1 = strip(v1).split("\\.");
        String[] parts2 = strip(v2).split("\\.");
        int length = Math.max(parts1.length, parts2.length);
        for (int i = 0; i < length; i++) {
            long n1 = i < parts1.length ? number(parts1[i]) : 0;
            long n2 = i < parts2.length ? number(parts2[i]) : 0;
            if (n1 != n2) {
                return n1 < n2 ? -1 : 1;
            }
        }
        return 0;
    }

    /** Drops a build suffix after '+', e.g. "3.6.6+190" gives "3.6.6". */
    private static String strip(String version) {
        int plus = version.indexOf('+');
        return (plus >= 0 ? version.substring(0, plus) : version).trim();
    }

    private static long number(String part) {
        long value = 0;
        boolean any = false;
        for (int i = 0; i < part.length(); i++) {
            char c = part.charAt(i);
            if (c >= '0' && c <= '9') {
                value = value * 10 + (c - '0');
                any = true;
                if (value > Integer.MAX_VALUE) {
                    break;
                }
            } else if (any) {
                break;
            }
        }
        return value;
    }

    private static boolean bothPresent(String v1, String v2) {
        return !TextUtils.isEmpty(v1) && !TextUtils.isEmpty(v2);
    }

    /** True when target is newer than current. */
    public static boolean isNewer(String current, String target) {
        return bothPresent(current, target) && compare(target, current) > 0;
    }

    public static boolean hasNewerVersion(String current, String target) {
        return isNewer(current, target);
    }

    public static boolean isNewerVersion(String current, String target) {
        return isNewer(current, target);
    }

    public static boolean needUpgrade(String current, String target) {
        return isNewer(current, target);
    }

    public static boolean needsUpgrade(String current, String target) {
        return isNewer(current, target);
    }

    public static boolean isUpgradable(String current, String target) {
        return isNewer(current, target);
    }

    public static boolean isUpgradeAvailable(String current, String target) {
        return isNewer(current, target);
    }

    /** True when current is older than target. */
    public static boolean isVersionOlder(String current, String target) {
        return isNewer(current, target);
    }

    /** True when current is below the minimum version. */
    public static boolean isVersionBelow(String current, String minVersion) {
        return bothPresent(current, minVersion) && compare(current, minVersion) < 0;
    }

    /** True when version is at least minVersion. */
    public static boolean isVersionAtLeast(String version, String minVersion) {
        return bothPresent(version, minVersion) && compare(version, minVersion) >= 0;
    }

    /** True when version is at least minVersion; note the minimum comes first. */
    public static boolean isAtLeast(String minVersion, String version) {
        return isVersionAtLeast(version, minVersion);
    }

    /** True when version reaches minVersion; the minimum comes first. */
    public static boolean checkVersion(String minVersion, String version) {
        return isVersionAtLeast(version, minVersion);
    }

    public static boolean isVersionEqual(String v1, String v2) {
        return bothPresent(v1, v2) && compare(v1, v2) == 0;
    }

    /**
     * True when target is newer than current: its callers (the power station's
     * upgrade pages) offer the push then, and "up to date" otherwise.
     */
    public static boolean isTargetNewer(String current, String target) {
        return isNewer(current, target);
    }

    public static boolean isVersionChanged(String previous, String current) {
        return !TextUtils.equals(previous, current);
    }
}
