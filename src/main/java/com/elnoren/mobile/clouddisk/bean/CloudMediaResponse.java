/*
 * Wraps a result flag and a CloudVideoObject; unset, result is false and data null, so check both
 * before reading data.
 */
package com.elnoren.mobile.clouddisk.bean;

import com.elnoren.mobile.clouddisk.CloudVideoObject;

/**
 * The cloud media API's answer: {result, data: {hd, sd}}.
 */
public class CloudMediaResponse {

    private boolean result;
    private CloudVideoObject data;

    public boolean getResult() {
        return result;
    }

    public CloudVideoObject getData() {
        return data;
    }
}
