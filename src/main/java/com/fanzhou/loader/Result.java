/*
 * Generic load result. status, rawData and data have setters, while result and message can only be
 * read here.
 */
package com.fanzhou.loader;

/**
 * The result of a load: the server's result flag, the loader's status (1 = done) with its
 * message, the raw response and the parsed data.
 */
public class Result<T> {
    private int result;
    private int status;
    private String message;
    private String rawData;
    /**
     * Typed by the caller's T; stays null until setData runs.
     */
    private T data;

    public int getResult() {
        return result;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public String getRawData() {
        return rawData;
    }

    public void setRawData(String rawData) {
        this.rawData = rawData;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
