/*
 * Contract for vibration helpers: play the pattern for a Feedback, or stop.
 */
package it.welvatra.stsmartcontrol.components.vibration;

public interface VibrationImpl {

    void vibrate(Feedback feedback);
    void cancel();

}
