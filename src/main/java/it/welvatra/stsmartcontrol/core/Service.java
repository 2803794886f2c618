/*
 * Process-wide singleton that sends commands to the board over HTTP and keeps the user's license
 * and login state in shared preferences. init must run once before getInstance is used. It builds
 * the Networking, Storage and OkHttp client that the other methods share. Board calls post a JSON
 * string as the form field Output and report back through a ServiceOperation. License checks go
 * through Networking and save supplier details on the way back. Login state, the installation id
 * and the license-check flag all live as keys in App's shared preferences.
 */
package it.welvatra.stsmartcontrol.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Network;
import android.os.Build;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;

import it.welvatra.stsmartcontrol.R;
import it.welvatra.stsmartcontrol.model.RealmControllerButton;

import java.io.IOException;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class Service {
    private final static String TAG = "Service";
    private static Service mServiceInstance = null;
    private Context mContext;
    private Networking mNetworking;
    private OkHttpClient mOkHttpClient;
    private Storage mStorage;


    /**
     * Only the first call has any effect; later calls keep the first context and objects.
     */
    public static void init(Context context) {
        if (mServiceInstance == null) {
            mServiceInstance = new Service();
            mServiceInstance.mContext = context;
            mServiceInstance.mNetworking = new Networking(context);

            mServiceInstance.mStorage = new Storage();
            mServiceInstance.mStorage.init(context);

            // Short two-second timeouts, no retries and no cache, so a board that cannot be
            // reached fails fast.
            mServiceInstance.mOkHttpClient = new OkHttpClient.Builder()
                    .readTimeout(2L, TimeUnit.SECONDS)
                    .connectTimeout(2L, TimeUnit.SECONDS)
                    .writeTimeout(2L, TimeUnit.SECONDS)
                    .retryOnConnectionFailure(false)
                    .cache(null)
                    .build();
        }
    }

    public static Service getInstance() {
        return mServiceInstance;
    }

    public void stopNetworkingOperations() {
        mNetworking.stopAllDownloads();
    }

    /**
     * Rebuilds the client so its sockets are bound to the given network; below Lollipop nothing
     * changes. Pending calls on the old client are cancelled first.
     */
    public void updateNetworkHttpClient(@NonNull Network network) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            stopOkHttpNetworkingOperations();

            OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient.Builder();
            okHttpClientBuilder.socketFactory(network.getSocketFactory());
            okHttpClientBuilder.readTimeout(2L, TimeUnit.SECONDS);
            okHttpClientBuilder.connectTimeout(2L, TimeUnit.SECONDS);
            okHttpClientBuilder.writeTimeout(2L, TimeUnit.SECONDS);
            okHttpClientBuilder.retryOnConnectionFailure(false);
            okHttpClientBuilder.cache(null);

            mOkHttpClient = okHttpClientBuilder.build();
        }
    }

    public void stopOkHttpNetworkingOperations() {
        mOkHttpClient.dispatcher().cancelAll();
    }

    /**
     * Sends a button press to the board. The listener is called on an OkHttp background thread.
     */
    public void apiCommands(@NonNull RealmControllerButton button, ServiceOperation.OnServiceOperationListener onServiceOperationListener) {

        final ServiceOperation serviceOperation = new ServiceOperation(onServiceOperationListener);

        // The wifi channel counts from 1 while the board number counts from 0.
        int deviceBtnNum = button.getWifiChannel() - 1;
        int pilotageType = button.getPilotageType();

        // Each pilotage type adds its own offset to the button number
        int value = 0;
        // An unlisted pilotage type keeps offset 0. For example, channel 3 with type 4 gives 2 +
        // 200 = 202, sent as {"btnPressed":202}.
        switch (pilotageType) {
            case 1: { value = 0; break;}
            case 2: { value = 10; break;}
            case 3: { value = 100; break;}
            case 4: { value = 200; break;}
            case 5: { value = 400; break;}
            case 6: { value = 800; break;}
        }

        String jsonDataForPacket = "{\"btnPressed\":" + (deviceBtnNum + value) + "}";

        FormBody formBody = new FormBody.Builder()
                .add("Output", jsonDataForPacket)
                .build();

        Request request = new Request.Builder()
                .url(Config.webService.Commands.getUrl())
                .post(formBody)
                .addHeader("Cache-Control", "no-cache")
                .build();

        mOkHttpClient
                .newCall(request)
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        Log.v("OkHttp", "REQUEST ERROR: " + e.getLocalizedMessage());
                        App.log("ERROR: " + e.getLocalizedMessage());
                        serviceOperation.didCompleteServiceOperation(false, e.getLocalizedMessage(), null);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // Any HTTP response counts as success whatever its status code, and the
                        // body is closed so the connection is released.
                        serviceOperation.didCompleteServiceOperation(true, "", "");
                        response.body().close();
                    }
                });
    }

    /**
     * Asks the board to switch wifi mode with the given credentials. JSONObject.quote escapes
     * quotes and backslashes, so an SSID such as a"b becomes "a\"b" inside the packet.
     */
    public void apiBoardConfiguration(String SSID, String PSK, ServiceOperation.OnServiceOperationListener onServiceOperationListener) {

        final ServiceOperation serviceOperation = new ServiceOperation(onServiceOperationListener);

        String jsonDataForPacket = "{\"setWifiMode\":\"MiniAP\",\"SSID\":" +
                JSONObject.quote(SSID) +
                ",\"PSK\":" +
                JSONObject.quote(PSK) +
                "}";

        FormBody formBody = new FormBody.Builder()
                .add("Output", jsonDataForPacket)
                .build();

        Request request = new Request.Builder()
                .url(Config.webService.Commands.getUrl())
                .post(formBody)
                .addHeader("Cache-Control", "no-cache")
                .build();

        mOkHttpClient
                .newCall(request)
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        Log.v("VOLLEY", "REQUEST ERROR: " + e.getLocalizedMessage());
                        App.log("ERROR: " + e.getLocalizedMessage());
                        serviceOperation.didCompleteServiceOperation(false, e.getLocalizedMessage(), null);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        serviceOperation.didCompleteServiceOperation(true, "", "");
                        response.body().close();
                    }
                });

    }

    /**
     * commit writes synchronously, so isUserLogged sees the new state right after this returns. It
     * also clears the flag that asks for a license check on the next resume.
     */
    public void loginUser(String licenseNumber) {
        SharedPreferences.Editor sp = App.getSharedPreferences().edit();
        sp.putBoolean("is_user_logged", true);
        sp.putString("user_license_number", licenseNumber);
        sp.commit();

        enableCheckLicense(false);
    }

    /**
     * The installation id is not removed, so the same id is sent after a new login.
     */
    public void logoutUser() {
        SharedPreferences.Editor sp = App.getSharedPreferences().edit();
        sp.remove("is_user_logged");
        sp.remove("user_license_number");
        sp.remove("user_supplier_description");
        sp.remove("user_license_type");
        // The logo URL is read before its key is removed, so Picasso can drop the cached image for
        // it.
        String supplierLogoURL = App.getSharedPreferences().getString("user_supplier_logo", null);
        if (!TextUtils.isEmpty(supplierLogoURL))
            Picasso.get().invalidate(supplierLogoURL);
        sp.remove("user_supplier_logo");
        sp.commit();
    }

    /**
     * Asks the license server about the license. The listener gets the server's success flag and
     * message, with both replaced when the returned status rejects the license.
     */
    public void validateLicense(String licenseNumber, String applicationId, String operation, ServiceOperation.OnServiceOperationListener onServiceOperationListener) {

        final ServiceOperation serviceOperation = new ServiceOperation(onServiceOperationListener);
        RequestParams params = new RequestParams();
        params.put("licenseNumber", licenseNumber);
        params.put("installationId", applicationId);
        params.put("operation", operation);

        mNetworking.httpGETWithNetworkOperation(1, params, new NetworkingOperation.OnNetworkingOperationListener() {
            @Override
            public void OnNetworkingOperationComplete(boolean success, Object result, String message, boolean isMocked) {

                if (result != null) {

                    // Assumes Networking returns a JSONObject as a non-null result.
                    JSONObject jsonObject = (JSONObject)result;

                    try {

                        String status = jsonObject.getString("licenseStatus");

                        // Only these three statuses reject the license; any other status keeps the
                        // success value the request returned.
                        if (status.equals("INVALID")) {
                            success = false;
                            message = mContext.getString(R.string.LICENSE_INVALID);
                        }
                        else if (status.equals("ALREADY_IN_USE")) {
                            success = false;
                            message = mContext.getString(R.string.LICENSE_ALREADY_USED);
                        }
                        else if (status.equals("EXPIRED")) {
                            success = false;
                            message = mContext.getString(R.string.LICENSE_EXPIRED);
                        }

                    } catch (JSONException error) {
                        error.printStackTrace();
                    }

                    SharedPreferences sharedPreferences = App.getSharedPreferences();

                    // Supplier fields are stored only while description or logo is still missing,
                    // and empty values are skipped so they never overwrite a stored one.
                    if (sharedPreferences != null && !LicenseManager.isThereSupplierDescription(sharedPreferences) || !LicenseManager.isThereSupplierLogo(sharedPreferences)) {
                        SharedPreferences.Editor sp = App.getSharedPreferences().edit();

                        String type = jsonObject.optString("licenseType");
                        String description = jsonObject.optString("licenceSupplierDescription");
                        String logo = jsonObject.optString("licenseSupplierLogo");

                        if (!TextUtils.isEmpty(description))
                            sp.putString("user_supplier_description", description);

                        if (!TextUtils.isEmpty(logo))
                            sp.putString("user_supplier_logo", logo);

                        if (!TextUtils.isEmpty(type))
                            sp.putString("user_license_type", type);

                        // apply writes in the background, unlike the commit calls elsewhere in
                        // this class.
                        sp.apply();
                    }
                }

                serviceOperation.didCompleteServiceOperation(success, message, result);
            }

            @Override
            public void OnNetworkingOperationProgress(long received, long total) {

            }
        });
    }

    public boolean isUserLogged() {
        return App.getSharedPreferences().getBoolean("is_user_logged", false);
    }

    /**
     * Creates a random UUID the first time and commits it at once, so every later call returns the
     * same id.
     */
    public String userInstallationId() {
        SharedPreferences preferences = App.getSharedPreferences();
        String id = preferences.getString("user_application_id", null);
        if (TextUtils.isEmpty(id)) {
            id = UUID.randomUUID().toString();
            preferences.edit().putString("user_application_id", id).commit();
        }
        return id;
    }

    public void enableCheckLicense(boolean isEnabled) {
        App.getSharedPreferences().edit().putBoolean("user_check_license_on_next_resume", isEnabled).commit();
    }

    public Storage getStorage() {
        return mStorage;
    }

}
