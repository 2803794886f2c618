/*
 * Callbacks NetworkStateReceiver calls, one per coarse Wi-Fi connection state.
 */
package it.welvatra.stsmartcontrol.wifi;

public interface NetworkStateReceiverListener {

    void onConnected();

    void onConnecting();

    void onDisconnected();

    void onDisconnecting();

    void onSuspended();

    void onUnknown();
}
