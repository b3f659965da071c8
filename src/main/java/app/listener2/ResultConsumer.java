package app.listener2;

/**
 * Accepts a single value.
 *
 * @param <T> the type of the accepted value
 */
public interface ResultConsumer<T> {
    /**
     * This is the single abstract method, so a lambda can implement the interface.
     */
    void accept(T t);
}
