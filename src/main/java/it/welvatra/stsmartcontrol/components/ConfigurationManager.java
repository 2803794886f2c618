/*
 * Mutable holder for the values of one configuration: action, automation and pilotage type codes,
 * Wi-Fi SSID, password and channel, a target button with its position, a remote controller and an
 * automation name. Each setter stores its argument as given and the matching getter returns it.
 * Nothing here validates, copies or links the values. Until set, the int fields read 0 and the
 * String and Realm references read null, so callers must set a field before relying on it.
 */
package it.welvatra.stsmartcontrol.components;

import it.welvatra.stsmartcontrol.model.RealmControllerButton;
import it.welvatra.stsmartcontrol.model.RealmRemoteController;

public class ConfigurationManager {

    // Configuration types
    private int mActionType;
    /**
     * Type codes are plain ints with no range check here, and 0 cannot be told apart from never
     * set.
     */
    private int mAutomationType;
    private int mPilotageType;

    // Wi-Fi Settings
    private String mWifiSsid;
    private String mWifiPassword;
    /**
     * Channel defaults to 0 until setWifiChannel is called.
     */
    private int mWifiChannel;

    // Configuration target
    private RealmControllerButton mControllerButton;
    /**
     * The position is stored apart from mControllerButton, so the pair stays consistent only if
     * callers set both.
     */
    private int mButtonPosition;
    private RealmRemoteController mRemoteController;

    // Automation name
    private String mAutomationName;

    public void setActionType(int actionType) {
        mActionType = actionType;
    }

    public void setAutomationType(int automationType) {
        mAutomationType = automationType;
    }

    public void setPilotageType(int pilotageType) {
        mPilotageType = pilotageType;
    }

    public void setWifiSsid(String wifiSsid) {
        mWifiSsid = wifiSsid;
    }

    public void setWifiPassword(String wifiPassword) {
        mWifiPassword = wifiPassword;
    }

    public void setWifiChannel(int wifiChannel) {
        mWifiChannel = wifiChannel;
    }

    public void setControllerButton(RealmControllerButton controllerButton) {
        mControllerButton = controllerButton;
    }

    public void setButtonPosition(int buttonPosition) {
        this.mButtonPosition = buttonPosition;
    }

    public void setRemoteController(RealmRemoteController remoteController) {
        mRemoteController = remoteController;
    }

    public void setAutomationName(String automationName) {
        mAutomationName = automationName;
    }

    public int getActionType() {
        return mActionType;
    }

    public int getAutomationType() {
        return mAutomationType;
    }

    public int getPilotageType() {
        return mPilotageType;
    }

    public String getWifiSsid() {
        return mWifiSsid;
    }

    public String getWifiPassword() {
        return mWifiPassword;
    }

    public int getWifiChannel() {
        return mWifiChannel;
    }

    public RealmControllerButton getControllerButton() {
        return mControllerButton;
    }

    public int getButtonPosition() {
        return mButtonPosition;
    }

    public RealmRemoteController getRemoteController() {
        return mRemoteController;
    }

    public String getAutomationName() {
        return mAutomationName;
    }
}
