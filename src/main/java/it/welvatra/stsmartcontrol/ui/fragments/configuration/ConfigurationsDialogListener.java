/*
 * Callback contract through which the configurations dialog reports an import or its closing.
 */
package it.welvatra.stsmartcontrol.ui.fragments.configuration;

import it.welvatra.stsmartcontrol.model.RealmControllerButton;

public interface ConfigurationsDialogListener {
    void onConfigurationImported(RealmControllerButton button);
    void onDialogClosed();
}
