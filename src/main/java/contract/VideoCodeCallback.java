package contract;

/**
 * Video encoder setting.
 */
public interface VideoCodeCallback {

    void saveVideoCode(String value);

    /** Drops references to the page. */
    void clear();
}
