package functions;

/**
 * A task that may throw. It is an Rx Action, so it can be handed to Rx operators directly.
 */
public interface ThrowingRunnable extends io.reactivex.functions.Action {

    @Override
    void run() throws Exception;
}
