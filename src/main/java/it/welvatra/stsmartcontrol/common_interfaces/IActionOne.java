/*
 * Callback that takes one typed argument and may throw any exception.
 */
package it.welvatra.stsmartcontrol.common_interfaces;

public interface IActionOne<T> {

    void action(T t1) throws Exception;
}
