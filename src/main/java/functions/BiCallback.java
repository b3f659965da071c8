package functions;

/**
 * Two-value callback; accept is another name for onResult.
 */
public interface BiCallback<A, B> extends ResultCallback<A, B> {

    default void accept(A first, B second) throws Exception {
        onResult(first, second);
    }
}
