package functions;

/**
 * Two-value callback, typically (success, message) or (activity, state). accept is another
 * name for onResult that some callers use.
 */
public interface ResultCallback<A, B> {

    void onResult(A first, B second) throws Exception;

    default void accept(A first, B second) throws Exception {
        onResult(first, second);
    }
}
