package functions;

/**
 * Maps one value to another. It is an Rx Function, so it can be handed to map/flatMap directly.
 */
public interface Function<T, R> extends io.reactivex.functions.Function<T, R> {

    @Override
    R apply(T value) throws Exception;
}
