package app.log;

import com.elvishew.xlog.formatter.Formatter;

/**
 * Formatter over stack-frame arrays; StackTraceFormatter returns null for empty ones.
 */
public interface StackTraceFormatterBase extends Formatter<StackTraceElement[]> {

}
