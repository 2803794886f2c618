/*
 * Checks a license serial number with the service and drives the login flow from the result, using
 * an alert dialog for progress and errors. validateLicense shows a progress dialog and calls
 * Service.validateLicense. Its callback either logs the user in and finishes through
 * completeOperation, or replaces the dialog with an error. mDialog is the one dialog that
 * showDialog and hideDialog share; each displayed dialog overwrites it, so hideDialog can only
 * dismiss the most recent one. The two static helpers report whether non-empty supplier
 * description and logo strings are stored in the given preferences.
 */
package it.welvatra.stsmartcontrol.core;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import it.welvatra.stsmartcontrol.R;
import it.welvatra.stsmartcontrol.ui.activities.LoginActivity;
import it.welvatra.stsmartcontrol.ui.activities.MainActivity;

import org.json.JSONObject;

/**
 * Manage license
 */

public class LicenseManager {
    private static final String TAG = LicenseManager.class.getSimpleName();

    private Context mContext;
    /**
     * Last dialog displayed by showDialog; it stays null until a dialog is actually shown, which
     * happens only from the login screen or for an invalid license.
     */
    private AlertDialog mDialog;

    /**
     * True only for non-null preferences holding a non-empty value; a missing key reads as null
     * and counts as absent.
     */
    public static boolean isThereSupplierDescription(SharedPreferences preferences) {
        return preferences != null && !TextUtils.isEmpty(preferences.getString("user_supplier_description", null));
    }

    public static boolean isThereSupplierLogo(SharedPreferences preferences) {
        return preferences != null && !TextUtils.isEmpty(preferences.getString("user_supplier_logo", null));
    }

    public LicenseManager(Context context) {
        mContext = context;
    }

