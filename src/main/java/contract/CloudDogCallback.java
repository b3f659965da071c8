package contract;

/**
 * Cloud electronic-dog agreement setting.
 */
public interface CloudDogCallback {

    void saveCloudDogAgreement(String value);
}
