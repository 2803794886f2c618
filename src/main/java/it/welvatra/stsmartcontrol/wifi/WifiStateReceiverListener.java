package it.welvatra.stsmartcontrol.wifi;

/**
 * One method per Wi-Fi adapter state, called by WifiStateReceiver.
 */
public interface WifiStateReceiverListener {

    void onWifiStateDisabled();

    void onWifiStateDisabling();

    void onWifiStateEnabled();

    void onWifiStateEnabling();

    void onWifiStateUnknown();
}
