/*
 * Drives a Wi-Fi connection attempt and reports its outcome to an OnNetworkListener. connect
 * resets state and arms a main-thread timeout that reports failure; startManager requests a Wi-Fi
 * network from ConnectivityManager and registers this object for supplicant state broadcasts.
 * Success needs two signals, mRequestsForcedToWiFi set by the request's onAvailable (set at once
 * below Lollipop) and a COMPLETED supplicant state; checkWiFiState runs after each, so success
 * fires whichever arrives last. success and error both reset state and cancel the timeout, and
 * stopManager undoes the registrations and the process binding.
 */
package it.welvatra.stsmartcontrol.wifi;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import it.welvatra.stsmartcontrol.core.App;

import java.util.Timer;

public class NetworkReceiverManager extends BroadcastReceiver {

    private static final String TAG = NetworkReceiverManager.class.getSimpleName();

    /**
     * 25 seconds in milliseconds, the unit connect and Handler.postDelayed work in.
     */
    public static final int DEFAULT_CONNECTION_TIMEOUT_TIMER = 25 * 1000;

    Timer timeoutTimer;

    /**
     * True once Wi-Fi is usable for this attempt; resetManagerState clears it on Lollipop and
     * later only.
     */
    private boolean mRequestsForcedToWiFi = false;
    private OnNetworkListener mListener;
    /**
     * Latest supplicant state from a broadcast; null means none since the last connect or reset,
     * and checkWiFiState then does nothing.
     */
    private SupplicantState mWifiState = null;
    /**
     * Reported as attemptNumber on failure and set back to zero on every reset.
     */
    private int currentNumberOfConnectionRetry = 0;
    private Context mContext;
    private ConnectivityManager mConnectivityManager;
    private boolean isConnecting = false;
    /**
     * Network id read from WifiManager when the supplicant reports COMPLETED; -1 until then.
     */
    private int mCurrentNetId = -1;
    /**
     * Created once and reused for every requestNetwork call; it is the only callback stopManager
     * unregisters.
     */
    private ConnectivityManager.NetworkCallback mNetworkCallback;
    /**
     * Milliseconds; replaced by the value passed to connect and reported to networkConnected as
     * the timeout.
     */
    private int mConnectionTimeoutTimer = 15 * 1000;

    /**
     * Bound to the main looper, so the timeout runnable runs on the UI thread.
     */
    private Handler mTimeoutHandler;

    /**
     * Start of the current attempt in epoch milliseconds; connecting at 1000 and succeeding at
     * 4200 reports an elapsedTime of 3200.
     */
    private long mConnectionStartDate = 0;

    public interface OnNetworkListener {

        void networkConnected(int elapsedTime, int timeout);

        void networkAvailable(Network network);

        /**
         * The timeout path always passes shouldRetry as false.
         */
        void networkConnectionFailed(boolean shouldRetry, int attemptNumber);
    }

    public void setNetworkListener(OnNetworkListener listener) {
        mListener = listener;
    }

    public NetworkReceiverManager(Context context) {
        // The application context keeps this long-lived receiver from holding an Activity and is
        // the context used to register and unregister it.
        mContext = context.getApplicationContext();
        mConnectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);

        mTimeoutHandler = new Handler(Looper.getMainLooper());

