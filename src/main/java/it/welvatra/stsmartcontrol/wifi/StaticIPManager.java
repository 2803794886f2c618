/*
 * Parses the address, gateway and DNS strings into a StaticIpConfiguration and switches the Wi-Fi
 * configuration to static assignment with it. It then hands the configuration to WifiManager as a
 * new or an updated network.
 */
package it.welvatra.stsmartcontrol.wifi;

import android.net.IpConfiguration;
import android.net.LinkAddress;
import android.net.StaticIpConfiguration;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Gives a Wi-Fi configuration a static address, gateway and DNS servers, then saves it.
 */
public class StaticIPManager {

    private static final String TAG = StaticIPManager.class.getSimpleName();

    /**
     * Adds the configuration (isNew) or updates it, and returns its network id; -1 on failure.
     */
    public static int setStaticIPAddress(WifiManager wifiManager, WifiConfiguration wifiConfiguration, String ip,
                                         String gateway, String[] dns, int prefixLength, boolean isNew) {
        try {
            StaticIpConfiguration staticIpConfiguration = new StaticIpConfiguration();
            staticIpConfiguration.ipAddress = new LinkAddress(InetAddress.getByName(ip), prefixLength);
            staticIpConfiguration.gateway = InetAddress.getByName(gateway);
            // dns must not be null; an empty array sets no DNS server.
            for (String server : dns) {
                staticIpConfiguration.dnsServers.add(InetAddress.getByName(server));
            }

            // The configuration is changed only after every string has parsed, so a bad gateway or
            // DNS entry returns -1 and leaves wifiConfiguration as it was.
            wifiConfiguration.setIpAssignment(IpConfiguration.IpAssignment.STATIC);
            wifiConfiguration.setStaticIpConfiguration(staticIpConfiguration);
        } catch (UnknownHostException | IllegalArgumentException e) {
            Log.e(TAG, "Invalid static address: " + e.getLocalizedMessage());
            return -1;
        }

        return isNew ? wifiManager.addNetwork(wifiConfiguration) : wifiManager.updateNetwork(wifiConfiguration);
    }
}
