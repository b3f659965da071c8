/*
 * Static null and argument checks that throw NullPointerException or IllegalArgumentException,
 * with or without a message; the class cannot be instantiated.
 */
package com.mibetro.midrive.download;

/**
 * Argument checks that throw at once with a readable message.
 */
public final class Preconditions {

    private Preconditions() {
    }

    /**
     * Returns the reference unchanged, so a check can sit inline in an assignment, as in the
     * HttpsUrlSource constructor.
     */
    public static <T> T checkNotNull(T reference) {
        if (reference == null) {
            throw new NullPointerException();
        }
        return reference;
    }

    public static <T> T checkNotNull(T reference, String errorMessage) {
        if (reference == null) {
            throw new NullPointerException(errorMessage);
        }
        return reference;
    }

    public static void checkArgument(boolean expression) {
        if (!expression) {
            throw new IllegalArgumentException();
        }
    }

    public static void checkArgument(boolean expression, String errorMessage) {
        if (!expression) {
            throw new IllegalArgumentException(errorMessage);
        }
    }
}
