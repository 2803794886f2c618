/*
 * Tests MainActivity's remote controller against a Board that records the commands it receives.
 * licensedPhoneWithBoard starts the board on a free port, points Config at it, stores a licensed
 * user and saves four buttons in Realm. Each test then builds the activity with this class's
 * launch(), which keeps the ActivityController and the activity in fields for lifecycle calls and
 * view lookups. Phone's helpers play the Wi-Fi service, scans, taps and network joins. The checks
 * read drawable resource ids from ImageViews, button state from Realm and the board's list of
 * actions. stopBoard closes the board after every test.
 */
package it.welvatra.stsmartcontrol;

import android.content.Context;
import android.content.Intent;
import android.net.IpConfiguration;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import io.realm.Realm;

import it.welvatra.stsmartcontrol.core.App;
import it.welvatra.stsmartcontrol.core.Config;
import it.welvatra.stsmartcontrol.core.RealmOperations;
import it.welvatra.stsmartcontrol.model.RealmControllerButton;
import it.welvatra.stsmartcontrol.ui.activities.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWifiManager;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.Board;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The controller draws the stored buttons with their Wi-Fi levels; a tap joins the button's
 * network and sends its command to the board; Wi-Fi off and going to the background reset the networks.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteControllerTest {

    // The cells of the 8-button controller that licensedPhoneWithBoard stores no button at
    private static final int[] EMPTY_CELLS = {2, 4, 6, 7};

    /**
     * Created before each test and closed after it. Its port is handed to Config so the app talks
     * to it.
     */
    private Board board;
    /**
     * Set by launch() and used by tests that drive pause, stop or destroy.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void licensedPhoneWithBoard() throws IOException {
        // Port 0 lets the system pick a free port, which is read back through getPort.
        board = new Board(0);
        // Set before any launch, so every command goes to the local board unless a test points
        // Config elsewhere.
        Config.setIpAddress("127.0.0.1:" + board.getPort());
        Phone.licensed();
        // Stored as the configuration stores them: position, channel, pilotage, SSID
        store(0, 1, 1, "GateA");
        // Buttons sit at positions 0, 1, 3 and 5, which leaves cells 2, 4, 6 and 7 empty as
        // EMPTY_CELLS lists.
        store(1, 3, 2, "GateB");
        store(3, 2, 1, "GateC");
        store(5, 4, 6, "GateD");
    }

    @After
    public void stopBoard() {
        board.stop();
    }

    @Test
    public void controllerDrawsStoredButtonsWithScannedLevels() {
        // GateC is not in the scan list, so its label and cell keep the lowest level throughout.
        Phone.wifi().setScanResults(Arrays.asList(scan("GateA"), scan("GateB"), scan("GateD")));
        // Level runs from 0 to 4, so the percentage set is 0, 0.25, 0.5, 0.75 and 1.
        for (int level = 0; level <= 4; level++) {
            // The phone rates every scanned network at this level; checkNetworks reads it on resume, then every 5 s
            ShadowWifiManager.setSignalLevelInPercent(level / 4f);
            // The first pass launches the activity. Later passes advance the main looper 5 s, so
            // the periodic check reads the new level.
            if (level == 0)
                launch();
            else
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            // The expected icon is rc_ico_wifi_0 plus the level, for example the third drawable
            // after rc_ico_wifi_0 at level 3. GateA is on the left list, and GateB, GateC and
            // GateD are rows 0 to 2 on the right.
            assertEquals(R.drawable.rc_ico_wifi_0 + level, label(R.id.recyclerView_leftButtons, 0, "Gate GateA"));
            assertEquals(R.drawable.rc_ico_wifi_0 + level, label(R.id.recyclerView_rightButtons, 0, "Gate GateB"));
            assertEquals(R.drawable.rc_ico_wifi_0, label(R.id.recyclerView_rightButtons, 1, "Gate GateC"));
            assertEquals(R.drawable.rc_ico_wifi_0 + level, label(R.id.recyclerView_rightButtons, 2, "Gate GateD"));
            // Cell 5 (GateD) is drawn reachable at any level above 0, while cell 3 (GateC, never
            // scanned) stays unreachable.
            assertEquals(level > 0 ? R.drawable.configured_button_selector_reachable
                    : R.drawable.configured_button_selector_unreachable, look(5));
            assertEquals(R.drawable.configured_button_selector_unreachable, look(3));
        }
        // The grid has 8 children whether or not a button is stored in a cell.
        assertEquals(8, list(R.id.recyclerView_controllerButtons).getChildCount());
        for (int cell : EMPTY_CELLS)
            assertEquals(R.drawable.rc_black_btn_default, look(cell));
    }

    @Test
    public void networkInfoSwitchedOffHidesTheLabels() {
        // With switch_network_info false, both side lists are hidden.
        App.getSharedPreferences().edit().putBoolean("switch_network_info", false).commit();
        launch();
        assertEquals(View.GONE, list(R.id.recyclerView_leftButtons).getVisibility());
        assertEquals(View.GONE, list(R.id.recyclerView_rightButtons).getVisibility());
    }

    @Test
    public void tapJoinsTheButtonNetworkAndSendsItsCommand() throws InterruptedException {
        launch();
        // Cell 1 holds GateB. The phone is on no network, so the tap makes the app add and enable
        // a Wi-Fi configuration for it.
        tap(1);
        WifiConfiguration config = Phone.wifiManager().getConfiguredNetworks().get(0);
        // WifiConfiguration keeps the SSID in double quotes.
        assertEquals("\"GateB\"", config.SSID);
        assertTrue(shadowOf(Phone.wifiManager()).isNetworkEnabled(config.networkId));
        // The network is set to a static address with gateway 192.168.0.50. The phone's own
        // address must be another host in 192.168.0.x.
        assertEquals(IpConfiguration.IpAssignment.STATIC, config.getIpAssignment());
        assertEquals("192.168.0.50", config.getStaticIpConfiguration().getGateway().getHostAddress());
        String ip = config.getStaticIpConfiguration().getIpAddress().getAddress().getHostAddress();
        assertTrue(ip, ip.startsWith("192.168.0.") && !ip.equals("192.168.0.50"));

        // The phone joins the network: supplicant COMPLETED, then the requested Wi-Fi network is available
        Phone.join("GateB", config.networkId);
        // The command is sent on a network thread, so the test polls until the LED shows success.
        Phone.await(() -> led() == R.drawable.rc_led_ok);
        // Exactly one command reached the board, with the text expected for GateB's button.
        assertEquals(Arrays.asList("Button 12 pressed"), board.getActions());
        assertTrue(shows(R.string.snackbar_on_command_sent));
        // The redrawn controller shows no button icon on an empty cell
        for (int cell : EMPTY_CELLS)
            assertEquals(0, image(list(R.id.recyclerView_controllerButtons).getChildAt(cell).findViewById(R.id.imageView_buttonIcon)));
        // The success pattern: two pulses
        assertArrayEquals(new long[]{0, 100, 100, 100}, shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).getPattern());
    }

    @Test
    public void onTheButtonNetworkTheCommandGoesAtOnce() throws InterruptedException {
        launch();
        // The phone already reports GateD with network id 7, so tapping GateD's cell 5 sends at
        // once and adds no configuration.
        Phone.onNetwork("GateD", 7);
        tap(5);
        Phone.await(() -> led() == R.drawable.rc_led_ok);
        assertEquals(Arrays.asList("Button 803 pressed"), board.getActions());
        assertTrue(Phone.wifiManager().getConfiguredNetworks().isEmpty());
    }

    @Test
    public void boardDownGivesTheErrorLedAfterFiveAttempts() throws Exception {
        // A board that drops every connection; the phone's clock at each attempt
        ServerSocket down = new ServerSocket(0, 10, InetAddress.getLoopbackAddress());
        // The accept thread appends to this list while the test thread reads it, hence a
        // copy-on-write list.
        List<Long> attempts = new CopyOnWriteArrayList<>();
        // Each connection is accepted and closed at once. SystemClock.uptimeMillis is
        // Robolectric's looper clock here, which moves when the looper is advanced rather than
        // with wall time.
        new Thread(() -> {
            try {
                while (true) {
                    try (Socket attempt = down.accept()) {
                        attempts.add(SystemClock.uptimeMillis());
                    }
                }
            } catch (IOException closed) {
            }
        }).start();
        Config.setIpAddress("127.0.0.1:" + down.getLocalPort());
        launch();
        Phone.onNetwork("GateD", 7);
        tap(5);
        Phone.await(() -> {
            // Each poll advances the looper clock by 100 ms, letting the app's pauses between
            // attempts elapse.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return led() == R.drawable.rc_led_ko;
        });
        // Closing the socket makes accept throw, which ends the accept thread through its empty
        // catch.
        down.close();
        // The LED turns to error only after exactly five connection attempts.
        assertEquals(5, attempts.size());
        // Each attempt waits a pause after the one before
        for (int i = 1; i < attempts.size(); i++)
            assertTrue(attempts.toString(), attempts.get(i) - attempts.get(i - 1) >= 300);
    }

    @Test
    public void emptyCellSecondTapAndNoConnection() {
        launch();
        // Cell 2 is empty, so the tap only shows the wrong-button toast.
        tap(2);
        assertTrue(shows(R.string.selection_wrong_button_toast));
        // The first tap on GateB puts it in the queue, and a second tap on the queued button
        // cancels it.
        tap(1);
        assertTrue(stored("GateB").isInQueue());
        tap(1);
        assertTrue(shows(R.string.snackbar_queue_cancelled));
        assertFalse(stored("GateB").isInQueue());
        // A third tap queues GateB again, but no join follows. After 24 s the LED is still off, at
        // 25 s it shows the error with the impossible-connection snackbar, and the board receives
        // nothing.
        tap(1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(24));
        assertEquals(R.drawable.rc_led_off, led());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(R.drawable.rc_led_ko, led());
        assertTrue(shows(R.string.snackbar_impossible_connection));
        assertTrue(board.getActions().isEmpty());
    }

    @Test
    public void wifiSwitchedOffClearsLevelsAndActiveButton() throws InterruptedException {
        // Only GateD is scanned, so it is the only button with a level to clear.
        Phone.wifi().setScanResults(Arrays.asList(scan("GateD")));
        launch();
        Phone.onNetwork("GateD", 7);
        tap(5);
        Phone.await(() -> led() == R.drawable.rc_led_ok);
        assertTrue(stored("GateD").isActive());
        // Broadcasts the Wi-Fi service being disabled, as the system does when the user switches
        // Wi-Fi off.
        activity.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED));
        Phone.idle();
        // After the broadcast the active button is cleared, its stored strength is 0, and its
        // label and cell fall back to the lowest level.
        assertFalse(stored("GateD").isActive());
        assertEquals(0, stored("GateD").getLastWifiStrength());
        assertEquals(R.drawable.rc_ico_wifi_0, label(R.id.recyclerView_rightButtons, 2, "Gate GateD"));
        assertEquals(R.drawable.configured_button_selector_unreachable, look(5));
    }

    @Test
    public void backgroundDisablesButtonNetworksAndReconnects() {
        launch();
        // The user backs out of the app and opens it again from the launcher
        activity.onBackPressed();
        controller.pause().stop().destroy();
        launch();
        // Both networks are saved and enabled after the second launch: GateB matches a stored
        // button's SSID, while Home matches none.
        int gate = saved("GateB"), home = saved("Home");
        // Sending the activity to the background must disable GateB, keep Home enabled and leave
        // the phone connected to Home.
        controller.pause().stop();
        ShadowWifiManager wifi = shadowOf(Phone.wifiManager());
        assertFalse(wifi.isNetworkEnabled(gate));
        assertTrue(wifi.isNetworkEnabled(home));
        assertEquals("\"Home\"", Phone.wifiManager().getConnectionInfo().getSSID());
    }

    // --- playing the phone and reading the screen ---

    private static void store(int position, int channel, int pilotage, String ssid) {
        // Ensures the default controller exists, then adds a button to it with a fresh id from
        // getNextButtonId. Each call opens the default Realm on the test thread.
        Realm realm = Realm.getDefaultInstance();
        RealmOperations.createDefaultController(realm);
        RealmOperations.update(realm, RealmOperations.getDefaultController(realm), new RealmControllerButton(
                RealmOperations.getNextButtonId(realm), 1, 2, ssid, "pw", channel, position, "Gate " + ssid, pilotage));
    }

    private static RealmControllerButton stored(String ssid) {
        // Takes the first button stored with that SSID and throws if there is none.
        return RealmOperations.getButton(Realm.getDefaultInstance(), ssid).get(0);
    }

    private static ScanResult scan(String ssid) {
        // A scan entry with only the SSID set, which is enough for the app to match a button by
        // name.
        ScanResult result = new ScanResult();
        result.SSID = ssid;
        return result;
    }

    /** A network the phone has saved and enabled. */
    private static int saved(String ssid) {
        WifiConfiguration config = new WifiConfiguration();
        // The SSID is quoted as WifiConfiguration expects. enableNetwork with false enables this
        // network without disabling the others.
        config.SSID = "\"" + ssid + "\"";
        int id = Phone.wifiManager().addNetwork(config);
        Phone.wifiManager().enableNetwork(id, false);
        return id;
    }

    private void launch() {
        Phone.wifi();
        // Builds MainActivity from the same launcher intent as Phone.launch, but keeps the
        // ActivityController so tests can drive its lifecycle.
        controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        activity = controller.get();
        Phone.idle();
    }

    private void tap(int position) {
        Phone.tap(list(R.id.recyclerView_controllerButtons), position);
    }

    private RecyclerView list(int id) {
        return activity.findViewById(id);
    }

    private static int image(View view) {
        ImageView image = (ImageView) view;
        // getCreatedFromResId gives the resource the drawable was loaded from, so tests can
        // compare it with R.drawable ids.
        return image.getDrawable() == null ? 0 : shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    private int look(int cell) {
        // Reads the button background of the grid child at index cell, which the tests compare
        // with the reachable, unreachable or default drawables.
        return image(list(R.id.recyclerView_controllerButtons).getChildAt(cell).findViewById(R.id.imageView_button));
    }

    private int led() {
        return image(activity.findViewById(R.id.imageView_controllerLed));
    }

    /** The level icon of a side label, once its name is checked. */
    private int label(int side, int row, String name) {
        // The name is asserted first, so a label in an unexpected row fails on its text rather
        // than on its icon.
        View label = list(side).getChildAt(row);
        assertEquals(name, ((TextView) label.findViewById(R.id.textView_wifiName)).getText().toString());
        return image(label.findViewById(R.id.imageView_wifiSignal));
    }

    private boolean shows(int text) {
        // Idling first lets posted UI work, such as a snackbar, join the view tree before the
        // search.
        Phone.idle();
        return shows(activity.getWindow().getDecorView(), activity.getString(text));
    }

    private static boolean shows(View view, String text) {
        // Searches the view tree depth-first for a TextView whose text equals the given string
        // exactly, and stops at the first match.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()))
            return true;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
            if (shows(((ViewGroup) view).getChildAt(i), text))
                return true;
        return false;
    }
}
