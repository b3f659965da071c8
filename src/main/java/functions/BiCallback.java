package functions;

/**
 * Another name for the two-value ResultCallback.
 */
public interface BiCallback<A, B> extends ResultCallback<A, B> {
}
