/*
 * Drives the login screen and the main screen under Robolectric and checks what the app sends to a
 * LicenceServer and what it shows after its answer. Each test reaches its activity through the
 * launcher path, clicks views, then calls Phone.await to pump the main looper until a dialog's
 * text matches, because the answer comes back on a network thread. dialog() and message() read the
 * newest showing AlertDialog from ShadowDialog, and message() gives "" while none shows, so the
 * await predicates can be polled safely. The server field is shared between a test and stopServer,
 * which closes it after the test. Tests that leave it null check the app's behaviour when nothing
 * listens on port 443.
 */
package it.welvatra.stsmartcontrol;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.vision.barcode.Barcode;

import devliving.online.mvbarcodereader.MVBarcodeScanner;

import it.welvatra.stsmartcontrol.core.App;
import it.welvatra.stsmartcontrol.core.Service;
import it.welvatra.stsmartcontrol.ui.activities.LoginActivity;
import it.welvatra.stsmartcontrol.ui.activities.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import standin.LicenceServer;

import static it.welvatra.stsmartcontrol.Phone.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Login and the licence re-check against the licence server stand-in, which always refuses. The test JVM
 * resolves www.vendor.example to 127.0.0.1 (src/test/resources/hosts), where the stand-in listens on 443.
 */
@RunWith(RobolectricTestRunner.class)
public class LicenceTest {

    /**
     * Set only by tests that need a listener and stays null in the others, which is why stopServer
     * checks it first.
     */
    private LicenceServer server;

    /**
     * Runs after each test, so port 443 is released before the next test either binds it again or
     * expects nothing to be listening there.
     */
    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void typedNumberIsRefusedOnLogin() throws Exception {
        // Started before the click, so the login request finds a listener on 443.
        server = new LicenceServer(443);
        LoginActivity login = login();
        ((EditText) login.findViewById(R.id.activityLogin_etSerial)).setText("SN-42");
        login.findViewById(R.id.activityLogin_btnLogin).performClick();
        // Polls until the refusal dialog shows the LICENSE_INVALID text. Before that, message()
        // returns "" and the loop keeps idling.
        Phone.await(() -> message().equals(login.getString(R.string.LICENSE_INVALID)));
        // The first request the server recorded, read as a map from field name to value.
        Map<String, String> request = server.getRequests().get(0);
        assertEquals("SN-42", request.get("licenseNumber"));
        // The installation id sent must be the one the app keeps in shared preferences under
        // user_application_id.
        assertEquals(App.getSharedPreferences().getString("user_application_id", null), request.get("installationId"));
        assertEquals("LOGIN", request.get("operation"));
        // Dismissing the refusal must start no activity and leave the user logged out. Phone.idle
        // runs the click's posted work before the checks.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Phone.idle();
        assertNull(nextStarted());
        assertFalse(Service.getInstance().isUserLogged());
    }

