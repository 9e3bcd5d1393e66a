/*
 * Read-only generic envelope; the caller's T gives data its type, and no field has a setter.
 */
package com.fanzhou.to;

/** The API envelope: result (1 = success), errorMsg and data. */
public class TData<T> {
    private int result;
    private String errorMsg;
    private T data;

    public int getResult() {
        return result;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public T getData() {
        return data;
    }
}
