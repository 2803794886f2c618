/*
 * Generic holder for one value of type T, null until set.
 */
package it.welvatra.stsmartcontrol.core;

public class Result<T> {
    public T data;
    public Result() {}
    public Result(T result) { data = result; }
}