        mConnectionStartDate = System.currentTimeMillis();
    }

    /**
     * Reset references for error and success detection,
     * then start the countdown for timeout detection.
     */
    public void connect(int timeoutTimer) {
        Log.v(TAG, "managePressedButton and resetManagerState");

        // Resetting also cancels any earlier timeout before the new one is posted.
        resetManagerState();
        startTimeoutTimer(timeoutTimer);

        mWifiState = null;
        // Lets error report networkConnectionFailed; it is never set back to false in this class.
        isConnecting = true;

        mConnectionStartDate = System.currentTimeMillis();
    }

    public void connectAndStartManager(int timeoutTimer) {
        // connect runs first because its reset clears mRequestsForcedToWiFi; running it after
        // startManager could erase an onAvailable that already arrived.
        connect(timeoutTimer);
        startManager();
    }

    public void startManager() {
        forceRequestsThroughWiFi();
        // Every supplicant state change reaches onReceive, which feeds it to checkWiFiState.
        mContext.registerReceiver(this, new IntentFilter(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION));
    }

    public void stopManager() {
        unregisterNetworkCallback();
        stopConnectivityManagerFromRoutingTrafficToWiFi();
        stopTimeoutTimer();

        // unregisterReceiver throws IllegalArgumentException when this receiver is not registered,
        // such as stopManager without startManager or a second call; the exception is only
        // printed.
        try {
            mContext.unregisterReceiver(this);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    public void pauseManager() {
        // Only drops the process network binding; the receiver, the network request and the
        // timeout stay active.
        stopConnectivityManagerFromRoutingTrafficToWiFi();
    }

    private void startTimeoutTimer(int timeoutTimer) {
        stopTimeoutTimer();
        mConnectionTimeoutTimer = timeoutTimer;

        // If neither success nor a reset cancels this runnable before the delay ends, error
        // reports the failure.
        mTimeoutHandler.postDelayed(() -> {
            Log.v(TAG, "calling scanning timeout because " + mConnectionTimeoutTimer + " seconds are elapsed");
            error();
        }, mConnectionTimeoutTimer);
    }

    private void stopTimeoutTimer() {
        // A null token removes every pending callback on this handler, which holds only the
        // timeout.
        mTimeoutHandler.removeCallbacksAndMessages(null);
    }

    private void stopConnectivityManagerFromRoutingTrafficToWiFi() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Passing null clears the binding, so new sockets go back to the system default
            // network.
            mConnectivityManager.bindProcessToNetwork(null);

        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ConnectivityManager.setProcessDefaultNetwork(null);
        }
    }


    private void unregisterNetworkCallback() {
        // The callback exists only after startManager ran on Lollipop or later; unregistering one
        // that is not registered throws IllegalArgumentException, which is caught.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && mNetworkCallback != null) {
            try {
                mConnectivityManager.unregisterNetworkCallback(mNetworkCallback);

            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    private void error() {
        if (isConnecting) {
            mListener.networkConnectionFailed(false, currentNumberOfConnectionRetry);
        }

        resetManagerState();
    }

    private void success() {

        Log.v("ConnectivityManager", "========> success");
        long connectionTime = System.currentTimeMillis() - mConnectionStartDate;

        if (mListener != null) {
            // The int cast holds for durations up to about 24.8 days, the Integer.MAX_VALUE limit
            // in milliseconds.
            mListener.networkConnected((int) connectionTime, mConnectionTimeoutTimer);
        }

        resetManagerState();
    }

    private void resetManagerState() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Below Lollipop the flag stays true, because forceRequestsThroughWiFi sets it only
            // when startManager runs.
            mRequestsForcedToWiFi = false;
        }

        stopTimeoutTimer();
        currentNumberOfConnectionRetry = 0;
        mWifiState = null;
    }

    private int getCurrentNetId() {
        int netId = -1;
        WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);

        // Returns -1 when the Wi-Fi service or its connection info is unavailable.
        if (wifiManager != null && wifiManager.getConnectionInfo() != null)
            netId = wifiManager.getConnectionInfo().getNetworkId();

        return netId;
    }

    private void checkWiFiState() {
        Log.v("ConnectivityManager", "mWifiState: " + mWifiState + " - " + mRequestsForcedToWiFi);

        // Null right after connect or a reset, or when a broadcast carried no state.
        if (mWifiState == null) {
            return;
        }

        switch (mWifiState) {
            case ASSOCIATED:
                Log.d(TAG, "ASSOCIATED");
                break;

            case ASSOCIATING:
                Log.d(TAG, "ASSOCIATING");
                break;

            case AUTHENTICATING:
                Log.d(TAG, "AUTHENTICATING");
                break;

            case COMPLETED:
                mCurrentNetId = getCurrentNetId();

                Log.v("ConnectivityManager", "COMPLETED");

                // COMPLETED alone is not enough; until onAvailable sets the flag, success waits
                // for the callback's own checkWiFiState call.
                if (mRequestsForcedToWiFi) {
                    success();
                }
                break;

            case DORMANT:
                Log.d(TAG, "DORMANT");
                break;

            case INACTIVE:
                Log.d(TAG, "INACTIVE");
                break;

            case INTERFACE_DISABLED:
                Log.d(TAG, "INTERFACE_DISABLED");
                break;

            case INVALID:
                Log.d(TAG, "INVALID");
                break;

            case SCANNING:
                Log.d(TAG, "SCANNING: ");
                break;

            case UNINITIALIZED:
                Log.d(TAG, "UNINITIALIZED");
                break;

            case FOUR_WAY_HANDSHAKE:
                Log.d(TAG, "FOUR_WAY_HANDSHAKE");
                break;

            case GROUP_HANDSHAKE:
                Log.d(TAG, "GROUP_WAY_HANDSHAKE");
                break;

            default:

                break;
        }
    }

    private void forceRequestsThroughWiFi() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (mNetworkCallback == null) {
                initNetworkCallback();
            }

            final NetworkRequest.Builder builder = new NetworkRequest.Builder();
            // Restricts the request to Wi-Fi transport, so the callback fires only for a Wi-Fi
            // network.
            builder.addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
            mConnectivityManager.requestNetwork(builder.build(), mNetworkCallback);

        } else {
            // With no network request before Lollipop, Wi-Fi counts as ready at once and success
            // waits only for COMPLETED.
            mRequestsForcedToWiFi = true;
        }
    }

    /**
     * Lint is silenced because this is only called from the Lollipop branch of
     * forceRequestsThroughWiFi.
     */
    @SuppressLint("NewApi")
    private void initNetworkCallback() {
        mNetworkCallback = new ConnectivityManager.NetworkCallback() {

            @Override
            public void onAvailable(Network network) {
                Log.v("ConnectivityManager", "requestNetwork onAvailable()");

                // Marks the request satisfied; checkWiFiState then reports success if the
                // supplicant already reached COMPLETED.
                mRequestsForcedToWiFi = true;

                if (mRequestsForcedToWiFi) {
                    // The listener gets the Network before success is reported, so it can use it
                    // for sockets.
                    if (mListener != null)
                        mListener.networkAvailable(network);

                    checkWiFiState();
                }
            }

            @Override
            public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
                Log.d("ConnectivityManager", "requestNetwork onCapabilitiesChanged()");
            }

            @Override
            public void onLinkPropertiesChanged(Network network, LinkProperties linkProperties) {
                Log.d("ConnectivityManager", "requestNetwork onLinkPropertiesChanged()");
            }

            @Override
            public void onLosing(Network network, int maxMsToLive) {
                Log.d("ConnectivityManager", "requestNetwork onLosing()");
            }

            @Override
            public void onLost(Network network) {
                Log.d("ConnectivityManager", "requestNetwork onLost()");
            }
        };
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // A broadcast without EXTRA_NEW_STATE yields null, and checkWiFiState returns early.
        mWifiState = intent.getParcelableExtra(WifiManager.EXTRA_NEW_STATE);
        checkWiFiState();
        // The -1 default means the broadcast carried no error code; errors are only logged and
        // never fail the attempt.
        int supplicantError = intent.getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, -1);
        if (supplicantError != -1) {
            if (supplicantError == WifiManager.ERROR_AUTHENTICATING) {
                App.log("ERROR: WiFi authentication error!!! Invalid password. (this message is returned from operating system)");
                Log.e("ERROR_AUTHENTICATING", "ERROR_AUTHENTICATING!");
            } else {
                App.log("ERROR: WiFi authentication error!!! Error code: " + supplicantError);
                Log.e("ERROR_AUTHENTICATING", "ERROR_UNKNOWN: " + supplicantError);
            }
        }

    }
}
