/*
 * Pairs an SLF4J logger factory with a tag string.
 */
package app.logging;

public interface LoggerSupplier {
    org.slf4j.ILoggerFactory getTagLogger();
    String getTag();
}
