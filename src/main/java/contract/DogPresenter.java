package contract;

/**
 * Cloud electronic-dog settings.
 */
public interface DogPresenter {

    /** Brings the data-collection authorisation state to the page; value is the menu's current one. */
    void syncAuth(String value);

    void setAuth(String value);

    void setEdogOn(String value);

    void setRateLimit(String value);

    void setPhoto(String value);

    void setRoadCondition(String value);
}
