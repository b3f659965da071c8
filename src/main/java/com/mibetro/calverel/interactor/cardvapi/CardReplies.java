package com.mibetro.calverel.interactor.cardvapi;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reading the plain-text replies of the older command set: a "0\nOK\n" status, then key=value
 * lines.
 */
final class CardReplies {

    static final String OK = "0\nOK\n";

    private CardReplies() {
    }

    static boolean isOk(String reply) {
        return reply != null && reply.startsWith(OK);
    }

    /** The key=value lines of an OK reply, in order; empty for any other reply. */
    static Map<String, String> values(String reply) {
        Map<String, String> values = new LinkedHashMap<>();
        if (!isOk(reply)) {
            return values;
        }
        for (String line : reply.substring(OK.length()).split("\r?\n")) {
            int eq = line.indexOf('=');
            if (eq > 0) {
                values.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
            }
        }
        return values;
    }
}
