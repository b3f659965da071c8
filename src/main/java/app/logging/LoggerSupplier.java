package app.logging;

/**
 * Implementations return a tag logger together with the tag as a string.
 */
public interface LoggerSupplier {
    org.slf4j.b_2 getTagLogger();
    String getTag();
}
