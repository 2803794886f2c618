/*
 * Turns Wi-Fi network state broadcasts into calls on a NetworkStateReceiverListener, one method
 * per NetworkInfo.State value. Intents with another action or without a NetworkInfo extra are
 * dropped before any state is read.
 */
package it.welvatra.stsmartcontrol.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

public class NetworkStateReceiver extends BroadcastReceiver {

    private static final String TAG = "NetworkStateReceiver";

    /**
     * May be null; onReceive then reads the broadcast but calls nothing.
     */
    private NetworkStateReceiverListener mStateListener;

    public NetworkStateReceiver(NetworkStateReceiverListener stateListener) {
        mStateListener = stateListener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.v(TAG + "---", "NetworkStateReceiver onReceive");
        String action = intent.getAction();

        // Keeps intents with another action, or with none, from being read as Wi-Fi network state.
        if (action == null || !action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION))
            return;

        // Only the coarse State of the NetworkInfo is used here.
        NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
        if (info == null)
            return;

        NetworkInfo.State netState = info.getState();

        if (mStateListener != null) {
            // Each NetworkInfo.State constant has a case, so each handled broadcast reaches
            // exactly one listener method.
            switch (netState) {
                case CONNECTED: {
                    mStateListener.onConnected();
                    break;
                }
                case CONNECTING: {
                    mStateListener.onConnecting();
                    break;
                }
                case DISCONNECTED: {
                    mStateListener.onDisconnected();
                    break;
                }
                case DISCONNECTING: {
                    mStateListener.onDisconnecting();
                    break;
                }
                case SUSPENDED: {
                    mStateListener.onSuspended();
                    break;
                }
                case UNKNOWN: {
                    mStateListener.onUnknown();
                    break;
                }
            }
        }
    }
}
