package contract;

/**
 * Outcome of one heartbeat packet.
 */
public interface HeartbeatCallback {

    void onSuccess();

    void onFailure();
}
