package com.fanzhou.loader;

/** A plain server answer: result 1 is success. */
public class SimpleData {
    private int result;
    private String msg;

    public int getResult() {
        return result;
    }

    public String getMsg() {
        return msg;
    }
}
