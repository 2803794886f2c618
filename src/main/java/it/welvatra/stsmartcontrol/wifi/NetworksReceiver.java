package it.welvatra.stsmartcontrol.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.support.annotation.NonNull;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A BroadcastReceiver implementation that listen for available networks using the WifiManager getScanResults() method
 */

public class NetworksReceiver extends BroadcastReceiver {

    private static final String TAG = NetworksReceiver.class.getSimpleName();

    // the maximum number of scan attempts for the receiver
    private static final int SCAN_MAX_ATTEMPTS = 0;

    private WifiManager mWifiManager;
    private NetworksReceiverListener mListener;
    private Realm mRealm;

    private List<ScanResult> mPreviousScanResults;
    private List<UnreachableNetwork> mUnreachableNetworks;


    public NetworksReceiver(@NonNull WifiManager wifiManager, NetworksReceiverListener listener, Realm realm) {
        super();

        this.mWifiManager = wifiManager;
        this.mListener = listener;
        this.mRealm = realm;

        this.mPreviousScanResults = new ArrayList<>();
        this.mUnreachableNetworks = new ArrayList<>();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Every broadcast reports the full list from the last scan, whatever the action.
        List<ScanResult> scanResults = mWifiManager.getScanResults();

        mListener.onNetworkFound(scanResults);
    }


    /**
     * Returns the entries of currentResult whose SSID has no match in previousResults. For
     * example, current [A, B] and previous [B] give [A]. An empty previous list returns all of
     * current.
     */
    private List<ScanResult> getUnavailableNetworks(List<ScanResult> currentResult, List<ScanResult> previousResults) {
        List<ScanResult> unavailableNetworks = new ArrayList<>();

        // find unreachable networks
        for (ScanResult scanResult : currentResult) {
            boolean isFound = false;
            for (ScanResult previousScanResult : previousResults) {
                // Compared by SSID only, so several access points sharing an SSID are each added.
                if (scanResult.SSID.equals(previousScanResult.SSID)) {
                    isFound = true;
                    break;
                }
            }
            if (!isFound) unavailableNetworks.add(scanResult);
        }
        return unavailableNetworks;
    }

    /**
     * Prunes stored SSIDs that are now reachable, then adds one attempt to the rest, then stores
     * any scanned SSID not yet present with attempts 1. For example, stored {A:1}, reachable []
     * and scanned [A, B] give {A:2, B:1}.
     */
    private void updateUnreachableNetworks(List<ScanResult> currentScanResults, List<ScanResult> reachableNetworks) throws Exception {
        // remove from unreachable list all networks that aren't unavailable anymore
        Iterator<UnreachableNetwork> iterator = mUnreachableNetworks.iterator();
        while (iterator.hasNext()) {
            UnreachableNetwork stored = iterator.next();
            for (ScanResult reachableResult : reachableNetworks) {
                if (stored.ssid.equals(reachableResult.SSID)) {
                    // Removing through the iterator avoids ConcurrentModificationException while
                    // pruning.
                    iterator.remove();
                }
            }
        }

        // increase number of attempts to reach a tested network that is unreachable
        for (UnreachableNetwork unreachable : mUnreachableNetworks) {
            unreachable.increaseAttempts();
        }

        // update list of unreachable networks
        for (ScanResult scannedNetwork : currentScanResults) {
            boolean isUnreachable = false;

            // search in unreachable networks if it is the case to add the current analyzed network to unreachable list
            for (UnreachableNetwork network : mUnreachableNetworks) {
                if (scannedNetwork.SSID.equals(network.ssid)) {
                    isUnreachable = true;
                    break;
                }
            }

            // adding network to unreachable
            if (!isUnreachable) {
                mUnreachableNetworks.add(new UnreachableNetwork(scannedNetwork.SSID));
            }
        }
    }

    /**
     * Attempt counter for one SSID. It starts at 1 when the SSID is first recorded.
     */
    private class UnreachableNetwork {
        private String ssid;
        private int attempts;

        public UnreachableNetwork(String ssid) {
            this.ssid = ssid;
            this.attempts = 1;
        }

        public void increaseAttempts() {
            attempts++;
        }
    }
}
