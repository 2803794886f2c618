package it.welvatra.stsmartcontrol.core;

public class Result {
    public Object data;
    public Result() {}
    public Result(Object result) { data = result; }
}
