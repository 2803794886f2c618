/*
 * Drives the button configuration flow under Robolectric. Each test opens Settings as a licensed
 * user, builds ConfigurationActivity from the intent that Manage buttons fires, taps a slot in the
 * selection grid and works the form. It then checks the views and what the default controller
 * holds in Realm. The helpers keep the current activities in fields, so after a test calls
 * manage() again it works on a fresh ConfigurationActivity. The network tests point Config's
 * address at a closed port or at a Board, and advance the main looper clock past the six-second
 * connection limit.
 */
package it.welvatra.stsmartcontrol;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.vision.barcode.Barcode;

import io.realm.Realm;

import it.welvatra.stsmartcontrol.core.App;
import it.welvatra.stsmartcontrol.core.Config;
import it.welvatra.stsmartcontrol.core.RealmOperations;
import it.welvatra.stsmartcontrol.model.RealmControllerButton;
import it.welvatra.stsmartcontrol.ui.activities.ConfigurationActivity;
import it.welvatra.stsmartcontrol.ui.activities.MainActivity;
import it.welvatra.stsmartcontrol.ui.fragments.configuration.ButtonSelectionFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.Board;

import static it.welvatra.stsmartcontrol.Phone.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings -> Manage buttons, the button selection grid and the button form. */
@RunWith(RobolectricTestRunner.class)
public class ButtonConfigurationTest {

    private MainActivity main;
    private ConfigurationActivity activity;

    /** A licensed user opens Settings from the toolbar menu and taps Manage buttons. */
    private void open() {
        // licensed comes before launch, so the app opens on the controller rather than on the
        // intro or login.
        Phone.licensed();
        main = Phone.launch();
        // manage() looks up the Manage buttons view on main, so Settings must already be open
        // there.
        shadowOf(main).clickMenuItem(R.id.menu_settings);
        idle();
        manage();
    }

    private void manage() {
        main.findViewById(R.id.button_manageButtons).performClick();
        // Robolectric records started activities instead of running them, so the test takes the
        // queued intent and builds ConfigurationActivity from it; setup() takes it through create,
        // start and resume.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        activity = Robolectric.buildActivity(ConfigurationActivity.class, started).setup().get();
        idle();
    }

    private void tap(int slot) {
        // slot is the adapter position in the grid, and it is also the position stored with the
        // button.
        Phone.tap(activity.findViewById(R.id.recyclerView_controllerButtons), slot);
    }

    /** Configures the slot through the form with its defaults and the given SSID, then confirms. */
    private void save(int slot, String ssid) {
        // Each call opens a fresh ConfigurationActivity, since confirming finishes the previous
        // one.
        manage();
        tap(slot);
        type(R.id.editText_ssid, ssid);
        // Only the SSID is typed; everything else keeps the form's defaults, which already allow
        // confirming.
        click(R.id.button_confirmConfiguration);
    }

    private void pick(int spinner, int position) {
        ((Spinner) activity.findViewById(spinner)).setSelection(position);
        // idle() gives any selection callback posted by the spinner a chance to run before the
        // form is read.
        idle();
    }

    private void type(int field, String text) {
        ((EditText) activity.findViewById(field)).setText(text);
    }

    private String text(int view) {
        return ((TextView) activity.findViewById(view)).getText().toString();
    }

    private void click(int view) {
        activity.findViewById(view).performClick();
        idle();
    }

    private boolean enabled(int view) {
        return activity.findViewById(view).isEnabled();
    }

    private static void answer(DialogAction action) {
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(action).performClick();
        idle();
    }

    private static List<RealmControllerButton> buttons() {
        // Reads the stored controller, not the form, so it reflects only what was confirmed.
        return RealmOperations.getDefaultController(Realm.getDefaultInstance()).getButtons();
    }

    private static void store(int id, int slot, String ssid) {
        Realm realm = Realm.getDefaultInstance();
        // Writes a button straight to Realm without the form; the tests rely on its SSID and on
        // the name built from the id, where id 2 gives "Name 2".
        RealmOperations.update(realm, RealmOperations.getDefaultController(realm),
                new RealmControllerButton(id, 1, 1, ssid, "pw", 1, slot, "Name " + id, 1));
    }

