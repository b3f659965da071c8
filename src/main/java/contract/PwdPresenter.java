package contract;

/**
 * Changes the dash cam's Wi-Fi password from the change-password page.
 */
public interface PwdPresenter {

    /** True when the current password is already known, so load() is not needed. */
    boolean isAvailable();

    /** Fetches the current password; nothing to do for devices that hand it over with the menu. */
    default void load() {
    }

    void submitPassword(String password);
}
