/*
 * Mutable holder pairing a recommendation id with the puid of the user who praised it; both fields
 * are set through setters.
 */
package com.elnoren.mobile.study.home.mainpage.bean;

/** A praise of a recommendation by a user. */
public class PraiseItem {
    private long recommendId;
    private String puid;

    public long getRecommendId() {
        return recommendId;
    }

    public void setRecommendId(long recommendId) {
        this.recommendId = recommendId;
    }

    public String getPuid() {
        return puid;
    }

    public void setPuid(String puid) {
        this.puid = puid;
    }
}
