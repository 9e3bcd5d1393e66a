/*
 * Bean of a video attachment: a cover URL, two object ids, a length, a file size and a frame size.
 * Only the cover, length and file size can be set; the ids and frame size are read-only here.
 */
package com.elnoren.mobile.note.bean;

/** The bean of a video attachment (type 29). */
public class AttVideo {
    private String coverUrl;
    private String objectId;
    private String objectId2;
    private long videoLength;
    private long fileLength;
    /**
     * Width and height stay 0 until filled, so code that works out an aspect ratio must guard
     * against dividing by zero.
     */
    private int videoWidth;
    private int videoHeight;

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public String getObjectId() {
        return objectId;
    }

    public String getObjectId2() {
        return objectId2;
    }

    public long getVideoLength() {
        return videoLength;
    }

    public void setVideoLength(long videoLength) {
        this.videoLength = videoLength;
    }

    public long getFileLength() {
        return fileLength;
    }

    public void setFileLength(long fileLength) {
        this.fileLength = fileLength;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }
}