    /**
     * Validate license
     *
     * @param serialNumber License to validate
     * @param forceLogin Not used
     * @param isLogin Validation from the login screen?
     * @param showMainActivityOnSuccess Show main activity if success?
     */
    public void validateLicense(final String serialNumber, final boolean forceLogin, final boolean isLogin, final boolean showMainActivityOnSuccess) {
        // Installation id sent to the service with the serial number and also logged in the
        // callback.
        final String guid = Service.getInstance().userInstallationId();
        final String title = mContext.getString(R.string.login_title);

        // An empty or null serial skips the service call and shows the hint with an OK button;
        // with isLogin false nothing appears, because showDialog displays only for the login
        // screen or an invalid license.
        if (TextUtils.isEmpty(serialNumber)) {
            showDialog(title, mContext.getString(R.string.login_hint_license), true, isLogin, false);

            App.log("No serial number inserted");
        } else {
            // Progress dialog with no buttons that cannot be cancelled; it stays up until
            // hideDialog runs on either outcome.
            showDialog(title, mContext.getString(R.string.login_check_license), false, isLogin, false);

            Service.getInstance().validateLicense(serialNumber, guid, "LOGIN", new ServiceOperation.OnServiceOperationListener() {
                @Override
                public void OnServiceOperationComplete(boolean success, String error, Object processedResult) {
                    Log.v("Login", "Success: " + success + " - processedResult: " + processedResult + "mGUID: " + guid);

                    if (success) {
                        try {
                            // A null or non-JSONObject result throws inside this try and is
                            // caught, so the login below still runs.
                            JSONObject jsonObject = (JSONObject) processedResult;

                            String licenseStatus = jsonObject.optString("licenseStatus");
                            String licenseType = jsonObject.optString("licenseType");
                            // Each supplier field falls back to an alternate key spelling when the
                            // primary key is absent; the values parsed here are only logged.
                            String licenseSupplierDescription = jsonObject.has("licenseSupplierDescription") ? jsonObject.optString("licenseSupplierDescription") : jsonObject.optString("licenceSupplierDescription");
                            String licenseSupplierLogo = jsonObject.has("licenseSupplierLogo") ? jsonObject.optString("licenseSupplierLogo") : jsonObject.optString("licenseSUpplierLogo");

                            Log.d(TAG, "===================================================");
                            Log.d(TAG, "License status = " + licenseStatus);
                            Log.d(TAG, "License type = " + licenseType);
                            Log.d(TAG, "License supplier description = " + licenseSupplierDescription);
                            Log.d(TAG, "License supplier logo = " + licenseSupplierLogo);
                            Log.d(TAG, "===================================================");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Runs whether or not the parsing above threw.
                        Service.getInstance().loginUser(serialNumber);

                        if (isLogin) {
                            // The logo URL comes from stored preferences, not from the response
                            // parsed above.
                            String supplierLogo = App.getSharedPreferences().getString("user_supplier_logo", null);

                            if (!TextUtils.isEmpty(supplierLogo)) {
                                // fetch only downloads into Picasso's cache; both callbacks finish
                                // the operation, so a failed logo download never blocks
                                // navigation.
                                Picasso.get().load(supplierLogo).fetch(new Callback() {
                                    @Override
                                    public void onSuccess() {
                                        Log.d(TAG, "Picasso - onSuccess()");
                                        completeOperation(showMainActivityOnSuccess);
                                    }

                                    @Override
                                    public void onError(Exception e) {
                                        Log.d(TAG, "Picasso - onError()");
                                        completeOperation(showMainActivityOnSuccess);
                                    }
                                });
                            } else {
                                completeOperation(showMainActivityOnSuccess);
                            }
                        } else {
                            completeOperation(showMainActivityOnSuccess);
                        }
                    } else {
                        // The progress dialog is dismissed before the error dialog takes its place
                        // in mDialog.
                        hideDialog();

                        // A non-null result means the service answered, so its error is shown as
                        // an invalid license, which is displayed even off the login screen; a null
                        // result is reported as no network and is shown only on the login screen.
                        if (processedResult != null) {
                            String licenseError = error;
                            showDialog(title, licenseError, true, isLogin, true);

                            App.log("License error: " + licenseError);
                        } else {
                            String licenseError = mContext.getString(R.string.network_not_available);
                            showDialog(title, licenseError, true, isLogin, false);

                            App.log("License error: " + licenseError);
                        }
                    }
                }
            });
        }
    }

    /**
     * Complete operation
     *
     * @param showMainActivity Show main activity?
     */
    private void completeOperation(boolean showMainActivity) {
        hideDialog();

        if (showMainActivity) {
            Intent i = new Intent(mContext.getApplicationContext(), MainActivity.class);
            // CLEAR_TOP closes any activities above an existing MainActivity in the task instead
            // of stacking a new copy on top.
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            mContext.startActivity(i);
        }
    }

    /**
     * Close login alert dialog
     */
    private void hideDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    /**
     * Show login alert dialog
     *
     * @param title Title dialog
     * @param message Dialog message
     * @param positiveButton OK button?
     * @param isLoggedIn Validation from the login screen?
     * @param isInvalidLicense Is invalid license?
     */
    private void showDialog(String title, String message, boolean positiveButton, final boolean isLoggedIn, final boolean isInvalidLicense) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(title);
        builder.setMessage(message);
        // Not cancelable, so a back press or an outside touch cannot close it; only the OK button
        // or hideDialog can.
        builder.setCancelable(false);

        if (positiveButton) {
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();

                    // Only an invalid license reported outside the login screen logs the user out
                    // and restarts at LoginActivity; NEW_TASK with CLEAR_TASK clears the existing
                    // back stack.
                    if (!isLoggedIn && isInvalidLicense && mContext != null) {
                        Service.getInstance().logoutUser();

                        Intent i = new Intent(mContext, LoginActivity.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        mContext.startActivity(i);
                    }
                }
            });
        }

        // A builder is made on every call, but the dialog is shown only from the login screen or
        // for an invalid license; otherwise mDialog keeps its previous value.
        if (isLoggedIn || isInvalidLicense) {
            mDialog = builder.show();
        }
    }

}
