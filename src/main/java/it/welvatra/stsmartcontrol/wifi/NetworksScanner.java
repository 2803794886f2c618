/*
 * Runs Wi-Fi scans in a loop on a Handler: each run starts a scan when allowed and reposts itself
 * five seconds later. setCanSchedule turns only the scans on or off, so the reposting continues
 * while the handler exists.
 */
package it.welvatra.stsmartcontrol.wifi;

import android.net.wifi.WifiManager;
import android.os.Handler;
import android.util.Log;

/**
 * "Simple" class in order to schedule and start periodic network scans.
 */
public class NetworksScanner implements Runnable {

    private static final String TAG = NetworksScanner.class.getSimpleName();

    /**
     * Milliseconds between runs, the unit postDelayed expects.
     */
    private static final long SCAN_INTERVAL = 5 * 1000;

    private Handler mHandler;
    private boolean canSchedule;

    private WifiManager mWifiManager;

    public NetworksScanner(Handler handler, WifiManager wifiManager) {
        this.mHandler = handler;
        this.mWifiManager = wifiManager;
        this.canSchedule = true;
    }

    @Override
    public void run() {
        if (mWifiManager != null && canSchedule) mWifiManager.startScan();
        Log.d(TAG, "Can schedule next networks scan: " + canSchedule);
        if (mHandler != null) mHandler.postDelayed(this, SCAN_INTERVAL);
    }

    public void setCanSchedule(boolean canSchedule) {
        this.canSchedule = canSchedule;
    }
}
