/*
 * Drives a remote-control screen where each button names a Wi-Fi network and a command: tapping a
 * button joins that network and sends the command over HTTP. A tap goes to managePressedButton,
 * which cancels the pending command, sends at once when the device is already on the button's
 * network, or stores the target in the queue fields and joins it through connectToWifi. The
 * listener built in configureNetworkReceiverManager reports the join result and on success calls
 * sendCommand, which retries failed requests up to GlobalConstants.HTTP_REQUEST_MAX_ATTEMPTS. The
 * queue fields, mLastTappedButton and isSendCommandPermitted are state shared by these paths;
 * clearCommandQueue resets the queue and the send gate, and callers that abandon a command also
 * null mLastTappedButton. Alongside this, a loop every 5000 ms refreshes per-button signal
 * strengths, and lifecycle callbacks stop the work on pause and disable the buttons' networks when
 * the app goes to background.
 */
package it.welvatra.stsmartcontrol.ui.activities;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Network;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.Space;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import io.realm.RealmResults;

import it.welvatra.stsmartcontrol.R;
import it.welvatra.stsmartcontrol.base.BaseLicenseActivity;
import it.welvatra.stsmartcontrol.components.RemoteControllerListener;
import it.welvatra.stsmartcontrol.components.vibration.Vibration25;
import it.welvatra.stsmartcontrol.components.vibration.Vibration26;
import it.welvatra.stsmartcontrol.components.vibration.VibrationImpl;
import it.welvatra.stsmartcontrol.core.App;
import it.welvatra.stsmartcontrol.core.FragmentNavigationManager;
import it.welvatra.stsmartcontrol.core.GlobalConstants;
import it.welvatra.stsmartcontrol.core.LicenseManager;
import it.welvatra.stsmartcontrol.core.OnClickListenerCustom;
import it.welvatra.stsmartcontrol.core.RealmOperations;
import it.welvatra.stsmartcontrol.core.Service;
import it.welvatra.stsmartcontrol.core.ServiceOperation;
import it.welvatra.stsmartcontrol.core.Utility;
import it.welvatra.stsmartcontrol.core.ZForeground;
import it.welvatra.stsmartcontrol.model.RealmControllerButton;
import it.welvatra.stsmartcontrol.ui.fragments.ControllerFragment;
import it.welvatra.stsmartcontrol.ui.fragments.SettingsFragment;
import it.welvatra.stsmartcontrol.wifi.NetworkReceiverManager;
import it.welvatra.stsmartcontrol.wifi.NetworkStateReceiver;
import it.welvatra.stsmartcontrol.wifi.NetworksReceiver;
import it.welvatra.stsmartcontrol.wifi.NetworksScanner;
import it.welvatra.stsmartcontrol.wifi.Reachability;
import it.welvatra.stsmartcontrol.wifi.StaticIPManager;
import it.welvatra.stsmartcontrol.wifi.WifiStateReceiver;
import it.welvatra.stsmartcontrol.wifi.WifiStateReceiverListener;

import java.util.List;
import java.util.Random;

/**
 * Activity that owns the command queue and the Wi-Fi join/send flow, and also receives Wi-Fi
 * on/off callbacks and app foreground/background changes.
 */
