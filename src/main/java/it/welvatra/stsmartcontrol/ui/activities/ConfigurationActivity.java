package it.welvatra.stsmartcontrol.ui.activities;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.vision.barcode.Barcode;

import io.realm.Realm;

import it.welvatra.stsmartcontrol.R;
import it.welvatra.stsmartcontrol.base.BaseLicenseActivity;
import it.welvatra.stsmartcontrol.base.DexterPermissionManager;
import it.welvatra.stsmartcontrol.base.WiFiConnector;
import it.welvatra.stsmartcontrol.common_interfaces.IActionOne;
import it.welvatra.stsmartcontrol.common_interfaces.IWiFiConnector;
import it.welvatra.stsmartcontrol.components.ConfigurationListener;
import it.welvatra.stsmartcontrol.components.ConfigurationManager;
import it.welvatra.stsmartcontrol.core.FragmentNavigationManager;
import it.welvatra.stsmartcontrol.core.RealmOperations;
import it.welvatra.stsmartcontrol.core.Utility;
import it.welvatra.stsmartcontrol.model.RealmControllerButton;
import it.welvatra.stsmartcontrol.model.RealmRemoteController;
import it.welvatra.stsmartcontrol.ui.fragments.configuration.ButtonSelectionFragment;
import it.welvatra.stsmartcontrol.ui.fragments.configuration.SelectedButtonFragment;
import it.welvatra.stsmartcontrol.wifi.NetworkReceiverManager;

import java.util.List;

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent;
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener;
import net.yslibrary.android.keyboardvisibilityevent.Unregistrar;

/**
 * Runs the two-step button setup. ButtonSelectionFragment picks a slot, then
 * SelectedButtonFragment edits it. Choices gather in mConfigurationManager until saveConfiguration
 * writes them to Realm.
 */
public class ConfigurationActivity extends BaseLicenseActivity implements ConfigurationListener {

    private static final String TAG = ConfigurationActivity.class.getSimpleName();
    private FragmentNavigationManager mFragmentNavigationManager;
    private Realm mRealm;
    private Toolbar mToolbar;
    private ConfigurationManager mConfigurationManager;
    private MaterialDialog mDialogCancelConfirmation;
    //Check keyboard visibility
    private Unregistrar mKeyboardListener;

