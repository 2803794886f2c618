/*
 * Declares get and set accessors for a persisted remote controller record: its id, a maximum
 * button count, a skin string and a RealmList of the controller buttons it holds.
 */
package io.realm;

import it.welvatra.stsmartcontrol.model.RealmControllerButton;

public interface RealmRemoteControllerRealmProxyInterface {
    public int realmGet$id();
    public void realmSet$id(int value);
    public int realmGet$maxButtons();
    public void realmSet$maxButtons(int value);
    public RealmList<it.welvatra.stsmartcontrol.model.RealmControllerButton> realmGet$buttons();
    public void realmSet$buttons(RealmList<it.welvatra.stsmartcontrol.model.RealmControllerButton> value);
    public String realmGet$skin();
    public void realmSet$skin(String value);
}
