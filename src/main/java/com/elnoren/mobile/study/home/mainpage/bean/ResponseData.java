/*
 * Generic backend envelope: the caller's type argument fixes the type of data, and no field is
 * writable after parsing.
 */
package com.elnoren.mobile.study.home.mainpage.bean;

/** The backend's answer: status, message and data. */
public class ResponseData<T> {
    private boolean status;
    private String msg;
    private T data;

    public boolean isStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }
}
