/*
 * Callback interface that receives an address and a PIN string through onPair.
 */
package app.listener;

public interface PairCallback {

    void onPair(String address, String pin);

}