public class MainActivity extends BaseLicenseActivity implements
        WifiStateReceiverListener, ZForeground.Listener {

    private final static String TAG = MainActivity.class.getSimpleName();

    private Toolbar mToolbar;
    private Menu mMenu;
    private FragmentNavigationManager mFragmentNavigationManager;

    private NetworkStateReceiver mNetworkStateReceiver;
    private WifiStateReceiver mWifiStateReceiver;
    private NetworksReceiver mNetworksReceiver;
    private NetworksScanner mNetworksScanner;
    private Reachability reachabilityTask;

    private VibrationImpl mVibration;

    private RemoteControllerListener mRemoteControllerListener;

    private List<ScanResult> mLastScannedNetworks;
    private Handler mHandler;
    private LicenseManager mLicenseManager;
    private NetworkReceiverManager mNetworkReceiverManager;

    /**
     * Cleared in resetActiveButtonAndFlags; this class never sets it to true.
     */
    private boolean isOnConnected;
    /**
     * Gate that allows one HTTP command in flight: sendCommand closes it before each request and
     * reopens it only after that request's result is handled, when the queue is cleared, or right
     * before a scheduled retry.
     */
    private boolean isSendCommandPermitted = true;

    private WifiInfo mCurrentWifiInfo;
    private WifiManager mWifiManager;

    private ZForeground mZForegroundManager;
    private final Handler wifiScanHandler = new Handler();
    /**
     * Delay in milliseconds between runs of the checkNetworks loop.
     */
    private int wifiScannerTimer = 5000;

    /**
     * Target of the pending command; queueSSID holds the button's SSID without the surrounding
     * quotes that WifiConfiguration uses.
     */
    private String queueSSID = null;
    private String queuePassword = null;
    /**
     * Network id the queued command must be sent on; -1 means none. networkConnected compares it
     * with the id the device actually joined.
     */
    private int queueNetId = -1;

    /**
     * Delay in milliseconds before a failed command is sent again.
     */
    private int queueRetryTimer = 300;
    /**
     * Runs only the delayed retries of sendCommand, so clearing its callbacks cancels any retry
     * that is waiting.
     */
    private final Handler queueHandler = new Handler();

    /**
     * Network id the device reported when it last connected, or -1 if that connection had no id.
     */
    private int currentNetId = -1;

    /**
     * Button whose command is pending or being sent; a second tap on a button with the same SSID
     * cancels it instead of queuing again.
     */
    RealmControllerButton mLastTappedButton;

    /**
     * Number of send attempts for the current command; sendCommand increments it before each
     * request, so the first failure reads 1.
     */
    private int queueAttempts = 0;

    /**
     * A command counts as queued only when both SSID and password are non-null; queueNetId is not
     * checked, and an empty password still counts.
     */
    private boolean isCommandInQueue() {
        boolean res = queuePassword != null && queueSSID != null;
        Log.d(TAG, "In queue = " + res);

        return res;
    }

    /**
     * Abandons the pending command: empties the queue, reopens the send gate, cancels any waiting
     * retry and the reachability task, stops HTTP work in progress, clears the in-queue flag of
     * the stored buttons and redraws the controller.
     */
    private void clearCommandQueue() {

        Log.d(TAG, "clearCommandQueue()");
        App.log("Commands queue cleared");

        queueSSID = null;
        queuePassword = null;
        queueNetId = -1;

        queueAttempts = 0;
        isSendCommandPermitted = true;
        // Without this, a retry already posted by sendCommand would still fire after the queue was
        // cleared.
        queueHandler.removeCallbacksAndMessages(null);

        if (reachabilityTask != null) {
            reachabilityTask.cancel(true);
        }

        Service.getInstance().stopOkHttpNetworkingOperations();
        RealmOperations.resetButtonsInQueue(getRealmInstance());
        updateRemoteController();
    }

    /**
     * Only stores the target; it does not connect or send. The caller starts the connection or
     * calls sendCommand afterwards.
     */
    private void addCommandToQueue(final int targetNetId, final String targetSSID, final String targetPassword) {

        App.log("Command added to queue");

        queueNetId = targetNetId;
        queueSSID = targetSSID;
        queuePassword = targetPassword;
    }

    public void openLoginActivity() {

        // NEW_TASK together with CLEAR_TASK starts the login screen in a fresh task and drops this
        // activity from the back stack.
        Intent loginIntent = new Intent(getApplicationContext() , LoginActivity.class);
        loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(loginIntent);
    }

    public void openIntroActivity() {

        Intent introIntent = new Intent(getApplicationContext(), IntroActivity.class);
        introIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(introIntent);
    }

    /**
     * Picks the vibration class by API level, then checks first-run state: without the intro flag
     * it opens the intro and returns before the toolbar, fragments, license manager and Wi-Fi
     * receiver are set up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        mWifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        // API 25 (N_MR1) and below gets Vibration25; newer versions get Vibration26.
        if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
            mVibration = new Vibration25(getApplicationContext());
        } else {
            mVibration = new Vibration26(getApplicationContext());
        }

        mZForegroundManager = ZForeground.init(this.getApplication());
        mZForegroundManager.addListener(this);

        SharedPreferences sp = App.getSharedPreferences();
        boolean isIntroAlreadyShown = sp.getBoolean(GlobalConstants.K_SP_INTRO_SHOWN, false);

        if (!isIntroAlreadyShown) {
            openIntroActivity();
            return;
        }

        // A user who is not logged in is sent to the login screen, but the rest of the setup below
        // still runs.
        boolean isUserLogged = sp.getBoolean("is_user_logged", false);

        if (!isUserLogged) {
            openLoginActivity();
        }

        mLicenseManager = new LicenseManager(this);

        mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);

        mFragmentNavigationManager = new FragmentNavigationManager(this, R.id.container_framelayout);
        mFragmentNavigationManager.replace(ControllerFragment.newInstance());

        // The location permission prompt is shown only to a logged-in user.
        if (isUserLogged) {
            checkPermissions();
        }

        // The Wi-Fi state receiver stays registered until onDestroy and calls back into the
        // onWifiState* methods of this class.
        mWifiStateReceiver = new WifiStateReceiver(this);
        registerWifiStateBroadcastReceiver();
        // Deletes saved networks that match the buttons only when the startup preference enables
        // it.
        removeConfiguredNetworksIfNeeded();

        updateLogo(mToolbar);
    }

    /**
     * Creates the network manager once and wires its three callbacks to the command queue.
     * onResume calls this only when Utility reports that no settings permission is required.
     */
    private void configureNetworkReceiverManager() {

        mNetworkReceiverManager = new NetworkReceiverManager(this);
        mNetworkReceiverManager.setNetworkListener(new NetworkReceiverManager.OnNetworkListener() {

            // Called after a join finishes. If a command is queued and the device landed on a
            // different network, it retries while time remains or gives up; otherwise it posts
            // sendCommand for the last tapped button.
            @Override
            public void networkConnected(final int elapsedTime, final int timeout) {

                Log.d(TAG, "networkConnected() - elapsedTime: " + elapsedTime + " - timeout: " + timeout);

                mWifiManager.startScan();


                // Caches the connection info that onResume also refreshes.
                if (mWifiManager != null) {
                    mCurrentWifiInfo = mWifiManager.getConnectionInfo();
                }

                App.log("Network connected: " + (mCurrentWifiInfo == null ? "0" : mCurrentWifiInfo.getSSID()));

                currentNetId = mWifiManager.getConnectionInfo().getNetworkId();

                if (isCommandInQueue()) {

                    // A currentNetId of -1 (no id reported) is not treated as a different network,
                    // so the command is still sent.
                    if (queueNetId != currentNetId && currentNetId != -1) {

                        runOnUiThread(() -> {

                            // Retries only while more than 1000 of the timeout is left, and passes
                            // the remaining time as the new timeout. Example: timeout 10000 and
                            // elapsed 4000 gives 4000 < 9000, so it retries with 6000; elapsed
                            // 9500 fails the test and shows the error.
                            if (elapsedTime < (timeout - 1000)) {
                                Log.d(TAG, "networkConnected() - should retry....");
                                connectToWifi(mLastTappedButton, (timeout - elapsedTime));
                            } else {
                                Log.v("NETWORK-DIFFERENT", "Connected to a different network. show error");
                                RealmOperations.resetButtonsInQueue(getRealmInstance());
                                mLastTappedButton = null;
                                clearCommandQueue();
                                Utility.getSnackbar(MainActivity.this, getString(R.string.snackbar_impossible_connection)).show();
                            }
                        });
                        return;
                    }

                    // Posting to the main looper sends the command on the UI thread, after the
                    // current callback has returned.
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            sendCommand(mLastTappedButton);
                        }
                    }, 0);

                }
            }

            // Passes the newly available Network to Service so later HTTP requests can use it;
            // this runs on the main thread.
            @Override
            public void networkAvailable(Network network) {

                (new Handler(Looper.getMainLooper())).post(() -> {
                    Service.getInstance().updateNetworkHttpClient(network);
                });
            }

            // A retry re-enables the queued network id. Without a retry the error LED is shown,
            // the queue is dropped and a snackbar reports that no connection was possible.
            @Override
            public void networkConnectionFailed(boolean shouldRetry, int attemptNumber) {
                (new Handler(Looper.getMainLooper())).post(() -> {

                    if (shouldRetry) {
                        mWifiManager.enableNetwork(queueNetId , true);
                        Log.v("NETWORK-CONN-TIMEOUT", "networkConnectionFailed: " + shouldRetry + " - attemptNumber: " + attemptNumber);
                    } else {
                        Log.v("NETWORK-CONN-TIMEOUT", "shouldRetry ===> false!: " + currentNetId + "/" + queueNetId + " - isCommandInQueue:" + isCommandInQueue());
                        if (mRemoteControllerListener != null) {
                            mRemoteControllerListener.showErrorLed();
                        }

                        RealmOperations.resetButtonsInQueue(getRealmInstance());
                        mLastTappedButton = null;
                        clearCommandQueue();
                        Utility.getSnackbar(MainActivity.this, getString(R.string.snackbar_impossible_connection)).show();
                    }
                });

            }
        });
    }

    /**
     * Keeps the menu so the settings fragment callbacks can hide and show the settings item.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        mMenu = menu;
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The settings item opens the settings fragment; the toolbar's up arrow acts like Back.
        switch (item.getItemId()) {
            case R.id.menu_settings:
                mFragmentNavigationManager.replace(SettingsFragment.newInstance());
                return true;
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * On the controller fragment Back finishes the activity; on any other fragment, or before
     * navigation exists, the default back handling runs.
     */
    @Override
    public void onBackPressed() {

        if (mFragmentNavigationManager == null || mFragmentNavigationManager.getCurrentFragment() == null
                || !(mFragmentNavigationManager.getCurrentFragment() instanceof ControllerFragment)) {

            super.onBackPressed();
        } else {

            finish();
        }
    }

    /**
     * Starts or creates the network manager, refreshes connection info, rechecks the license when
     * asked, restores the last tapped button as active, and starts the scan loop.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // The manager is built once, and only after Utility reports no settings permission is
        // needed; until then no join results reach the queue.
        if (!Utility.isSettingsPermissionRequired(this) && mNetworkReceiverManager == null) {
            configureNetworkReceiverManager();
        }

        if (mNetworkReceiverManager != null) {
            mNetworkReceiverManager.startManager();
        }

        App.log("User came back to remote controller view.");

        if (mWifiManager != null) {
            mCurrentWifiInfo = mWifiManager.getConnectionInfo();
        } else {
            mCurrentWifiInfo = null;
        }

        SharedPreferences sp = App.getSharedPreferences();

        boolean isUserLogged = sp.getBoolean("is_user_logged", false);
        boolean shouldCheckLicense = sp.getBoolean("user_check_license_on_next_resume", false);

        // The license is rechecked only when the flag asks for it on this resume, and not while
        // the intro opened from onCreate left the license manager unset.
        if (isUserLogged && shouldCheckLicense && mLicenseManager != null) {
            String licenseNumber = sp.getString("user_license_number", "");
            mLicenseManager.validateLicense(licenseNumber, true, false, false);
        }

        // A button still pending from before the pause is marked as the active button again, and
        // the labels are redrawn.
        if (mLastTappedButton != null) {
            RealmOperations.updateActiveButton(getRealmInstance(), mLastTappedButton);
            if (mRemoteControllerListener != null) {
                mRemoteControllerListener.updateButtonsLabels();
            }
        }

        // onPause removes the pending scan run, so each resume starts one loop.
        checkNetworks();
    }

    /**
     * Starts a system scan, copies the latest results into the buttons' signal strengths, and
     * schedules itself again after wifiScannerTimer. The run repeats until onPause clears
     * wifiScanHandler.
     */
    public void checkNetworks() {

        mWifiManager.startScan();

        // Clear old scanned networks
        if (mWifiManager != null && mLastTappedButton == null && getRealmInstance() != null && !getRealmInstance().isClosed()) {
            // Strengths are refreshed only while no button is pending and the Realm instance is
            // open, so labels do not change in the middle of a command.
            List<ScanResult> newNetworks = mWifiManager.getScanResults();
            String currentSSID = null;
            if (mWifiManager.getConnectionInfo() != null) {
                currentSSID = mWifiManager.getConnectionInfo().getSSID();
            }
            // Clears the stored strengths first (the current SSID is passed to RealmOperations) so
            // that networks missing from this scan lose their old value.
            RealmOperations.clearButtonsLastWifiStrength(getRealmInstance(), currentSSID);
            for (ScanResult result : newNetworks) {
                if (!TextUtils.isEmpty(result.SSID)) {
                    // calculateSignalLevel maps the RSSI in dBm to a bucket from 0 to
                    // WIFI_SIGNAL_POWER_LEVELS - 1. Results with an empty SSID are skipped.
                    RealmOperations.updateButtonWifiStrength(getRealmInstance(), result, WifiManager.calculateSignalLevel(result.level, GlobalConstants.WIFI_SIGNAL_POWER_LEVELS));
                }
            }
            updateRemoteController();
        }

        // Rescheduled on every run, whether or not the strengths were refreshed.
        wifiScanHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                checkNetworks();
            }
        }, wifiScannerTimer);

    }

    /**
     * Stops the network manager, then (when Wi-Fi is available) drops the active button, the
     * pending command and its retries, stops the scan loop and cancels any vibration.
     */
    @Override
    protected void onPause() {
        super.onPause();

        if (mNetworkReceiverManager != null) {
            mNetworkReceiverManager.stopManager();
        }

        if (mWifiManager == null)
            return;


        // The queue is cleared after the active button is reset; the pending button is also
        // forgotten, so it is not restored on the next resume.
        resetActiveButtonAndFlags();

        clearCommandQueue();
        mLastTappedButton = null;

        wifiScanHandler.removeCallbacksAndMessages(null);

        if (mVibration != null) {
            mVibration.cancel();
        }
    }

    /**
     * Removes the foreground listener and the Wi-Fi state receiver registered in onCreate.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        mZForegroundManager.removeListener(this);
        unregisterWifiStateBroadcastReceiver();
        // The catch also absorbs the NullPointerException thrown when the network manager was
        // never created, for example on the intro path or when a settings permission was required.
        try {
            mNetworkReceiverManager.stopManager();
        } catch (Exception ignored) {
        }
    }

    /**
     * On the home fragment there is no up arrow; the left spacer is shown in its place.
     */
    @Override
    public void onHomeFragmentViewCreated() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(false);
            Space spaceLeft = mToolbar.findViewById(R.id.space_left);
            spaceLeft.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Other fragments get the up arrow, which onOptionsItemSelected maps to Back, and the left
     * spacer is hidden.
     */
    @Override
    public void onHomeFragmentViewDestroyed() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            Space spaceLeft = mToolbar.findViewById(R.id.space_left);
            spaceLeft.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the settings item while settings is open and shows the right spacer in its place.
     */
    @Override
    public void onSettingsFragmentViewCreated() {

        if (mMenu != null) {

            MenuItem item = mMenu.findItem(R.id.menu_settings);
            if (item != null) {
                item.setVisible(false);
                Space spaceRight = mToolbar.findViewById(R.id.space_right);
                spaceRight.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Shows the settings item again and hides the right spacer when the settings view goes away.
     */
    @Override
    public void onSettingsFragmentViewDestroyed() {

        if (mMenu != null) {

            MenuItem item = mMenu.findItem(R.id.menu_settings);
            if (item != null) {
                item.setVisible(true);
                Space spaceRight = mToolbar.findViewById(R.id.space_right);
                spaceRight.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Removes any pending run of the networks scanner and unregisters the network state receiver.
     * A second call changes nothing because unregistering nulls the receiver.
     */
    public void stopWifiOperations() {
        if (mHandler != null && mNetworksScanner != null) {
            mHandler.removeCallbacks(mNetworksScanner);
        }

        unregisterNetworkStateBroadcastReceiver();
    }

    /**
     * The listener is the controller UI that draws button labels and the success/error LEDs; every
     * call to it is null-checked.
     */
    public void setRemoteControllerListener(RemoteControllerListener listener) {
        mRemoteControllerListener = listener;
    }

    public void replaceFragment(Fragment fragment) {
        if (mFragmentNavigationManager != null && fragment != null) {
            mFragmentNavigationManager.replace(fragment);
        }
    }

    public void setToolbarLogoListener(OnClickListenerCustom listener) {
        ImageView logo = mToolbar.findViewById(R.id.imageView_logo);
        logo.setOnClickListener(listener);
    }

    @Override
    public void onWifiStateDisabled() {
        Log.d(TAG, "onWifiStateDisabled()");

        resetActiveButtonAndFlags();
        RealmOperations.clearButtonsLastWifiStrength(getRealmInstance(), null);

        if (mRemoteControllerListener != null) {
            mRemoteControllerListener.updateButtonsLabels();
        }

        stopWifiOperations();
    }

    @Override
    public void onWifiStateDisabling() {
        Log.d(TAG, "onWifiStateDisabling()");
    }

    @Override
    public void onWifiStateEnabled() {
        Log.d(TAG, "onWifiStateEnabled()");
    }

    @Override
    public void onWifiStateEnabling() {
        Log.d(TAG, "onWifiStateEnabling()");
    }

    @Override
    public void onWifiStateUnknown() {
        Log.d(TAG, "onWifiStateUnknown()");
    }

    /**
     * Public entry point for a tap, using the network manager's default connection timeout.
     */
    public void managePressedButton(RealmControllerButton button) {
        managePressedButton(button, NetworkReceiverManager.DEFAULT_CONNECTION_TIMEOUT_TIMER);
    }

    /**
     * Turns Wi-Fi on if needed, then picks one of three cases: cancel when the tapped SSID is
     * already queued or pending, send directly when already connected to it, or mark the button
     * queued and connect.
     */
    private void managePressedButton(RealmControllerButton button, int timeout) {
        if (mWifiManager == null)
            return;

        if (!mWifiManager.isWifiEnabled()) {
            mWifiManager.setWifiEnabled(true);
        }

        Log.v("BUTTON-PRESSED", "=================================================================");
        Log.v("BUTTON-PRESSED", "A button has been pressed. Network associated to this button is: " + button.getWifiSsid());
        App.log(String.format("A button has been pressed. Network associated to this button is: %s", button.getWifiSsid()));
        Log.v("BUTTON-PRESSED-", "isCommandInQueue(): " + isCommandInQueue());

        // Sentinel used when the supplicant has not completed. It has no surrounding quotes, so it
        // can never equal the quoted button SSID below and the direct-send case is skipped.
        String currentNetworkSSID = "NETWORK_NOT_AVAILABLE_" + System.currentTimeMillis();
        WifiInfo info = mWifiManager.getConnectionInfo();
        if (info.getSupplicantState() == SupplicantState.COMPLETED) {
            currentNetworkSSID = info.getSSID();
        }

        // Compared without quotes: queueSSID and getWifiSsid both store the bare SSID. A repeated
        // tap therefore cancels instead of starting a second join.
        if ((isCommandInQueue() && queueSSID.equals(button.getWifiSsid()))
                || (mLastTappedButton != null && mLastTappedButton.getWifiSsid().equals(button.getWifiSsid()))) {
            Log.d("WiFiManager", "SAME SSID, stop any queue!");
            App.log("User tapped a button with a command already in queue. Any operation will be stopped and queue will be cleared.");
            mLastTappedButton = null;
            RealmOperations.resetButtonsInQueue(getRealmInstance());
            updateRemoteController();

            clearCommandQueue();
            Utility.getSnackbar(this, getString(R.string.snackbar_queue_cancelled)).show();
        } else if (currentNetworkSSID.equals(String.format("\"%s\"", button.getWifiSsid()))) {
            Log.d("WiFiManager", "SEND COMMAND DIRECTLY");
            App.log("User tapped current active button. Connection to network will be skipped and command will be sent.");
            // Queues with the network id the device is already on, so networkConnected and retries
            // see a consistent target.
            addCommandToQueue(mWifiManager.getConnectionInfo().getNetworkId(), button.getWifiSsid(), button.getWifiPassword());
            mLastTappedButton = button;
            RealmOperations.setButtonInQueue(getRealmInstance(), button);
            updateRemoteController();

            sendCommand(button);
        } else {
            // The button is remembered before clearCommandQueue so the cancel test and
            // networkConnected can find it; clearing does not touch mLastTappedButton.
            mLastTappedButton = button;
            clearCommandQueue();
            RealmOperations.setButtonInQueue(getRealmInstance(), button);
            updateRemoteController();
            connectToWifi(button, timeout);
        }
    }

    /**
     * Finds or builds the saved configuration for the button's network, stores it, queues the
     * command under the resulting network id, and starts the join on the main thread. If no id can
     * be obtained, the error LED is shown and the queue is dropped.
     */
    private void connectToWifi(RealmControllerButton button, int timeout) {

        App.log(String.format("Connecting to %s...", button.getWifiSsid()));

        // WifiConfiguration expects the SSID and the WPA passphrase in double quotes, so both are
        // wrapped here.
        String SSID = "\"" + button.getWifiSsid() + "\"";
        String password = "\"" + button.getWifiPassword() + "\"";

        WifiConfiguration wifiConfig = null;
        boolean isNewNetwork = false;

        // Reuses an existing saved network whose quoted SSID matches; the first match wins.
        List<WifiConfiguration> configuredNetworks = mWifiManager.getConfiguredNetworks();
        if (configuredNetworks != null) {
            for (WifiConfiguration config : configuredNetworks) {
                if (SSID.equals(config.SSID)) {
                    wifiConfig = config;
                    break;
                }
            }
        }

        if (wifiConfig == null) {
            wifiConfig = new WifiConfiguration();
            isNewNetwork = true;
        }

        wifiConfig.SSID = SSID;
        wifiConfig.preSharedKey = password;

        int netId = -1;
        // A new network is added through StaticIPManager with a random address in 192.168.0.x,
        // prefix length 24, and the gateway and DNS from GlobalConstants.
        if (isNewNetwork) {
            netId = StaticIPManager.setStaticIPAddress(mWifiManager, wifiConfig, getRandomIPAddress(),
                    GlobalConstants.GATEWAY, new String[]{GlobalConstants.DNS_1}, 24, isNewNetwork);
        } else {
            netId = mWifiManager.updateNetwork(wifiConfig);
        }

        // If updateNetwork refuses the change (returns -1), the id already stored in the existing
        // configuration is used.
        if (!isNewNetwork && netId == -1) {
            netId = wifiConfig.networkId;
        }

        if (netId != -1) {
            addCommandToQueue(netId, button.getWifiSsid(), button.getWifiPassword());
            Log.v("NETID", "netId: " + netId);

            int finalNetId = netId;
            (new Handler(Looper.getMainLooper())).post(() -> {
                // The manager's connect(timeout) runs before enableNetwork, on the main looper.
                mNetworkReceiverManager.connect(timeout);
                mWifiManager.enableNetwork(finalNetId , true);
            });
        } else {
            if (mRemoteControllerListener != null) {
                mRemoteControllerListener.showErrorLed();
            }

            RealmOperations.resetButtonsInQueue(getRealmInstance());
            updateRemoteController();

            mLastTappedButton = null;
            clearCommandQueue();
        }
    }

    /**
     * Returns 192.168.0.N for connectToWifi. nextInt(253) yields 0 to 252, plus 1 gives 1 to 253;
     * a draw of 49 gives 50, so the loop draws again.
     */
    private String getRandomIPAddress() {

        Random rand = new Random();

        int randomNum = 50;

        // Random host number in range 1 to 253, excluding 50
        while (randomNum == 50) {
            randomNum = rand.nextInt((253 - 1) + 1) + 1;
        }

        String random = "192.168.0." + String.valueOf(randomNum);
        Log.v("IP-ADDRESS", "new random ip: " + random);

        return random;
    }

    /**
     * Asks for fine location through Dexter. When it is granted, three follow-up dialogs may
     * appear in turn (settings permission, location off, device Wi-Fi dialog); when it is denied,
     * a dialog offers to ask again.
     */
    private void checkPermissions() {
        String[] permissions = new String[] {Manifest.permission.ACCESS_FINE_LOCATION};

        Dexter
                .withActivity(this)
                .withPermissions(permissions)
                .withListener(new MultiplePermissionsListener() {
                    @Override public void onPermissionsChecked(MultiplePermissionsReport report) {

                        if (report.areAllPermissionsGranted()) {

                            boolean isSettingsPermissionsRequired = Utility.isSettingsPermissionRequired(MainActivity.this);

                            if (isSettingsPermissionsRequired) {
                                showSettingsDialog();
                            }

                            if (!Utility.isGPSon(MainActivity.this)) {
                                showLocationOffDialog();
                            }

                            // Shown only on devices that Utility flags and only until the user
                            // declines, which stores a preference that turns it off.
                            if (Utility.isWifiPlusDevice() && Utility.canShowWifiPlusDialog()) {
                                showWifiPlusDialog();
                            }

                        } else {
                            showLocationPermissionDeniedDialog();
                        }
                    }
                    // No custom rationale is shown; the system request simply continues.
                    @Override public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                        token.continuePermissionRequest();
                    }
                }).check();
    }

    /**
     * Opens the system screen where the user can allow this package to modify system settings.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    private void checkSettingsPermission() {
        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
        intent.setData(Uri.parse("package:" + getPackageName()));
        startActivity(intent);
    }

    /**
     * The positive button reruns checkPermissions, so the user can be asked repeatedly until the
     * permission is granted.
     */
    private void showLocationPermissionDeniedDialog() {

        MaterialDialog.Builder locationPermissionDeniedDialogBuilder = Utility.getLocationPermissionDeniedDialog(this);
        locationPermissionDeniedDialogBuilder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                checkPermissions();
            }
        });

        locationPermissionDeniedDialogBuilder.build().show();
    }

    /**
     * The positive button opens the system location settings so the user can turn location on.
     */
    private void showLocationOffDialog() {

        MaterialDialog.Builder locationOffDialog = Utility.getLocationOffDialog(this);
        locationOffDialog.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                openLocationSettings();
            }
        });

        locationOffDialog.build().show();
    }

    /**
     * The negative button turns the dialog off for later launches; other choices only close it.
     */
    private void showWifiPlusDialog() {

        MaterialDialog.Builder wifiPlusDialog = Utility.getWifiPlusDialog(this);
        wifiPlusDialog.onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                Utility.updateSharedPreferences(GlobalConstants.K_SP_CAN_SHOW_HUAWEI_DIALOG, false);
            }
        });

        wifiPlusDialog.build().show();
    }

    private void openLocationSettings() {
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        startActivity(intent);
    }

    /**
     * The positive button opens the write-settings screen through checkSettingsPermission.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    private void showSettingsDialog() {

        MaterialDialog.Builder settingsDialogBuilder = Utility.getSettingsDialog(this);
        settingsDialogBuilder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                checkSettingsPermission();
            }
        });

        settingsDialogBuilder.build().show();
    }

    /**
     * Sends the button's command through Service unless a request is already in flight. The result
     * is handled on the UI thread: success clears the queue and marks the button active; failure
     * retries after queueRetryTimer or, at the attempt limit, shows the error and disconnects.
     */
    private void sendCommand(final RealmControllerButton button) {
        App.log("Can send command? " + isSendCommandPermitted);

        // A call while the gate is closed is dropped silently, so at most one request for the
        // queue is in flight.
        if (isSendCommandPermitted) {
            isSendCommandPermitted = false;

            queueAttempts++;

            App.log("Sending command to: " + button.getWifiSsid() + " - Attempt number: " + queueAttempts);

            Service.getInstance().apiCommands(button, new ServiceOperation.OnServiceOperationListener() {

                @Override
                public void OnServiceOperationComplete(final boolean success, final String feedback, final Object processedResult) {

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            // Lets the networks scanner schedule again once the request has
                            // finished.
                            if (mNetworksScanner != null) {
                                mNetworksScanner.setCanSchedule(true);
                            }

                            // Success needs both the success flag and an empty feedback string; a
                            // successful call that returns feedback takes the failure path.
                            if (success && TextUtils.isEmpty(feedback)) {

                                Log.d(TAG, "Success");

                                App.log(String.format("--- COMMAND TO SEND --- WiFi with SSID %s successfully received the command with response [%s]. Queue will be cleared.", button.getWifiSsid(), processedResult));

                                Utility.getSnackbar(MainActivity.this, getString(R.string.snackbar_on_command_sent)).show();

                                if (mRemoteControllerListener != null) {
                                    mRemoteControllerListener.showSuccessLed();
                                }

                                mLastTappedButton = null;
                                clearCommandQueue();
                                RealmOperations.resetButtonsInQueue(getRealmInstance());
                                RealmOperations.updateActiveButton(getRealmInstance(), button);
                                updateRemoteController();

                            } else if (isCommandInQueue()) {
                                // With a limit of N, failures 1 to N-1 schedule a retry, and the
                                // Nth failure drops the command and disconnects from the button's
                                // network.
                                if (queueAttempts >= GlobalConstants.HTTP_REQUEST_MAX_ATTEMPTS) {

                                    Log.d(TAG, "Failure");
                                    App.log(String.format("--- COMMAND TO SEND --- Previous command to send to WiFi with SSID %s failed and max attempts reached. Reponse [%s]. Current command to send will be removed from queue.", button.getWifiSsid(), processedResult));

                                    if (mRemoteControllerListener != null) {
                                        mRemoteControllerListener.showErrorLed();
                                    }

                                    RealmOperations.resetButtonsInQueue(getRealmInstance());
                                    updateRemoteController();

                                    mLastTappedButton = null;
                                    clearCommandQueue();
                                    mWifiManager.disconnect();

                                } else {

                                    Log.d(TAG, "Failure");
                                    App.log(String.format("Previous command to send to WiFi with SSID %s failed but max attempts not reached yet. Command remains in queue for next attempt.", button.getWifiSsid()));

                                    // The retry waits queueRetryTimer; clearCommandQueue drops it.
                                    queueHandler.postDelayed(new Runnable() {
                                        // The gate is reopened just before the retry, so the
                                        // nested sendCommand call is accepted.
                                        public void run() {
                                            isSendCommandPermitted = true;
                                            sendCommand(button);
                                        }
                                    }, queueRetryTimer);
                                }
                            } else {
                                // The queue was cleared while the request ran (for example by a
                                // cancel tap or onPause), so the result is ignored and the gate is
                                // only reopened.
                                Log.d(TAG, "NO QUEUE IN PROGRESS");
                                isSendCommandPermitted = true;
                            }
                            Log.d(TAG, "==========================");
                        }
                    });
                }
            });
        }
    }

    /**
     * Always clears the stored active button; the flags and the network manager are reset only
     * when isOnConnected is set.
     */
    private void resetActiveButtonAndFlags() {

        RealmOperations.resetActiveButton(getRealmInstance());

        if (isOnConnected) {
            isOnConnected = false;
            isSendCommandPermitted = true;
            mLastTappedButton = null;
            mNetworkReceiverManager.pauseManager();
        }
    }

    /**
     * Redraws the button labels from Realm; it does nothing when no controller listener is
     * attached.
     */
    private void updateRemoteController() {

        if (mRemoteControllerListener != null) {
            mRemoteControllerListener.updateButtonsLabels();
        }
    }

    /**
     * Listens for network state changes while a receiver object exists.
     */
    private void registerNetworkStateBroadcastReceiver() {
        if (mNetworkStateReceiver != null) {
            registerReceiver(mNetworkStateReceiver, new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION));
        }
    }

    /**
     * Nulling the field makes later calls no-ops, which avoids unregisterReceiver failing on a
     * receiver that is no longer registered.
     */
    private void unregisterNetworkStateBroadcastReceiver() {
        if (mNetworkStateReceiver != null) {
            unregisterReceiver(mNetworkStateReceiver);
            mNetworkStateReceiver = null;
        }
    }

    /**
     * Registers for Wi-Fi enable/disable broadcasts, which reach the onWifiState* callbacks.
     */
    private void registerWifiStateBroadcastReceiver() {
        if (mWifiStateReceiver != null) {
            registerReceiver(mWifiStateReceiver, new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION));
        }
    }

    /**
     * The field is not nulled here; this is called only from onDestroy.
     */
    private void unregisterWifiStateBroadcastReceiver() {
        if (mWifiStateReceiver != null) {
            unregisterReceiver(mWifiStateReceiver);
        }
    }

    /**
     * Removal runs only when the startup preference is true, which defaults to false.
     */
    private void removeConfiguredNetworksIfNeeded() {
        if (mWifiManager == null)
            return;

        boolean canDeleteNetworks = App.getSharedPreferences().getBoolean(GlobalConstants.K_SP_DELETE_NETWORKS_INFO_ON_STARTUP, false);

        if (canDeleteNetworks) {
            removeConfiguredNetworks();
        }
    }

    /**
     * For each stored button, removes the first saved network whose quoted SSID matches it. The
     * break stops the search after one removal per button, so a duplicate saved entry with the
     * same SSID is kept.
     */
    private void removeConfiguredNetworks() {
        List<WifiConfiguration> configuredNetworks = mWifiManager.getConfiguredNetworks();
        RealmResults<RealmControllerButton> buttons = RealmOperations.getAllButtons(getRealmInstance());

        if (configuredNetworks != null && buttons != null) {
            for (RealmControllerButton button : buttons) {
                for (WifiConfiguration config : configuredNetworks) {
                    if (config.SSID != null && config.SSID.equals("\"" + button.getWifiSsid() + "\"")) {
                        boolean result = mWifiManager.removeNetwork(config.networkId);
                        Log.v("ConnectivityManager", "REMOVING: " + config.SSID + " - " + result);
                        break;
                    }
                }
            }
        }
    }
    /**
     * Disables every saved network that matches a button, then asks the system to reconnect so it
     * joins another enabled network instead of staying on a button's network.
     */
    private void disableButtonWiFiNetworksAndForceReconnect() {

        // The Wi-Fi manager is fetched again here instead of relying on the cached field.
        mWifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        if (mWifiManager == null)
            return;


        List<WifiConfiguration> configuredNetworks = mWifiManager.getConfiguredNetworks();
        RealmResults<RealmControllerButton> buttons = RealmOperations.getAllButtons(getRealmInstance());

        if (configuredNetworks != null && buttons != null) {
            for (RealmControllerButton button : buttons) {
                for (WifiConfiguration config : configuredNetworks) {
                    if (config.SSID != null && config.SSID.equals("\"" + button.getWifiSsid() + "\"")) {
                        // disableNetwork keeps the saved configuration; connectToWifi later finds
                        // it by SSID and re-enables it with enableNetwork.
                        boolean result = mWifiManager.disableNetwork(config.networkId);
                        Log.v("ConnectivityManager", "DISABLING: " + config.SSID + " - " + result);
                        break;
                    }
                }
            }
        }

        mWifiManager.reconnect();
    }

    /**
     * Exposes the vibration helper chosen in onCreate; it is null if onCreate has not run yet.
     */
    public VibrationImpl getVibration() {
        return mVibration;
    }

    @Override
    public void onBecameForeground() {

        App.log("Application did enter in foreground");
    }

    /**
     * Going to background turns off the button networks so the device does not stay joined to
     * them.
     */
    @Override
    public void onBecameBackground() {

        App.log("Application did enter in background. Disable all networks related to SmartControl buttons.");
        disableButtonWiFiNetworksAndForceReconnect();
    }
}
