/*
 * Callback that takes two typed arguments and may throw any exception.
 */
package it.welvatra.stsmartcontrol.common_interfaces;

public interface IActionTwo<T1, T2> {

    void action(T1 t1, T2 t2) throws Exception;
}
