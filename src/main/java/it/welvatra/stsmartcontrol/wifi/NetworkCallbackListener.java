/*
 * Receiver for the events CustomNetworkCallback forwards, one method per callback it overrides;
 * onAvailable arrives at most once per callback instance.
 */
package it.welvatra.stsmartcontrol.wifi;

import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;

public interface NetworkCallbackListener {

    void onLost(Network network);

    void onLosing(Network network, int maxMsToLive);

    void onLinkPropertiesChanged(Network network, LinkProperties linkProperties);

    void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities);

    void onUnavailable();

    void onAvailable(Network network);
}