    private IWiFiConnector _wifiConnector;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_configuration);

        mRealm = getRealmInstance();
        //getting the toolbar
        mToolbar = findViewById(R.id.toolbar);
        //set back button
        mToolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        //set the toolbar
        setSupportActionBar(mToolbar);
        if (getActionBar() != null) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }
        //fragment navigation helper
        mFragmentNavigationManager = new FragmentNavigationManager(this, R.id.container_framelayout);
        //set the fragment to the view
        mFragmentNavigationManager.replace(ButtonSelectionFragment.newInstance());
        //create a configuration manager without specific controller button
        mConfigurationManager = new ConfigurationManager();
        //set the default remote controller
        mConfigurationManager.setRemoteController(RealmOperations.getDefaultController(mRealm));
        //initialize wifi components
        initWiFiManager();
        //update the logo image
        updateLogo(mToolbar);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                //back button pressed
                onBackPressed();
                return true;
        }
        //handle the default navigation
        return true;
    }

    @Override
    public void onBackPressed() {
        //if there is a currently selected fragment
        if (mFragmentNavigationManager != null && mFragmentNavigationManager.getCurrentFragment() != null) {
            //if the selected fragment is the ButtonSelectionFragment -> finish the activity
            if (mFragmentNavigationManager.getCurrentFragment() instanceof ButtonSelectionFragment) {
                //finish the activity
                finish();
            }
            //if the selected fragment is the SelectedButtonFragment
            else if (mFragmentNavigationManager.getCurrentFragment() instanceof SelectedButtonFragment) {
                //show the confirmation dialog -> cancel or continue the configuration
                showConfirmationDialog();
            }
            //default behaviour
            else {
                super.onBackPressed();
            }
        }
        //default behaviour
        else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        //hide the keyboard if from one of the fragments
        Utility.hideKeyboardFromActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //dismiss the open dialog if activity destroyed
        if (mDialogCancelConfirmation != null && mDialogCancelConfirmation.isShowing()) {
            mDialogCancelConfirmation.dismiss();
        }
    }

    @Override
    public void onControllerButtonSelected(RealmControllerButton selectedButton, int buttonPosition) {
        boolean isNewButton = true;
        if (mConfigurationManager != null) {
            //set the selected controller button
            mConfigurationManager.setControllerButton(selectedButton);
            //set the button position
            mConfigurationManager.setButtonPosition(buttonPosition);
            //if an existing controller button is selected
            if (selectedButton != null) {
                //set the action and automation type
                mConfigurationManager.setActionType(selectedButton.getActionType());
                mConfigurationManager.setAutomationType(selectedButton.getAutomationType());
                //set the ssid and the password
                mConfigurationManager.setWifiSsid(selectedButton.getWifiSsid());
                mConfigurationManager.setWifiPassword(selectedButton.getWifiPassword());
                // The next screen edits this existing button.
                isNewButton = false;
            }
        }
        //open the next fragment
        if (mFragmentNavigationManager != null) {
            mFragmentNavigationManager.replace(SelectedButtonFragment.newInstance(isNewButton));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only QR_CODE_REQUEST with RESULT_OK is handled; other results are ignored.
        if (requestCode == SelectedButtonFragment.QR_CODE_REQUEST) {
            if (resultCode == RESULT_OK) {
                if (data != null && data.getExtras() != null) {
                    //only if a single barcode has been received
                    if (data.getExtras().containsKey("Barcode")) {
                        //get the barcode object
                        Barcode barcode = data.getParcelableExtra("Barcode");
                        //send the information to the currently selected fragment
                        sendScannedJson(barcode.rawValue);
                    }
                    //if an array of barcodes has been detected
                    else if (data.getExtras().containsKey("Barcodes")) {
                        List<Barcode> barcodeList = data.getParcelableArrayListExtra("Barcodes");
                        //if there are multiple barcodes
                        if (barcodeList != null && !barcodeList.isEmpty()) {
                            // Each code is forwarded in list order, so the fragment receives the
                            // last barcode last.
                            for (Barcode barcode : barcodeList) {
                                //send the information to the currently selected fragment
                                sendScannedJson(barcode.rawValue);
                            }
                        }
                    }
                }
            }
        }
    }

    /***
     * This method saves the configuration and then disconnects from the current network
     */
    public void saveConfigurationAndDisconnectFromCurrentWiFi() {
        //save the configuration
        saveConfiguration();
        //disconnect from the actual network
        _wifiConnector.disconnect();
    }

    /**
     * Saving runs before finish so the edits are written before the activity closes.
     */
    @Override
    public void onConfigurationConfirmed() {
        //save the configuration
        saveConfiguration();
        //end the activity
        finish();
    }

    /**
     * Does nothing if either the manager or the Realm instance is null.
     */
    @Override
    public void saveConfiguration() {
        if (mConfigurationManager != null && mRealm != null) {
            //get the checked control button
            RealmControllerButton controllerButton = mConfigurationManager.getControllerButton();
            //if no control button has been set (new control button to be created) getting the next button id
            int newControlButtonId = (controllerButton == null) ? RealmOperations.getNextButtonId(mRealm) : controllerButton.getId();
            //create an updated control button object from the configuration manager
            RealmControllerButton updatedControllerButton = new RealmControllerButton(
                    newControlButtonId,
                    mConfigurationManager.getActionType(),
                    mConfigurationManager.getAutomationType(),
                    mConfigurationManager.getWifiSsid(),
                    mConfigurationManager.getWifiPassword(),
                    mConfigurationManager.getWifiChannel(),
                    mConfigurationManager.getButtonPosition(),
                    mConfigurationManager.getAutomationName(),
                    mConfigurationManager.getPilotageType()
            );

            //update (+ insert if no existing object) the realm object on the database
            RealmRemoteController remoteController = mConfigurationManager.getRemoteController();
            RealmOperations.update(mRealm, remoteController, updatedControllerButton);
        }
    }

    @Override
    public void onControllerButtonToRemove(RealmControllerButton buttonToRemove) {
        //remove the specific controller button
        if (buttonToRemove != null && mRealm != null) {
            RealmOperations.removeButton(mRealm, buttonToRemove);
        }
        //go back
        onBackPressed();
    }

    public void connect(String ssid, String password, IActionOne<Boolean> callback) {
        try {
            // An exception from the connector is only printed here; it is not passed to the
            // caller.
            _wifiConnector.connect(ssid, password, callback);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public ConfigurationManager getConfigurationManager() {
        return mConfigurationManager;
    }

    /***
     * This method starts the keyboard visibility listener
     * @param listener the keyboard visibility listener
     */
    public void registerKeyboardVisibilityListener(KeyboardVisibilityEventListener listener) {
        Log.d(TAG, "registerKeyboardVisibilityListener()");
        //register the keyboard visibility listener
        mKeyboardListener = KeyboardVisibilityEvent.registerEventListener(this, listener);
    }

    /***
     * This method stops the keyboard visibility listener
     */
    public void unregisterKeyboardVisibilityListener() {
        Log.d(TAG, "unregisterKeyboardVisibilityListener()");
        // Does nothing if no listener was ever registered.
        if (mKeyboardListener != null) {
            //stop the keyboard visibility listener
            mKeyboardListener.unregister();
        }
    }

    private void initWiFiManager() {
        // WifiManager is taken from the application context so the service does not hold on to
        // this activity.
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        DexterPermissionManager permissionManager = new DexterPermissionManager(this, this.getPermissions());
        NetworkReceiverManager networkReceiverManager = new NetworkReceiverManager(this);
        _wifiConnector = new WiFiConnector(permissionManager, wifiManager, networkReceiverManager);
    }

    private String[] getPermissions() {
        // Android returns Wi-Fi scan results only when fine location permission is granted.
        return new String[]{
                Manifest.permission.ACCESS_FINE_LOCATION,
        };
    }

    private void sendScannedJson(String scannedJson) {
        //if is a type of SelectedButtonFragment
        if (mFragmentNavigationManager != null && mFragmentNavigationManager.getCurrentFragment() instanceof SelectedButtonFragment) {
            //notify the changes
            ((SelectedButtonFragment) mFragmentNavigationManager.getCurrentFragment()).setScannedWifiParameters(scannedJson);
        }
    }

    private void showConfirmationDialog() {
        // Any dialog already showing is dismissed first, so at most one is open.
        if (mDialogCancelConfirmation != null && mDialogCancelConfirmation.isShowing()) {
            mDialogCancelConfirmation.dismiss();
        }
        mDialogCancelConfirmation = new MaterialDialog.Builder(this)
                .title(R.string.dialog_cancel_title)
                .content(R.string.dialog_cancel_message)
                .positiveText(R.string.dialog_cancel_button_positive)
                .negativeText(R.string.dialog_cancel_button_negative)
                .cancelable(false)
                .onPositive((dialog, which) -> {
                    //dismiss the dialog
                    dialog.dismiss();
                    //handle the event
                    super.onBackPressed();
                })
                .onNegative((dialog, which) -> {
                    //dismiss the dialog
                    dialog.dismiss();
                })
                .build();
        mDialogCancelConfirmation.show();
    }
}