    /** Taps Import configuration: the dialog of the saved configurations. */
    private DialogFragment openImport() {
        click(R.id.button_importConfiguration);
        // The dialog is found by its fragment tag, so the tag must match the one the activity
        // shows it under.
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("ConfigurationsDialogFragment");
    }

    private Object current() {
        // Whatever fragment sits in the container, used to tell the form from the selection grid.
        return activity.getSupportFragmentManager().findFragmentById(R.id.container_framelayout);
    }

    @Test
    public void newButtonIsStoredAtItsSlotAndEditedInPlace() {
        open();
        // Slot 2 is empty, so the form opens in create mode and proposes "Button 3", the slot
        // number plus one.
        tap(2);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.textView_titleCreate).getVisibility());
        assertEquals("Button 3", text(R.id.editText_automationName));
        pick(R.id.spinner_actionType, 1);
        pick(R.id.spinner_automationType, 3);
        // Channel position 2 is checked further down as stored channel 2.
        pick(R.id.spinner_channel, 2);
        pick(R.id.spinner_pilotage, 1);
        type(R.id.editText_ssid, "Gate");
        type(R.id.editText_password, "secret");
        click(R.id.button_confirmConfiguration);
        // Confirming a new button closes the activity, so manage() must build a new one.
        assertTrue(activity.isFinishing());

        manage();
        tap(2);
        // The same slot now holds a button, so the form switches to update mode and shows the
        // saved values.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.textView_titleUpdate).getVisibility());
        assertEquals("Gate", text(R.id.editText_ssid));
        assertEquals(3, ((Spinner) activity.findViewById(R.id.spinner_automationType)).getSelectedItemPosition());
        type(R.id.editText_ssid, "Gate 2");
        click(R.id.button_confirmConfiguration);
        // The edit replaced the button in place: there is still one button, at position 2, with
        // the new SSID and the channel picked before.
        assertEquals(1, buttons().size());
        RealmControllerButton stored = buttons().get(0);
        assertEquals(2, stored.getPosition());
        assertEquals("Gate 2", stored.getWifiSsid());
        assertEquals(2, stored.getWifiChannel());
    }

    @Test
    public void confirmNeedsEveryChoiceAndSsidAndPassword() {
        open();
        tap(0);
        // The defaults already meet every rule; channel position 0 or an empty password each
        // disable confirm on their own.
        assertTrue(enabled(R.id.button_confirmConfiguration));
        pick(R.id.spinner_channel, 0);
        assertFalse(enabled(R.id.button_confirmConfiguration));
        pick(R.id.spinner_channel, 1);
        type(R.id.editText_password, "");
        assertFalse(enabled(R.id.button_confirmConfiguration));
    }

    @Test
    public void backFromTheFormAsksBeforeLeaving() {
        open();
        tap(0);
        activity.onBackPressed();
        // NEGATIVE keeps the form open; POSITIVE on the second back press drops it and returns to
        // the grid without storing anything.
        answer(DialogAction.NEGATIVE);
        assertFalse(current() instanceof ButtonSelectionFragment);
        activity.onBackPressed();
        answer(DialogAction.POSITIVE);
        assertTrue(current() instanceof ButtonSelectionFragment);
        assertTrue(buttons().isEmpty());
    }

    @Test
    public void pedestrianAndDistributorLists() {
        // The licence type is written before open(), so the form builds its lists for that
        // licence.
        App.getSharedPreferences().edit().putString("user_license_type", "CUST-DISTRIBUTOR").commit();
        open();
        tap(0);
        pick(R.id.spinner_actionType, 4);
        // With action type position 4, the automation list has 3 entries, pilotage has 7, and the
        // Wi-Fi connect button is hidden.
        assertEquals(3, ((Spinner) activity.findViewById(R.id.spinner_automationType)).getCount());
        assertEquals(7, ((Spinner) activity.findViewById(R.id.spinner_pilotage)).getCount());
        assertEquals(View.GONE, activity.findViewById(R.id.button_connectWifi).getVisibility());
    }

    @Test
    public void removedButtonLeavesTheControllerAlsoAfterAnEdit() {
        open();
        // Two saves on slot 1 create the button and then edit it, so removal is checked on a
        // button that was updated.
        save(1, "Gate");
        save(1, "Gate 2");
        manage();
        tap(1);
        click(R.id.button_decoupleButton);
        // Removal asks twice, and both answers are needed before the button is gone and the grid
        // comes back.
        answer(DialogAction.POSITIVE);
        answer(DialogAction.POSITIVE);
        assertTrue(current() instanceof ButtonSelectionFragment);
        assertTrue(buttons().isEmpty());
        tap(1);
        // The emptied slot opens a create form again.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.textView_titleCreate).getVisibility());
    }

    @Test
    public void importFillsTheFormFromOneAndDeleteRemovesSeveral() {
        open();
        // Three buttons sit at slots 0, 1 and 3, and slot 2 is tapped, so the form is for an empty
        // slot while the dialog lists all 3 stored configurations.
        store(1, 0, "Net 1");
        store(2, 1, "Net 2");
        store(3, 3, "Net 3");
        manage();
        tap(2);
        DialogFragment dialog = openImport();
        RecyclerView list = dialog.getView().findViewById(R.id.recyclerView_configurations);
        assertEquals(3, list.getAdapter().getItemCount());
        // Ticking exactly one row enables Import, which fills the form's SSID and name from that
        // configuration.
        list.getChildAt(1).findViewById(R.id.container).performClick();
        assertTrue(dialog.getView().findViewById(R.id.button_import).isEnabled());
        dialog.getView().findViewById(R.id.button_import).performClick();
        idle();
        assertEquals("Net 2", text(R.id.editText_ssid));
        assertEquals("Name 2", text(R.id.editText_automationName));

        // In the reopened dialog, ticking two rows disables Import, which needs a single choice.
        // Delete removes both: 3 stored minus 2 leaves 1.
        dialog = openImport();
        list = dialog.getView().findViewById(R.id.recyclerView_configurations);
        list.getChildAt(0).findViewById(R.id.container).performClick();
        list.getChildAt(1).findViewById(R.id.container).performClick();
        assertFalse(dialog.getView().findViewById(R.id.button_import).isEnabled());
        dialog.getView().findViewById(R.id.button_delete).performClick();
        idle();
        assertEquals(1, RealmOperations.getAllButtons(Realm.getDefaultInstance()).size());
        assertEquals(1, list.getChildCount());
        // The remaining configuration is not ticked and nothing is selected
        assertFalse(((CheckBox) list.getChildAt(0).findViewById(R.id.checkbox)).isChecked());
        assertFalse(dialog.getView().findViewById(R.id.button_delete).isEnabled());
        assertFalse(dialog.getView().findViewById(R.id.button_import).isEnabled());
    }

    @Test
    public void removeAfterAnImportRemovesTheEditedButton() {
        open();
        // Slot 0 holds Net 1 and slot 1 holds Net 2; the import below fills the form for slot 0
        // from Net 2.
        store(1, 0, "Net 1");
        store(2, 1, "Net 2");
        manage();
        tap(0);
        DialogFragment dialog = openImport();
        RecyclerView list = dialog.getView().findViewById(R.id.recyclerView_configurations);
        list.getChildAt(0).findViewById(R.id.container).performClick();
        dialog.getView().findViewById(R.id.button_import).performClick();
        idle();
        assertEquals("Net 2", text(R.id.editText_ssid));
        click(R.id.button_decoupleButton);
        answer(DialogAction.POSITIVE);
        answer(DialogAction.POSITIVE);
        // Removing deletes the button of the slot being edited, not the imported one, so only Net
        // 2 remains.
        assertEquals(1, buttons().size());
        assertEquals("Net 2", buttons().get(0).getWifiSsid());
    }

    @Test
    public void scannedWifiCodeFillsSsidAndPassword() {
        open();
        tap(0);
        click(R.id.button_wifiConfigurationQrCode);
        Intent scan = shadowOf(activity).getNextStartedActivityForResult().intent;
        // A single scanned code comes in the "Barcode" extra as JSON with ssid and password.
        shadowOf(activity).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("Barcode", code("{\"ssid\":\"Gate\",\"password\":\"pw1\"}")));
        assertEquals("Gate", text(R.id.editText_ssid));
        assertEquals("pw1", text(R.id.editText_password));
        ArrayList<Barcode> codes = new ArrayList<>();
        codes.add(code("{\"ssid\":\"Barrier\",\"password\":\"pw2\"}"));
        codes.add(code("not a wifi code"));
        // A list in the "Barcodes" extra with one Wi-Fi code and one plain text still fills the
        // fields from the Wi-Fi code.
        shadowOf(activity).receiveResult(scan, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("Barcodes", codes));
        assertEquals("Barrier", text(R.id.editText_ssid));
        assertEquals("pw2", text(R.id.editText_password));
    }

    private static Barcode code(String raw) {
        Barcode barcode = new Barcode();
        barcode.rawValue = raw;
        return barcode;
    }

    @Test
    public void connectThenAdvancedDialogSetsTheBoardNetwork() throws Exception {
        // The board is not up yet: nothing listens at its address
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        // Port 0 lets the system pick a free port, which is recorded here before the socket is
        // closed.
        Config.setIpAddress("127.0.0.1:" + closed.getLocalPort());
        closed.close();
        Board board = new Board(0);
        try {
            open();
            // The save leaves a stored button at slot 0, and the later checks follow its SSID.
            save(0, "Gate");
            manage();
            tap(0);
            click(R.id.button_connectWifi);
            Phone.join("Gate", 7);
            int joinedId = shadowOf(Phone.wifiManager()).getLastEnabledNetwork().first;
            // Wi-Fi configurations keep the SSID in double quotes, hence "\"Gate\"" for the
            // network that was joined.
            assertEquals("\"Gate\"", Phone.wifiManager().getConfiguredNetworks().stream()
                    .filter(c -> c.networkId == joinedId).findFirst().get().SSID);
            MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
            ((EditText) dialog.getCustomView().findViewById(R.id.editText_ssid)).setText("Home");
            ((EditText) dialog.getCustomView().findViewById(R.id.editText_password)).setText("pw9");
            // This send goes to the closed port; await waits until the dialog has closed before
            // the state is checked.
            answer(DialogAction.POSITIVE);
            MaterialDialog failed = dialog;
            Phone.await(() -> !failed.isShowing());
            // A send the board did not take changes nothing
            assertEquals("Gate", buttons().get(0).getWifiSsid());
            assertEquals(0, shown(R.string.network_configuration_success));

            // From here on Config points at the Board, so the advanced configuration send reaches
            // it.
            Config.setIpAddress("127.0.0.1:" + board.getPort());
            click(R.id.button_advancedConfiguration);
            answer(DialogAction.POSITIVE);
            Phone.await(() -> "Home".equals(buttons().get(0).getWifiSsid()));
            // Three actions are expected in this order, carrying the SSID and password typed into
            // the dialog.
            assertEquals("[Wi-Fi mode MiniAP, SSID Home, PSK pw9 set]", board.getActions().toString());
            assertEquals("pw9", buttons().get(0).getWifiPassword());
        } finally {
            // In finally, so the Board is stopped even when an assertion fails.
            board.stop();
        }
    }

    @Test
    public void noConnectionWithinSixSecondsShowsTheError() {
        open();
        tap(0);
        type(R.id.editText_ssid, "Far");
        click(R.id.button_connectWifi);
        // Seven seconds of main looper time passes the six-second limit, so the attempt times out
        // and the snackbar shows the error.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        TextView snack = activity.findViewById(android.support.design.R.id.snackbar_text);
        assertEquals("Unable to connect to Far.", snack.getText().toString());
    }

    @Test
    public void locationGrantedAfterTheSixSecondsJoinsNoNetwork() {
        open();
        // Location is denied only now, after launch, so the connect step starts without the
        // permission.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        tap(0);
        type(R.id.editText_ssid, "Far");
        click(R.id.button_connectWifi);
        // The user has not answered the location request yet
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        TextView snack = activity.findViewById(android.support.design.R.id.snackbar_text);
        assertEquals("Unable to connect to Far.", snack.getText().toString());
        assertTrue(Phone.wifiManager().getConfiguredNetworks().isEmpty());
        // A grant that arrives after the timeout must not start a join, so there is still no
        // configured network.
        PermissionTest.answer(PackageManager.PERMISSION_GRANTED);
        assertTrue(Phone.wifiManager().getConfiguredNetworks().isEmpty());
    }

    /** How many views on the form's screen show the text. */
    private int shown(int text) {
        idle();
        ArrayList<View> views = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches views whose text contains the string, ignoring case, and
        // searches only the activity's own window.
        activity.getWindow().getDecorView().findViewsWithText(views, activity.getString(text), View.FIND_VIEWS_WITH_TEXT);
        return views.size();
    }
}
