/*
 * Callback contract with four methods: confirming and saving a configuration, picking a controller
 * button with its position, and flagging a button for removal.
 */
package it.welvatra.stsmartcontrol.components;

import it.welvatra.stsmartcontrol.model.RealmControllerButton;

public interface ConfigurationListener {

    void onConfigurationConfirmed();

    void saveConfiguration();

    void onControllerButtonSelected(RealmControllerButton item, int position);

    void onControllerButtonToRemove(RealmControllerButton item);
}
