/*
 * Tests the dialogs MainActivity shows at start for the location permission, for location switched
 * off and for Huawei's Wi-Fi+. Every test first calls Phone.licensed, so the launcher reaches the
 * controller. It then changes the shadowed permission, the GPS provider or the Build values before
 * Phone.launch. answer() takes the DexterActivity intent the app started, builds that activity and
 * feeds it one permission result, playing the system prompt. dialog() asserts that the latest
 * dialog is a MaterialDialog with the given text and returns it, so a test can click its buttons.
 */
package it.welvatra.stsmartcontrol;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.provider.Settings;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.karumi.dexter.DexterActivity;

import it.welvatra.stsmartcontrol.base.DexterPermissionManager;
import it.welvatra.stsmartcontrol.core.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

import static it.welvatra.stsmartcontrol.Phone.idle;
import static it.welvatra.stsmartcontrol.Phone.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The controller's start asks for fine location (Dexter) and shows the dialogs for a denial, location off and Wi-Fi+. */
@RunWith(RobolectricTestRunner.class)
public class PermissionTest {

    /**
     * The cast fails if the latest dialog is not a MaterialDialog. The content is compared with
     * the string resource's text.
     */
    static MaterialDialog dialog(int content) {
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(RuntimeEnvironment.getApplication().getString(content), dialog.getContentView().getText().toString());
        return dialog;
    }

    /** Plays the system's permission dialog that Dexter's activity opens: the user answers with result. */
    static void answer(int result) {
        // The app's next started activity must be Dexter's. Building it with that same intent lets
        // it issue the permission request that the shadow records.
        Intent request = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(DexterActivity.class.getName(), request.getComponent().getClassName());
        Activity dexter = Robolectric.buildActivity(DexterActivity.class, request).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(dexter).getLastRequestedPermission();
        // Only the first requested permission is checked, and the result array has one entry, so
        // exactly one permission is answered.
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, asked.requestedPermissions[0]);
        dexter.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{result});
        // Runs the app's callbacks that the permission result posts to the main looper.
        idle();
    }

    @Test
    public void deniedLocationShowsItsDialog() {
        Phone.licensed();
        // Phone.licensed granted the permission, so it is denied again here to make Dexter ask.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        launch();
        answer(PackageManager.PERMISSION_DENIED);
        MaterialDialog denied = dialog(R.string.location_permission_denied);
        // Ask again: Dexter requests the permission anew
        denied.getActionButton(DialogAction.POSITIVE).performClick();
        answer(PackageManager.PERMISSION_GRANTED);
        // After the grant no new dialog appears: the latest dialog is still the denial dialog.
        assertSame(denied, ShadowDialog.getLatestDialog());
    }

    @Test
    public void locationOffDialogOpensLocationSettings() {
        Phone.licensed();
        // With the GPS provider off, the start shows the location_off dialog, whose positive
        // button must open the location settings screen.
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        launch();
        dialog(R.string.location_off).getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
    }

    @Test
    public void huaweiWifiPlusDialogCanBeSilenced() {
        Phone.licensed();
        // A HUAWEI manufacturer with model P20 is what makes the start show the Wi-Fi+ dialog.
        ShadowBuild.setManufacturer("HUAWEI");
        ShadowBuild.setModel("P20");
        launch();
        MaterialDialog wifiPlus = dialog(R.string.wifi_plus_dialog);
        wifiPlus.getActionButton(DialogAction.NEGATIVE).performClick();
        idle();
        // The negative button stores false under sp_can_show_dialog. The second launch must then
        // show no new dialog.
        assertFalse(App.getSharedPreferences().getBoolean("sp_can_show_dialog", true));
        launch();
        assertSame(wifiPlus, ShadowDialog.getLatestDialog());
    }

    @Test
    public void grantedCheckLeavesDexterFreeForTheNextStart() throws Exception {
        Phone.licensed();
        boolean[] granted = new boolean[1];
        // The permission is already granted by Phone.licensed, so the callback has set granted[0]
        // by the time checkAndAskForPermissions returns.
        new DexterPermissionManager(launch(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION})
                .checkAndAskForPermissions((ok, message) -> granted[0] = ok);
        assertTrue(granted[0]);
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        // A later launch must still run its own check and reach the location_off dialog, so the
        // direct call above must not leave Dexter occupied.
        launch();
        dialog(R.string.location_off);
    }
}
