/*
 * Pairs an SLF4J marker factory, returned by getLogger, with a name.
 */
package app.logging;

public interface LoggerHolder {
    org.slf4j.IMarkerFactory getLogger();
    String getName();
}
