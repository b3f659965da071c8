package app.logging;

import org.slf4j.Logger;
import org.slf4j.Marker;

public interface LocationLogger extends Logger {
    /**
     * Logging Level trace.
     */
    int LEVEL_TRACE = 0;

    /**
     * Logging Level debug.
     */
    int LEVEL_DEBUG = 10;

    /**
     * Logging Level info.
     */
    int LEVEL_INFO = 20;

    /**
     * Logging Level warning.
     */
    int LEVEL_WARN = 30;

    /**
     * Logging Level error.
     */
    int LEVEL_ERROR = 40;

    /**
     * The level is passed as an slf4j Marker, not as one of the int constants above.
     */
    void logAt(Marker level, String format, int style, String message,
               Object[] args, Throwable throwable);
}
