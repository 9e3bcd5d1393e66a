/*
 * Contact record with ids, names, avatar and contact details. Some fields have setters and the
 * rest only getters. getShowName picks the name to display.
 */
package com.elnoren.study.contacts;

import android.text.TextUtils;

/** A contact: ids, names, avatar and contact details. */
public class ContactPersonInfo {
    private String uid;
    private String puid;
    private String name;
    private String uname;
    private String pic;
    private String email;
    private String phone;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getPuid() {
        return puid;
    }

    public void setPuid(String puid) {
        this.puid = puid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUname() {
        return uname;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }

    /** The name to show: the real name, else the user name. */
    public String getShowName() {
        // TextUtils.isEmpty treats null and "" alike, so either falls back to uname, which may
        // itself be null.
        return TextUtils.isEmpty(name) ? uname : name;
    }
}
