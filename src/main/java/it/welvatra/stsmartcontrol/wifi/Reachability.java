package it.welvatra.stsmartcontrol.wifi;

import android.net.Network;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Simple class for checking socket reachability.
 */

public class Reachability extends AsyncTask<Void, Void, Boolean> {

    private String mHostName;
    private int mPort;
    private Network mNetwork;
    private OnReachabilityListener mListener;
    /**
     * Worst case is about 50 × (500 ms connect + 100 ms sleep) = 30 s, plus DNS lookup time.
     */
    private final int MAX_RETRY = 50;
    private final int DELAY = 100;

    private Socket mSocket = null;

    /**
     * Check if given host is available on given port
     *
     * @param host the host to check
     * @param port the port to check
     */
    public Reachability(String host, int port, Network network) {
        this.mHostName = host;
        this.mPort = port;
        this.mNetwork = network;

        // With a Network, the socket comes from that network's factory, so the connection uses
        // that network and not the process default. It is null if creation fails.
        mSocket = createSocket();
    }

    private Socket createSocket() {
        if (mNetwork != null) {

            try {
                return mNetwork.getSocketFactory().createSocket();
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }

        } else {
            return new Socket();
        }
    }

    public void setOnReachabilityListener(OnReachabilityListener listener) {
        this.mListener = listener;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        // Runs on a worker thread. The result reaches the listener through onPostExecute on the UI
        // thread.
        return isHostReachable(mHostName, mPort);
    }

    @Override
    protected void onPostExecute(Boolean reachable) {
        super.onPostExecute(reachable);

        if (mListener != null) mListener.OnResponse(reachable);
    }

    /**
     * Determines if {@link Socket} can be opened for a given host and port.
     *
     * @param host    host to resolve
     * @param port    socket port number
     * @return whether reachable or not
     */
    private boolean isHostReachable(String host, int port) {
        int numberOfRetry = 0;
        boolean isReachable = false;

        while (numberOfRetry < MAX_RETRY) {
            if (numberOfRetry > 0) {
                // a closed socket can't be connected again
                mSocket = createSocket();
            }

            // The network could not make a socket: not reachable
            if (mSocket == null) {
                break;
            }

            try {
                // The host is resolved on every attempt. A lookup failure is an IOException, so it
                // counts as a retry.
                InetAddress inetAddress = InetAddress.getByName(host);
                InetSocketAddress socketAddress = new InetSocketAddress(inetAddress, port);
                mSocket.connect(socketAddress, 500);
                isReachable = true;

                mSocket.close();
                Log.v("REACHABILITY", "Host is reachable: " + isReachable);
                return isReachable;

            } catch (IOException e) {
                // connection failed or socket couldn't be closed: retry
            }

            try {
                // Closes the failed socket before the next attempt creates a new one.
                mSocket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            try {
                Log.v("DELAY", "DELAY ADDED");

                Thread.sleep(DELAY);
                numberOfRetry++;
            } catch (InterruptedException e) {
                Log.e("REACHABILITY", "thread exception: " + e.getLocalizedMessage());
                // An interrupt stops retrying and returns false.
                break;
            }
        }
        return isReachable;
    }

    public interface OnReachabilityListener {
        void OnResponse(boolean reachable);
    }
}
