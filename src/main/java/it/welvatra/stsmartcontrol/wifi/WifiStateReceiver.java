/*
 * Filters broadcasts down to Wi-Fi adapter state changes and forwards each one as a single call on
 * the listener given at construction; no state is kept between broadcasts.
 */
package it.welvatra.stsmartcontrol.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.util.Log;

/**
 * Maps Wi-Fi WIFI_STATE_CHANGED broadcasts to one listener call per adapter state.
 */
public class WifiStateReceiver extends BroadcastReceiver {

    private static final String TAG = "WifiStateReceiver";

    private WifiStateReceiverListener mStateListener;

    public WifiStateReceiver(WifiStateReceiverListener stateListener) {
        mStateListener = stateListener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.v(TAG, "WifiStateReceiver onReceive");
        String action = intent.getAction();

        // A null action, any other action or a null listener ends handling before the extra is
        // read, so a receiver built with null does nothing.
        if (action == null || !action.equals(WifiManager.WIFI_STATE_CHANGED_ACTION) || mStateListener == null)
            return;

        // An intent without the extra falls back to WIFI_STATE_UNKNOWN and lands in the default
        // branch, which also takes any value outside the four known states.
        switch (intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN)) {
            case WifiManager.WIFI_STATE_DISABLED: {
                mStateListener.onWifiStateDisabled();
                break;
            }
            case WifiManager.WIFI_STATE_DISABLING: {
                mStateListener.onWifiStateDisabling();
                break;
            }
            case WifiManager.WIFI_STATE_ENABLED: {
                mStateListener.onWifiStateEnabled();
                break;
            }
            case WifiManager.WIFI_STATE_ENABLING: {
                mStateListener.onWifiStateEnabling();
                break;
            }
            default: {
                mStateListener.onWifiStateUnknown();
                break;
            }
        }
    }
}
