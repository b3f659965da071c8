/*
 * Callback interface with three scan notifications: start, stop and finished.
 */
package app.listener;

public interface ScanCallback2 {

    void onStart();

    void onStop();

    void onScanFinished();

}
