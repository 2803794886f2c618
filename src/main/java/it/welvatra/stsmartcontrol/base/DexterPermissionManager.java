/*
 * Requests a fixed set of runtime permissions for an activity through Dexter and reports the
 * outcome through a callback. checkAndAskForPermissions first collects the permissions not yet
 * granted and reports success at once when none are missing; otherwise askPermissions runs the
 * Dexter request. When Dexter answers, device state is also checked (write-settings access,
 * location on, a Wi-Fi-plus prompt), with a dialog for each problem. Success is reported only if
 * all permissions were granted and no problem was found, and failure also shows a
 * location-permission-denied dialog.
 */
package it.welvatra.stsmartcontrol.base;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import it.welvatra.stsmartcontrol.common_interfaces.IActionOne;
import it.welvatra.stsmartcontrol.common_interfaces.IActionTwo;
import it.welvatra.stsmartcontrol.common_interfaces.IPermissionManager;
import it.welvatra.stsmartcontrol.core.GlobalConstants;
import it.welvatra.stsmartcontrol.core.Utility;

import java.util.ArrayList;
import java.util.List;

public class DexterPermissionManager implements IPermissionManager {

    private boolean _allPermissionGranted = false;

    private Activity _activity;
    /**
     * Permissions to check, fixed at construction; every call tests the whole array again.
     */
    private String []_permissions;

    public DexterPermissionManager(Activity activity, String[] permissions)
    {
        _activity = activity;
        _permissions = permissions;
    }

    @Override
    public void checkAndAskForPermissions(IActionTwo<Boolean, String> done) throws Exception {

        // Check permissions, ask it to user if needed. Dexter refuses an empty request and then
        // stays busy, so with nothing missing the result is given at once.
        getMissingPermission((missingPermissions) -> {
            // Only the missing subset is passed to Dexter, so permissions already granted are not
            // asked for again.
            if (missingPermissions.length > 0) {
                askPermissions(missingPermissions, done);
            } else {
                done.action(true, "");
            }
        });
    }

    private void getMissingPermission(IActionOne<String[]> done)
    {
        String []missingPermissions;
        // Anything not PERMISSION_GRANTED on the application context counts as missing; e.g. with
        // two permissions of which one is granted, the callback gets an array of one.
        List<String> permissionsListNeeded = new ArrayList<>();

        //List all needed permissions
        for(String permission : _permissions)
            if (_activity.getApplicationContext().checkCallingOrSelfPermission(permission) != PackageManager.PERMISSION_GRANTED){
                permissionsListNeeded.add(permission);
            }

        // Any exception from the callback is only printed, so it does not reach
        // checkAndAskForPermissions.
        try
        {
            missingPermissions = permissionsListNeeded.toArray(new String[0]);
            done.action(missingPermissions);
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    private boolean checkIfRequiredSensorsAreEnabledShowingAlertsIfNeeded()
    {
        // All three checks run even after one fails, so several dialogs can appear in one pass;
        // the result is true only if none of them triggered.
        boolean result = true;

        // User must enable special permissions (for Android >= M, !?)
        if(Utility.isSettingsPermissionRequired(_activity))
        {
            result = false;
            showSettingsDialog();
        }

        // Location must be on
        if(!Utility.isGPSon(_activity))
        {
            result = false;
            showLocationOffDialog();
        }

        //if is wifiplus device
        if(Utility.isWifiPlusDevice() && Utility.canShowWifiPlusDialog())
        {
            // Reached only when both Utility checks pass; the negative button of this dialog
            // writes false to a shared preference in showWifiPlusDialog.
            result = false;
            showWifiPlusDialog();
        }

        return result;
    }

    private void askPermissions(String[] permissions, IActionTwo<Boolean, String> done)
    {
        Dexter.withActivity(_activity)
                .withPermissions(permissions)
                .withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        // The device checks run before the grant result is read, so their dialogs
                        // appear whether or not the permissions were granted.
                        boolean everythingIsOk = checkIfRequiredSensorsAreEnabledShowingAlertsIfNeeded();
                        try
                        {
                            if (report.areAllPermissionsGranted() && everythingIsOk) {
                                done.action(true, "");
                            } else {
                                // The callback hears of failure before the denied dialog is shown;
                                // that dialog has an empty positive action and only informs.
                                done.action(false, "");
                                showLocationPermissionDeniedDialog();
                            }
                        }catch(Exception ex)
                        {
                            ex.printStackTrace();
                        }
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                        // The rationale step continues the request at once, with no custom
                        // explanation shown.
                        token.continuePermissionRequest();
                    }
                }).check();
    }

    // Used to ask user special permissions
    @RequiresApi(api = Build.VERSION_CODES.M)
    private void checkSettingsPermission() {
        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
        // The package: URI opens this app's own write-settings page.
        intent.setData(Uri.parse("package:"+_activity.getPackageName()));
        _activity.startActivity(intent);
    }

    private void showLocationPermissionDeniedDialog()
    {
        MaterialDialog.Builder builder = Utility.getLocationPermissionDeniedDialog(_activity);
        builder.onPositive((dialog, which) -> {});
        builder.build().show();
    }

    private void showLocationOffDialog()
    {
        MaterialDialog.Builder builder = Utility.getLocationOffDialog(_activity);
        builder.onPositive((dialog, which) -> {
            // Accepting opens the system location settings; by then the permission result has
            // already been reported as failure.
            openLocationSettings();
        });builder.build().show();
    }

    private void showWifiPlusDialog()
    {
        MaterialDialog.Builder builder = Utility.getWifiPlusDialog(_activity);
        builder.onNegative((dialog, which) -> {
            Utility.updateSharedPreferences(GlobalConstants.K_SP_CAN_SHOW_HUAWEI_DIALOG, false);
        });
        builder.build().show();
    }

    private void openLocationSettings()
    {
        // Open settings page
        _activity.startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    private void showSettingsDialog()
    {
        MaterialDialog.Builder builder = Utility.getSettingsDialog(_activity);
        builder.onPositive((dialog, which) -> {
            checkSettingsPermission();
        });
        builder.build().show();
    }
}
