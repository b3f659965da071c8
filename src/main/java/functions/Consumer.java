package functions;

/**
 * Receives one value. It is an Rx Consumer, so it can be handed to subscribe directly.
 */
public interface Consumer<T> extends io.reactivex.functions.Consumer<T> {

    @Override
    void accept(T value) throws Exception;
}
