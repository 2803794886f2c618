/*
 * Sends HTTP requests through one shared asynchronous client and routes each response to a
 * caller's listener. Every request method first applies the retry and timeout settings to the
 * shared client, then wraps the listener in a fresh NetworkingOperation and hands that object's
 * handler to the client. Int operation codes are mapped to endpoints by getWebServiceUrl, while
 * the other methods take a URL directly. Because all requests share asyncHttpClientDownload,
 * stopAllDownloads cancels JSON calls as well as file downloads.
 */
package it.welvatra.stsmartcontrol.core;

import android.content.Context;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

public class Networking {
    /**
     * Operation codes that getWebServiceUrl maps to endpoints.
     */
    public static final int NETWORK_OPERATION_COMMANDS = 0;
    public static final int NETWORK_OPERATION_LICENSE = 1;

    private static final String TAG = Networking.class.getSimpleName();

    private Context mContext;

    /**
     * Single client used by every request here; ports 80 and 443 are given for HTTP and HTTPS.
     */
    public AsyncHttpClient asyncHttpClientDownload = new AsyncHttpClient(true, 80, 443);

    public Networking(Context context) {
        mContext = context;
    }

    /**
     * Stop all active downloads
     */
    public void stopAllDownloads() {
        Log.d(TAG, "stopAllDownloads()");

        // Passing true lets requests that are already running be interrupted, not just queued
        // ones.
        asyncHttpClientDownload.cancelAllRequests(true);
    }

    /**
     * Send HTTP GET
     */
    public void httpGETWithNetworkOperation(int networkOperation, RequestParams requestParams, NetworkingOperation.OnNetworkingOperationListener onNetworkingOperationListener) {
        setDefaultHeaderHttp(asyncHttpClientDownload);
        String url = getWebServiceUrl(networkOperation);
        NetworkingOperation networkingOperation = new NetworkingOperation(onNetworkingOperationListener, mContext);
        asyncHttpClientDownload.get(mContext, url, requestParams, networkingOperation.getJSONHttpResponseHandler());
    }

    /**
     * Send HTTP GET
     */
    public void httpGETWithNetworkOperation(String url, NetworkingOperation.OnNetworkingOperationListener onNetworkingOperationListener) {
        setDefaultHeaderHttp(asyncHttpClientDownload);
        NetworkingOperation networkingOperation = new NetworkingOperation(onNetworkingOperationListener, mContext);
        // No query parameters are sent with the given URL.
        asyncHttpClientDownload.get(mContext, url, null, networkingOperation.getJSONHttpResponseHandler());
    }

    /**
     * Send HTTP POST
     */
    public void httpPOSTWithNetworkOperation(int networkOperation, RequestParams requestParams, NetworkingOperation.OnNetworkingOperationListener onNetworkingOperationListener) {
        setDefaultHeaderHttp(asyncHttpClientDownload);
        String url = getWebServiceUrl(networkOperation);
        NetworkingOperation networkingOperation = new NetworkingOperation(onNetworkingOperationListener, mContext);
        asyncHttpClientDownload.post(mContext, url, requestParams, networkingOperation.getJSONHttpResponseHandler());
    }

    /**
     * Send HTTP PUT
     */
    public void httpPUTWithNetworkOperation(int networkOperation, RequestParams requestParams, NetworkingOperation.OnNetworkingOperationListener onNetworkingOperationListener) {
        setDefaultHeaderHttp(asyncHttpClientDownload);
        String url = getWebServiceUrl(networkOperation);
        NetworkingOperation networkingOperation = new NetworkingOperation(onNetworkingOperationListener, mContext);
        asyncHttpClientDownload.put(mContext, url, requestParams, networkingOperation.getJSONHttpResponseHandler());
    }

    /**
     * Send HTTP GET file
     */
    public RequestHandle httpGETFile(String url, RequestParams requestParams, NetworkingOperation.OnNetworkingOperationListener onNetworkingOperationListener) {
        setDefaultHeaderHttp(asyncHttpClientDownload);

        NetworkingOperation networkingOperation = new NetworkingOperation(onNetworkingOperationListener, mContext);
        // The file handler saves the response body to a file and forwards download progress to the
        // listener's OnNetworkingOperationProgress.
        RequestHandle requestHandle = asyncHttpClientDownload.get(url, requestParams, networkingOperation.getFileAsyncHttpResponseHandler(mContext));

        Log.e(TAG,"URL = " + url);

        return requestHandle;
    }

    /**
     * Set default retries and timeout
     *
     * @param client HTTP client
     */
    private void setDefaultHeaderHttp(AsyncHttpClient client) {
        // Sets zero retries and a 4 * 1000 = 4000 ms timeout on the shared client; it is reapplied
        // before each request.
        client.setMaxRetriesAndTimeout(0, 4 * 1000);
    }

    /**
     * Get web service url
     *
     * @param networkOperation Networking operation
     *
     * @return Web service EndPoint
     */
    private String getWebServiceUrl(int networkOperation) {
        String url = null;

        // Any code other than the two constants leaves url null, and that null is logged and
        // returned.
        switch (networkOperation) {
            case NETWORK_OPERATION_COMMANDS:
                url = Config.webService.Commands.getUrl();
                break;
            case NETWORK_OPERATION_LICENSE:
                url = Config.webService.License.getUrl();
                break;
        }

        Log.d(TAG, "Networking URL = " + url);

        return url;
    }
}
