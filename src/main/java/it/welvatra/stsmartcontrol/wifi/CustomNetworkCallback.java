/*
 * Forwards every network callback it overrides to an optional NetworkCallbackListener, logging
 * each one first. On the first onAvailable it binds the whole process to that network, using
 * bindProcessToNetwork on API 23 and later or the static setProcessDefaultNetwork before that. It
 * then unregisters itself from the ConnectivityManager it was given and only after that notifies
 * the listener. The isOnAvailableCalled flag makes later onAvailable deliveries log and do nothing
 * else.
 */
package it.welvatra.stsmartcontrol.wifi;

import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.util.Log;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class CustomNetworkCallback extends ConnectivityManager.NetworkCallback {

    private static final String TAG = CustomNetworkCallback.class.getSimpleName();
    /**
     * Used only in onAvailable, both to bind the process and to unregister this callback.
     */
    private ConnectivityManager mConnectivityManager;
    /**
     * Starts false, is set once in onAvailable and never cleared, so one instance handles a single
     * network.
     */
    private boolean isOnAvailableCalled;
    /**
     * May be null; each forwarding method checks it before calling.
     */
    private NetworkCallbackListener mListener;

    public CustomNetworkCallback(@NonNull ConnectivityManager connectivityManager, NetworkCallbackListener listener) {
        mConnectivityManager = connectivityManager;
        mListener = listener;
    }

    @Override
    public void onLost(Network network) {
        super.onLost(network);
        Log.d(TAG, "onLost()");
        if (mListener != null) {
            mListener.onLost(network);
        }
    }

    @Override
    public void onLosing(Network network, int maxMsToLive) {
        super.onLosing(network, maxMsToLive);
        Log.d(TAG, "onLosing()");
        if (mListener != null) {
            mListener.onLosing(network, maxMsToLive);
        }
    }

    @Override
    public void onLinkPropertiesChanged(Network network, LinkProperties linkProperties) {
        super.onLinkPropertiesChanged(network, linkProperties);
        Log.d(TAG, "onLinkPropertiesChanged()");
        if (mListener != null) {
            mListener.onLinkPropertiesChanged(network, linkProperties);
        }
    }

    @Override
    public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
        super.onCapabilitiesChanged(network, networkCapabilities);
        Log.d(TAG, "onCapabilitiesChanged()");
        if (mListener != null) {
            mListener.onCapabilitiesChanged(network, networkCapabilities);
        }
    }

    @Override
    public void onUnavailable() {
        super.onUnavailable();
        Log.d(TAG, "onUnavailable()");
        if (mListener != null) {
            mListener.onUnavailable();
        }
    }

    @Override
    public void onAvailable(Network network) {
        super.onAvailable(network);
        Log.d(TAG, "onAvailable() - Network " + network.toString());

        // only the first onAvailable() call is handled
        if (!isOnAvailableCalled) {
            // Latched before any other step, so a repeated delivery skips binding, unregistering
            // and notifying.
            isOnAvailableCalled = true;

            // Both branches route this process's new sockets through the given network.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                mConnectivityManager.bindProcessToNetwork(network);
            } else {
                ConnectivityManager.setProcessDefaultNetwork(network);
            }

            // When network is received => unregister network callback!!!
            mConnectivityManager.unregisterNetworkCallback(this);

            // The listener is told only after the process is bound, so connections it opens here
            // already go over this network.
            if (mListener != null) {
                mListener.onAvailable(network);
            }
        }
    }
}
