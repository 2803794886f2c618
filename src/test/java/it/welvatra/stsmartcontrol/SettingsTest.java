/*
 * Robolectric tests that open the Settings screen from a licensed start, drive it by clicks, and
 * check the shared preferences, started intents, dialogs and snackbars that result. open() hands
 * each test the MainActivity with Settings shown, and SkinTest uses it too. started() removes and
 * returns the next intent the application started, so a test must take intents in the same order
 * it clicked. The log test reads the sent zip back through the activity's content resolver. The
 * last test deletes the log folder to reach the branch where no file exists.
 */
package it.welvatra.stsmartcontrol;

import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import io.realm.Realm;

import it.welvatra.stsmartcontrol.core.App;
import it.welvatra.stsmartcontrol.core.RealmOperations;
import it.welvatra.stsmartcontrol.model.RealmControllerButton;
import it.welvatra.stsmartcontrol.ui.activities.LoginActivity;
import it.welvatra.stsmartcontrol.ui.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import static it.welvatra.stsmartcontrol.Phone.idle;
import static it.welvatra.stsmartcontrol.Phone.launch;
import static it.welvatra.stsmartcontrol.Phone.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings switches, links, logout and the log files sent by five taps on the logo. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /** A licensed start, then Settings from the controller's toolbar menu. */
    static MainActivity open() {
        Phone.licensed();
        MainActivity activity = launch();
        shadowOf(activity).clickMenuItem(R.id.menu_settings);
        // Callers look up Settings views straight after this returns, so pending work is drained
        // here once rather than in every test.
        idle();
        return activity;
    }

    /**
     * Robolectric's getNextStartedActivity removes the intent it returns and gives null when none
     * is queued, so each call consumes one start.
     */
    static Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * The taps are not separated by idle(), so they count as one quick burst; idle() runs once
     * after the last tap.
     */
    static void tapLogo(MainActivity activity, int taps) {
        for (int i = 0; i < taps; i++) {
            activity.findViewById(R.id.settings_topLogo).performClick();
        }
        idle();
    }

    @Test
    public void switchesAreStoredAndFollowedByControllerAndNextStart() {
        MainActivity activity = open();
        activity.findViewById(R.id.switch_network_info).performClick();
        activity.findViewById(R.id.switch_cancel_network).performClick();
        idle();
        // Each default passed to getBoolean is the opposite of the expected value, so these checks
        // pass only if the clicks actually stored a value.
        assertFalse(App.getSharedPreferences().getBoolean("switch_network_info", true));
        assertTrue(App.getSharedPreferences().getBoolean("delete_network_info_on_startup", false));

        activity.onBackPressed();
        idle();
        // With network info switched off, the controller hides both side button lists.
        assertEquals(View.GONE, activity.findViewById(R.id.recyclerView_leftButtons).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.recyclerView_rightButtons).getVisibility());

        Realm realm = activity.getRealmInstance();
        // The stored button uses GATE, which matches one of the two networks added next; HOME
        // matches nothing and serves as the control case.
        RealmOperations.update(realm, RealmOperations.getDefaultController(realm),
                new RealmControllerButton(1, 1, 1, "GATE", "secret", 1, 0, "Gate", 1));
        // Configured network SSIDs are held in quotes, the form WifiConfiguration uses for
        // plain-text names.
        for (String ssid : new String[]{"\"GATE\"", "\"HOME\""}) {
            WifiConfiguration config = new WifiConfiguration();
            config.SSID = ssid;
            Phone.wifiManager().addNetwork(config);
        }
        // A second launch reads the delete-on-startup flag set above. Of GATE and HOME, only the
        // network tied to the stored button is removed.
        launch();
        List<String> left = new ArrayList<>();
        for (WifiConfiguration config : Phone.wifiManager().getConfiguredNetworks()) {
            left.add(config.SSID);
        }
        assertEquals("[\"HOME\"]", left.toString());
    }

    @Test
    public void supplierDescriptionShowsAndLinksOpenTheBrowser() {
        // commit() writes synchronously, so the description is in place before Settings reads it.
        App.getSharedPreferences().edit().putString("user_supplier_description", "Gates & Co").commit();
        MainActivity activity = open();
        assertEquals("Gates & Co", ((TextView) activity.findViewById(R.id.settings_topName)).getText().toString());
        // When a supplier description is present, the name is shown and the logo is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.settings_topLogo).getVisibility());
        activity.findViewById(R.id.button_privacyPolicy).performClick();
        // The intent is taken right after each click; if both were popped at the end, they would
        // still come out in click order, but only because of the queue.
        Intent privacy = started();
        activity.findViewById(R.id.button_help).performClick();
        Intent help = started();
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        assertEquals(activity.getString(R.string.url_privacy), privacy.getDataString());
        assertEquals(Intent.ACTION_VIEW, help.getAction());
        assertEquals(activity.getString(R.string.url_support), help.getDataString());
    }

    @Test
    public void confirmedLogoutRemovesTheLicenceAndOpensLogin() {
        open().findViewById(R.id.button_logout).performClick();
        idle();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        idle();
        // contains() checks that both keys were removed, not merely set to false or empty.
        assertFalse(App.getSharedPreferences().contains("is_user_logged"));
        assertFalse(App.getSharedPreferences().contains("user_license_number"));
        assertEquals(LoginActivity.class.getName(), nextStarted());
    }

    @Test
    public void fiveQuickLogoTapsSendTheZippedLogs() throws Exception {
        MainActivity activity = open();
        App.log("line for the vendor");
        // Four taps, a 400 ms pause, then four more make eight taps and no send, which shows the
        // count started over after the pause. The ninth tap below is the fifth quick tap in a row,
        // and that one sends.
        tapLogo(activity, 4);
        Thread.sleep(400); // OnClickListenerCustom reads the wall clock
        tapLogo(activity, 4);
        assertNull(started());
        tapLogo(activity, 1);
        Intent send = started();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The zip is served through the app's own content provider authority, not as a file path.
        assertEquals("it.welvatra.stsmartcontrol.provider", uri.getAuthority());
        String logs = "";
        // Left open: closing the provider's descriptor under Robolectric needs java.io opened to it
        ZipInputStream zip = new ZipInputStream(activity.getContentResolver().openInputStream(uri));
        for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
            // Each entry must sit in SmartControl_Logs and be named SmartControl_, eight digits,
            // then _0.txt.
            assertTrue(entry.getName(), entry.getName().matches("SmartControl_Logs/SmartControl_\\d{8}_0\\.txt"));
            // With the \A delimiter, Scanner returns the rest of the current entry as one token,
            // because ZipInputStream signals end of data at each entry boundary. An empty entry
            // would make next() throw.
            logs += new Scanner(zip).useDelimiter("\\A").next();
        }
        assertTrue(logs, logs.contains("line for the vendor"));
    }

    @Test
    public void withoutLogFolderASnackbarSaysSo() {
        MainActivity activity = open();
        // This needs the folder to exist after open(); otherwise listFiles() returns null and the
        // loop throws. The files are deleted first because File.delete does not remove a non-empty
        // folder.
        for (File file : new File(activity.getFilesDir(), "SmartControl_Logs").listFiles()) {
            file.delete();
        }
        new File(activity.getFilesDir(), "SmartControl_Logs").delete();
        tapLogo(activity, 5);
        assertNull(started());
        // The snackbar text is found through the design library's own id in the activity's view
        // tree.
        TextView text = activity.findViewById(android.support.design.R.id.snackbar_text);
        assertNotNull(text);
        assertEquals("No Log File Found", text.getText().toString());
    }
}
