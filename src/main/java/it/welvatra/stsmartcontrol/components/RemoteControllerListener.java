/*
 * Callbacks for refreshing button labels and flashing the success or error LED.
 */
package it.welvatra.stsmartcontrol.components;

public interface RemoteControllerListener {

    void updateButtonsLabels();

    void showSuccessLed();

    void showErrorLed();

}
