package callback;

/**
 * Receiver of one HTTP request's outcome. getTag names the request so it can be cancelled;
 * by default it is the page name. Failures may be reported through either onError or onFailure,
 * and an implementation receives both whichever it overrides.
 */
public interface ApiCallback<T> {

    void onResponse(T response);

    default void onError(int code, String message) {
        Relay.relay(this, code, message, false);
    }

    default void onFailure(int code, String message) {
        Relay.relay(this, code, message, true);
    }

    default String getTag() {
        return getPageName();
    }

    default String getPageName() {
        return null;
    }

    /** Silent requests show no error toast. */
    default void setSilent(boolean silent) {
    }

    /** Whether the response was served from the cache. */
    default void setCached(boolean cached) {
    }

    default void setFromNetwork(boolean fromNetwork) {
        setCached(!fromNetwork);
    }

    /** Forwards a failure from one default method to the other, once per call. */
    final class Relay {
        private static final ThreadLocal<Boolean> RELAYING = new ThreadLocal<>();

        private Relay() {
        }

        static void relay(ApiCallback<?> callback, int code, String message, boolean toError) {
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
