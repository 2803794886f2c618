/*
 * Receives Wi-Fi scan outcomes; NetworksReceiver calls the list form of onNetworkFound with every
 * scan result set it reads.
 */
package it.welvatra.stsmartcontrol.wifi;

import android.net.wifi.ScanResult;

import java.util.List;

/**
 * Listener for communicating networks detection events.
 */

public interface NetworksReceiverListener {

    void onNetworkFound(ScanResult networkFound);

    void onNetworkFound(List<ScanResult> networksFound);

    void onNetworkNotFound();

    void onWifiStrengthUpdated();
}
