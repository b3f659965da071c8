package callback;

/**
 * Progress of one share to a social app.
 */
public interface ShareCallback {

    default void onStart() {
    }

    void onSuccess();

    default void onCancel() {
    }

    void onError();
}
