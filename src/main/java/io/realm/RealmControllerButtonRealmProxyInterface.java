/*
 * Declares the accessor contract for a persisted controller button record. It has paired get and
 * set methods for the id, status, action type, queue position and queued flag, pilotage and
 * automation settings, the last Wi-Fi strength, channel, SSID and password, and an active flag.
 */
package io.realm;

/**
 * Each persisted field has one realmGet$ and one realmSet$ method of the same type, so adding a
 * field means adding both.
 */
public interface RealmControllerButtonRealmProxyInterface {
    public int realmGet$id();
    public String realmGet$status();
    public int realmGet$actionType();
    public void realmSet$id(int value);
    public void realmSet$status(String value);
    public void realmSet$actionType(int value);
    public int realmGet$position();
    public void realmSet$position(int value);
    public boolean realmGet$inQueue();
    public void realmSet$inQueue(boolean value);
    public int realmGet$pilotageType();
    public void realmSet$pilotageType(int value);
    public int realmGet$automationType();
    public void realmSet$automationType(int value);
    public String realmGet$automationName();
    public void realmSet$automationName(String value);
    public int realmGet$lastWifiStrength();
    public void realmSet$lastWifiStrength(int value);
    public int realmGet$wifiChannel();
    public void realmSet$wifiChannel(int value);
    public String realmGet$wifiSsid();
    public void realmSet$wifiSsid(String value);
    public String realmGet$wifiPassword();
    public void realmSet$wifiPassword(String value);
    public boolean realmGet$isActive();
    public void realmSet$isActive(boolean value);
}
