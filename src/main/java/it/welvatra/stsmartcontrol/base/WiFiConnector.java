/*
 * Connects the device to a Wi-Fi network given by SSID and password and reports the outcome
 * through a callback. connect stores the callback, starts a 6-second timer and asks the permission
 * manager for permissions. Once they are granted it turns Wi-Fi on, listens to network events,
 * finds or creates a configuration for the SSID (a new one gets a random static IP) and enables
 * that network. A connected event on the target SSID reports true, while another SSID, a final
 * failure or the timer reports false. The first report clears the callback, cancels the timer and
 * stops the listener, so later events are dropped.
 */
package it.welvatra.stsmartcontrol.base;

import android.net.Network;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.util.Log;

import it.welvatra.stsmartcontrol.common_interfaces.IActionOne;
import it.welvatra.stsmartcontrol.common_interfaces.IActionZero;
import it.welvatra.stsmartcontrol.common_interfaces.IPermissionManager;
import it.welvatra.stsmartcontrol.common_interfaces.IWiFiConnector;
import it.welvatra.stsmartcontrol.core.GlobalConstants;
import it.welvatra.stsmartcontrol.core.Result;
import it.welvatra.stsmartcontrol.core.Service;
import it.welvatra.stsmartcontrol.core.Utility;
import it.welvatra.stsmartcontrol.wifi.NetworkReceiverManager;
import it.welvatra.stsmartcontrol.wifi.StaticIPManager;

import java.util.List;

public class WiFiConnector implements IWiFiConnector {

    private IPermissionManager _permissionManager;
    private WifiManager _wifiManager;
    private NetworkReceiverManager _networkReceiverManager;
    /**
     * Pending callback of the current connect; null means no attempt is waiting, and every report
     * path checks it so a result is delivered at most once.
     */
    private IActionOne<Boolean> _connectionResult;
    private final int CONNECTION_TIMER_MS = 6000;

    /**
     * Network id to enable for the pending attempt, taken from an existing configuration or one
     * just added; it stays -1 until set, and retries reuse it.
     */
    private int _queueNetId = -1;
    private final Handler _connectionTimerHandler = new Handler();

    public WiFiConnector(IPermissionManager permissionManager, WifiManager wifiManager, NetworkReceiverManager networkReceiverManager) {
        _wifiManager = wifiManager;
        _permissionManager = permissionManager;
        _networkReceiverManager = networkReceiverManager;
    }

    @Override
    public void connect(String ssid, String password, IActionOne<Boolean> done) throws Exception {

        // Already on the requested SSID: success is reported at once, with no timer, permission
        // check or listener.
        if(isAlreadyConnected(ssid))
        {
            done.action(true);
            return;
        }

        // The timer starts before the permission request, so time the user spends in permission
        // dialogs counts against the 6000 ms.
        startConnectionTimeout();
        _connectionResult = done;

        try
        {
            // Check permissions, ask it to user if needed
            _permissionManager.checkAndAskForPermissions((granted, message) -> {

                // A grant that comes after the timeout reported failure connects nothing.
                if (granted && _connectionResult != null)
                {
                    // Enable wifi
                    enableWiFi();

                    startListeningForNetworkStateChangeEvents(ssid);

                    setWiFiQueueNetIdToConnect(ssid, password, () -> {
                        _wifiManager.enableNetwork(_queueNetId, true);
                    });
                }
            });
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // A throw from the permission manager reports failure and tears down the timer and
            // listener at once.
            returnConnectionResultOnceAndStopLiseningForNetworkChangeEvents(false);
        }

    }

    @Override
    public void disconnect() {
        _wifiManager.disconnect();
    }

