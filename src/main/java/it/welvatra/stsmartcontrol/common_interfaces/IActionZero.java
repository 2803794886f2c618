/*
 * Callback with no arguments whose action declares no checked exceptions.
 */
package it.welvatra.stsmartcontrol.common_interfaces;

public interface IActionZero {

    void action();
}
