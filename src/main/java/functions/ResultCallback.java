package functions;

/**
 * Two-value callback, typically (success, message) or (activity, state).
 */
public interface ResultCallback<A, B> {

    void onResult(A first, B second) throws Exception;
}
