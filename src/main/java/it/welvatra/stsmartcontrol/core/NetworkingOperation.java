/*
 * Holds the outcome of one HTTP request: it builds a loopj response handler whose callbacks
 * classify the status code and pass the result to one listener. Both handler getters store the new
 * handler in mResponseHandler and return it. Each completion callback first runs processResponse,
 * which sets mSuccess and mInvalidSession and may fill mMessage, then passes those fields with the
 * response to OnNetworkingOperationComplete. Those fields live on the instance, so one
 * NetworkingOperation serves one request, which is how Networking creates them.
 */
package it.welvatra.stsmartcontrol.core;

import android.content.Context;
import android.util.Log;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import it.welvatra.stsmartcontrol.R;

import java.io.File;

import org.json.JSONObject;

public class NetworkingOperation {
    /**
     * processResponse treats only 200 and 204 as success and 401 as an invalid session; every
     * other code is a plain failure.
     */
    public static final int NETWORK_STATUS_CODE_OK = 200;
    public static final int NETWORK_STATUS_CODE_NO_DATA = 204;
    public static final int NETWORK_STATUS_CODE_NOT_FOUND = 404;
    public static final int NETWORK_STATUS_CODE_GENERIC_ERROR = 500;
    public static final int NETWORK_STATUS_CODE_SESSION_INVALID = 401;

    private OnNetworkingOperationListener mListener;
    private AsyncHttpResponseHandler mResponseHandler;
    /**
     * Outcome fields written by processResponse and read by the handler callbacks immediately
     * after it.
     */
    private boolean mSuccess;
    private String mMessage;
    private boolean mInvalidSession;
    private Context mContext;

    public interface OnNetworkingOperationListener {
        /**
         * processedResult is the received JSONObject or File, or null for failures without a body.
         */
        void OnNetworkingOperationComplete(final boolean success, Object processedResult, String errorMessage, boolean invalidSession);

        void OnNetworkingOperationProgress(long bytesWritten, long totalSize);
    }

    public NetworkingOperation(OnNetworkingOperationListener onNetworkingOperationListener, Context context) {
        mListener = onNetworkingOperationListener;
        mContext = context;
    }

    /**
     * Gets the JSON handler result.
     *
     * @return the JSON http response handler
     */
    public JsonHttpResponseHandler getJSONHttpResponseHandler() {
        mResponseHandler = new JsonHttpResponseHandler() {
            @Override
            public boolean getUseSynchronousMode() {
                return false;
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                String responseString = String.format("HTTP response --- Status code: %s, Response: %s", statusCode, String.valueOf(response));
                // Status is processed before the callback, so the listener receives freshly set
                // mSuccess and mInvalidSession values.
                NetworkingOperation.this.processResponse(response, statusCode);
                // callback
                if (mListener != null) {
                    mListener.OnNetworkingOperationComplete(mSuccess, response, mMessage, mInvalidSession);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject response) {
                String jsonOb = response == null ? "NULL" : response.toString();

                String responseString = String.format("HTTP response --- Status code: %s, Exception: %s, Response: %s", statusCode, e.getMessage(), jsonOb);
                NetworkingOperation.this.processResponse(response, statusCode);
                // Replaces any generic message set by processResponse with the exception text,
                // which may itself be null.
                mMessage = e.getMessage();
                // callback
                if (mListener != null) {
                    mListener.OnNetworkingOperationComplete(mSuccess, response, mMessage, mInvalidSession);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable e) {
                String responseStringLog = String.format("HTTP response --- Status code: %s, Exception: %s, Response: %s", statusCode, e.getMessage(), responseString);
                // Plain-text failures pass a null body, so processResponse reports failure here
                // for any status code.
                NetworkingOperation.this.processResponse(null, statusCode);
                mMessage = e.getMessage();
                // callback
                if (mListener != null) {
                    mListener.OnNetworkingOperationComplete(mSuccess, null, mMessage, mInvalidSession);
                }
            }

        };

        return (JsonHttpResponseHandler) mResponseHandler;
    }

    /**
     * Gets the small file handler result.
     *
     * @return the small file async http response handler
     */
    public FileAsyncHttpResponseHandler getFileAsyncHttpResponseHandler(final Context context) {
        mResponseHandler = new FileAsyncHttpResponseHandler(context) {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable e, File file) {
                // A failed file download keeps the generic message from processResponse and gives
                // the listener null instead of the file.
                NetworkingOperation.this.processResponse(file, statusCode);
                // callback
                if (mListener != null) {
                    mListener.OnNetworkingOperationComplete(mSuccess, null, mMessage, mInvalidSession);
                }
            }


            @Override
            public void onSuccess(int statusCode, Header[] headers, File response) {

                NetworkingOperation.this.processResponse(response, statusCode);
                // callback
                if (mListener != null) {
                    mListener.OnNetworkingOperationComplete(mSuccess, response, mMessage, mInvalidSession);
                }
            }

            @Override
            public void onProgress(long bytesWritten, long totalSize) {
                if (mListener != null) {
                    // Progress goes straight to the listener, with no status processing.
                    mListener.OnNetworkingOperationProgress(bytesWritten, totalSize);
                }
            }
        };

        return (FileAsyncHttpResponseHandler) mResponseHandler;
    }

    /**
     * Classifies the status code first, then forces failure when the response is null: a 204 with
     * no body ends with mSuccess false. A message is filled in only when the call failed and none
     * is set yet.
     */
    private void processResponse(Object response, int statusCode) {
        Log.v("reecived reponse", "response: " + response + " - sc: " + statusCode);
        // check the status code
        if (statusCode == NETWORK_STATUS_CODE_OK || statusCode == NETWORK_STATUS_CODE_NO_DATA) {
            mSuccess = true;
            mInvalidSession = false;
        } else {
            mSuccess = false;
            mInvalidSession = false;

            if (statusCode == NETWORK_STATUS_CODE_SESSION_INVALID) {
                mInvalidSession = true;
            }
        }

        // procees the response
        if (response == null) {
            // A null body overrides a success status code.
            mSuccess = false;
        }

        if (!mSuccess) {
            if (response != null && response instanceof JSONObject) {
                JSONObject jsonObject = (JSONObject) response;
            }
        }

        // An existing message is kept, so the generic error is supplied only when mMessage is
        // still null.
        if (mMessage == null) {
            if (!mSuccess) {
                mMessage = mContext.getString(R.string.error_genericNetworkError);
            }
        }
    }
}
