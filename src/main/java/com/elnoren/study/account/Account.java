/*
 * Immutable account record: the puid, uid and name are final and set only in the constructor.
 */
package com.elnoren.study.account;

/** A user account: person id (puid), user id (uid) and name. */
public class Account {
    private final String puid;
    private final String uid;
    private final String name;

    public Account(String puid, String uid, String name) {
        this.puid = puid;
        this.uid = uid;
        this.name = name;
    }

    public String getPuid() {
        return puid;
    }

    public String getUid() {
        return uid;
    }

    public String getName() {
        return name;
    }
}
