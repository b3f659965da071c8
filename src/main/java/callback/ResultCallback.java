package callback;

/**
 * Result of an asynchronous request: onResponse with the value, or a failure with a code and a
 * message. Failures may be reported through either onFailure or onError; an implementation
 * overrides whichever it likes and receives both.
 */
public interface ResultCallback<T> {

    void onResponse(T result);

    default void onFailure(int code, String message) {
        FailureRelay.relay(this, code, message, true);
    }

    default void onError(int code, String message) {
        FailureRelay.relay(this, code, message, false);
    }

    /** Forwards a failure from one default method to the other, once per call. */
    final class FailureRelay {
        private static final ThreadLocal<Boolean> RELAYING = new ThreadLocal<>();

        private FailureRelay() {
        }

        static void relay(ResultCallback<?> callback, int code, String message, boolean toError) {
            if (Boolean.TRUE.equals(RELAYING.get())) {
                return;
            }
            RELAYING.set(Boolean.TRUE);
            try {
                if (toError) {
                    callback.onError(code, message);
                } else {
                    callback.onFailure(code, message);
                }
            } finally {
                RELAYING.remove();
            }
        }
    }
}