    @Test
    public void emptyNumberShowsTheHintAndSendsNothing() {
        // No server is started here. With the serial field left empty, the click must show the
        // hint and send no request.
        LoginActivity login = login();
        login.findViewById(R.id.activityLogin_btnLogin).performClick();
        assertEquals(login.getString(R.string.login_hint_license), message());
        // The progress dialog shows for every request sent
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void serverDownIsNetworkNotAvailable() throws Exception {
        // No LicenceServer is started, so the connection to 443 fails and the app must report
        // network_not_available rather than a refusal.
        LoginActivity login = login();
        ((EditText) login.findViewById(R.id.activityLogin_etSerial)).setText("SN-42");
        login.findViewById(R.id.activityLogin_btnLogin).performClick();
        Phone.await(() -> message().equals(login.getString(R.string.network_not_available)));
        assertFalse(Service.getInstance().isUserLogged());
    }

    @Test
    public void scannedCodeFillsTheField() {
        LoginActivity login = login();
        // The scanner answers a single code in the "Barcode" extra, which goes straight into the
        // serial field.
        scan(login, new Intent().putExtra("Barcode", barcode("QR-1")));
        assertEquals("QR-1", ((EditText) login.findViewById(R.id.activityLogin_etSerial)).getText().toString());
        // With a list in the "Barcodes" extra, the field takes the first entry, so QR-2 wins over
        // QR-3.
        scan(login, new Intent().putParcelableArrayListExtra("Barcodes", new ArrayList<>(Arrays.asList(barcode("QR-2"), barcode("QR-3")))));
        assertEquals("QR-2", ((EditText) login.findViewById(R.id.activityLogin_etSerial)).getText().toString());
    }

    @Test
    public void refusedReCheckOnReturnToForegroundLogsOut() throws Exception {
        // Phone.licensed stores LIC-1 as a logged-in licence, and Phone.wifi gives the Wi-Fi
        // service an empty scan list before MainActivity is built.
        Phone.licensed();
        Phone.wifi();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        // The cold start's check finds nothing listening: unreachable, the user stays
        Phone.await(() -> !ShadowLog.getLogsForTag("Login").isEmpty());
        // Neither a dialog nor a logout follows from an unreachable server: the cold start's
        // failed check leaves the user logged in.
        assertNull(dialog());
        assertTrue(Service.getInstance().isUserLogged());

        // The server starts only after the cold start, so the request it records is the one sent
        // on the return to the foreground.
        server = new LicenceServer(443);
        // pause and stop, then restart, start and resume play the user leaving the app and coming
        // back to it.
        main.pause().stop();
        main.restart().start().resume();
        Phone.await(() -> message().equals(main.get().getString(R.string.LICENSE_INVALID)));
        assertEquals("LIC-1", server.getRequests().get(0).get("licenseNumber"));
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Phone.idle();
        // Confirming the refusal removes both stored keys and opens LoginActivity as the next
        // started activity.
        assertFalse(App.getSharedPreferences().contains("is_user_logged"));
        assertFalse(App.getSharedPreferences().contains("user_license_number"));
        assertEquals(LoginActivity.class.getName(), nextStarted());
    }

    /** Intro seen, not licensed: the launcher opens Login. */
    private static LoginActivity login() {
        // With the intro marked as seen and no licence stored, the launcher's MainActivity
        // forwards to Login. That started intent is then built into the LoginActivity this method
        // returns.
        App.getSharedPreferences().edit().putBoolean("intro_shown", true).commit();
        Phone.launch();
        return Robolectric.buildActivity(LoginActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
    }

    /** Taps the QR button and plays the scanner device, answering the scan with the given result. */
    private static void scan(LoginActivity login, Intent result) {
        login.findViewById(R.id.activityLogin_btnQRCode).performClick();
        // The intent the QR button started for a result. receiveResult replays the scanner's
        // answer against that same request.
        Intent scan = shadowOf(login).getNextStartedActivityForResult().intent;
        assertEquals(MVBarcodeScanner.ACTION_SCAN, scan.getAction());
        shadowOf(login).receiveResult(scan, Activity.RESULT_OK, result);
    }

    private static Barcode barcode(String value) {
        // Both rawValue and displayValue carry the same text, so the check holds whichever field
        // the login screen reads.
        Barcode barcode = new Barcode();
        barcode.format = Barcode.QR_CODE;
        barcode.rawValue = value;
        barcode.displayValue = value;
        return barcode;
    }

    private static AlertDialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns null when the latest dialog is not an AlertDialog or is no longer showing, for
        // example after its button was clicked.
        return dialog instanceof AlertDialog && dialog.isShowing() ? (AlertDialog) dialog : null;
    }

    private static String message() {
        AlertDialog dialog = dialog();
        // Reads the text of the platform message view, android.R.id.message, inside the alert.
        return dialog == null ? "" : String.valueOf(((TextView) dialog.findViewById(android.R.id.message)).getText());
    }

}
