/*
 * Read-only bean with one string, cid.
 */
package com.elnoren.mobile.resource;

/** A note resource; cid is the note's id. */
public class ResNote {
    private String cid;

    public String getCid() {
        return cid;
    }
}
