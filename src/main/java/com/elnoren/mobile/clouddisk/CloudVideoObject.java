/*
 * Read-only pair of stream address strings, hd and sd, each null until filled.
 */
package com.elnoren.mobile.clouddisk;

/**
 * The stream addresses of a cloud media file.
 */
public class CloudVideoObject {

    private String hd;
    private String sd;

    public String getHd() {
        return hd;
    }

    public String getSd() {
        return sd;
    }
}
