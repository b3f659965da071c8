package app.log;

import app.error.Formatter;

/**
 * Formatter over stack-frame arrays; StackTraceFormatter returns null for empty ones.
 */
public interface StackTraceFormatterBase extends Formatter<StackTraceElement[]> {

}