    private void startConnectionTimeout() {

        _connectionTimerHandler.postDelayed(() -> {
            try
            {
                Log.v("WIFI-TIMER", "WIFI-TIMER FIRED");
                returnConnectionResultOnceAndStopLiseningForNetworkChangeEvents(false);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }, CONNECTION_TIMER_MS);
    }
    private void stopConnectionTimeout() {
        _connectionTimerHandler.removeCallbacksAndMessages(null);
    }

    private void enableWiFi() {
        if (!_wifiManager.isWifiEnabled()) {
            _wifiManager.setWifiEnabled(true);
        }
    }

    private boolean isAlreadyConnected(String ssid) {

        // WifiInfo reports the SSID in double quotes, so the bare SSID is quoted before comparing
        // (MyNet must equal "MyNet"); a netId of -1 means no current network.
        int netId = getCurrentConnectedNetId();

        // Check ssid
        return ("\"" + ssid + "\"").equals(getCurrentConnectedSSID()) && netId != -1;
    }

    private String getCurrentConnectedSSID() {
        WifiInfo wifiInfo = _wifiManager.getConnectionInfo();
        return wifiInfo.getSSID();
    }

    private int getCurrentConnectedNetId() {
        WifiInfo wifiInfo = _wifiManager.getConnectionInfo();
        return wifiInfo.getNetworkId();
    }

    private void setWiFiQueueNetIdToConnect(String ssid, String password, IActionZero done) {
        WifiConfiguration prev = getAlreadyConfiguredWifiConfigurationIfExists(ssid);

        if (prev == null) {

            WifiConfiguration wifiConfiguration = createWifiConfiguration(ssid, password);

            String ip = Utility.getRandomIPAddress();
            // A new configuration gets a random address from Utility with the fixed gateway, one
            // DNS server and a /24 prefix; the returned value becomes the id to enable.
            _queueNetId = StaticIPManager.setStaticIPAddress(_wifiManager, wifiConfiguration, ip, GlobalConstants.GATEWAY, new String[] { GlobalConstants.DNS_1 }, 24, true);

        } else {
            // A saved configuration is reused as it is, so its stored password and IP settings
            // apply, not the ones passed in.
            _queueNetId = prev.networkId;
        }

        try {
            done.action();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private WifiConfiguration getAlreadyConfiguredWifiConfigurationIfExists(String ssid) {
        String req = "\"" + ssid + "\"";
        List<WifiConfiguration> wifiList = _wifiManager.getConfiguredNetworks();
        if (wifiList != null) {
            for (WifiConfiguration wConfig : wifiList) {
                // Configured SSIDs are stored quoted, so the quoted form is compared; a null list
                // or no match returns null, which leads to a new configuration.
                if (wConfig.SSID.equals(req))
                    return wConfig;
            }
        }
        return null;
    }

    private WifiConfiguration createWifiConfiguration(String ssid, String password) {
        WifiConfiguration conf = new WifiConfiguration();

        //quoted
        ssid = '"' + ssid + '"';
        // Both values are wrapped in double quotes, the WifiConfiguration form for an SSID and a
        // passphrase; e.g. secret becomes "secret".
        password = '"' + password + '"';

        conf.SSID = ssid;
        conf.preSharedKey = password;
        return conf;
    }

    private void stopListeningForNetworkChangeEvents() {
        _networkReceiverManager.stopManager();
        _connectionResult = null;
        _networkReceiverManager.setNetworkListener(null);
    }

    private boolean isStillConnectedToOldNetwork(int previousNetId) {
        int netId = getCurrentConnectedNetId();
        return netId == previousNetId;
    }

    private void startListeningForNetworkStateChangeEvents(String ssid) {

        _networkReceiverManager.connectAndStartManager(NetworkReceiverManager.DEFAULT_CONNECTION_TIMEOUT_TIMER);

        Result<Integer> netId = new Result<Integer>();
        // The net id at the start of listening is remembered, so a first connected event that
        // still reports that same network is skipped.
        netId.data = getCurrentConnectedNetId();

        _networkReceiverManager.setNetworkListener(new NetworkReceiverManager.OnNetworkListener() {
            @Override
            public void networkConnected(int elapsedTime, int timeout) {
                Log.v("WiFiConnector", "networkConnected - id: " + getCurrentConnectedNetId() + " - ssid: " + getCurrentConnectedSSID());

                // Ignore the event if still on the previously connected network
                if (isStillConnectedToOldNetwork(netId.data)) {
                    // After one skip the stored id becomes -1, so a second event on the old
                    // network is no longer ignored and reports false as a different SSID.
                    netId.data = -1;
                    return;
                }

                try {
                    if (getCurrentConnectedSSID().equals("\"" + ssid + "\"")) {
                        returnConnectionResultOnceAndStopLiseningForNetworkChangeEvents(true);
                    } else {
                        returnConnectionResultOnceAndStopLiseningForNetworkChangeEvents(false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void networkAvailable(Network network) {
                // Each available network is handed to the Service so that its HTTP client is
                // updated for that network.
                Service.getInstance().updateNetworkHttpClient(network);
            }

            @Override
            public void networkConnectionFailed(boolean shouldRetry, int attemptNumber) {
                // While retries remain the queued network is enabled again; only the final failure
                // reports false.
                if (shouldRetry) {
                    _wifiManager.enableNetwork(_queueNetId, true);
                    Log.v("NETWORK-CONN-TIMEOUT", "networkConnectionFailed: " + shouldRetry + " - attemptNumber: " + attemptNumber + " - netId: " + _queueNetId);
                }
                else
                {
                    Log.v("WiFiConnector", "networkConnectionFailed");
                    try {
                        returnConnectionResultOnceAndStopLiseningForNetworkChangeEvents(false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }


    private void returnConnectionResultOnceAndStopLiseningForNetworkChangeEvents(boolean connected) throws Exception {
        if (_connectionResult != null) {
            _connectionResult.action(connected);
            _connectionResult = null;
        }

        // The timer and listener are stopped even when no callback was pending, e.g. when a late
        // event follows the timeout.
        stopConnectionTimeout();
        stopListeningForNetworkChangeEvents();
    }

}
