/*
 * Outcomes a vibration helper turns into a haptic pattern.
 */
package it.welvatra.stsmartcontrol.components.vibration;

public enum Feedback {
    SUCCESS,
    FAILURE
}
