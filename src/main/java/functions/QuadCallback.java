package functions;

/**
 * Callback carrying four values.
 */
public interface QuadCallback<A, B, C, D> {

    void onResult(A first, B second, C third, D fourth) throws Exception;
}
