/*
 * Contract that joins a network by SSID and password, reports a Boolean to a callback, and
 * disconnects.
 */
package it.welvatra.stsmartcontrol.common_interfaces;

public interface IWiFiConnector {

    void connect(String networkSsid, String networkPass,
                 IActionOne<Boolean> callback) throws Exception;

    void disconnect();
}
