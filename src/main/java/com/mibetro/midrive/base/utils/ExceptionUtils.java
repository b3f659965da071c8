/*
 * Renders a throwable's stack trace into a String by printing it to an in-memory writer.
 */
package com.mibetro.midrive.base.utils;

import java.io.PrintWriter;
import java.io.StringWriter;

public class ExceptionUtils {

    /** The full stack trace, causes included, as printed by printStackTrace. */
    public static String getStackTraceString(Throwable throwable) {
        if (throwable == null) {
            return "";
        }
        StringWriter writer = new StringWriter();
        PrintWriter printer = new PrintWriter(writer);
        throwable.printStackTrace(printer);
        // Flushing first makes sure the StringWriter holds all printed text.
        printer.flush();
        return writer.toString();
    }
}
