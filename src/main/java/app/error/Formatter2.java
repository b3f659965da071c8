package app.error;

/**
 * Formats a value as a string.
 *
 * @param <T> the type of the value to format
 */
public interface Formatter2<T> {
    /**
     * This is the single abstract method, so a lambda can implement the interface.
     */
    public String format(T t);
}
