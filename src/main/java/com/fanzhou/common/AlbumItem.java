/*
 * Data for one album entry: a picture or video given by a local path or a network URL, with a flag
 * for uploading the original. mediaType is stored as a plain int, separate from the MEDIATYPE enum
 * declared beside it.
 */
package com.fanzhou.common;

/**
 * 相册中的一项（本地路径或网络地址的图片、视频）。
 */
public class AlbumItem {
    public enum MEDIATYPE { TYPE_PICTURE, TYPE_VIDEO }

    private String mediaPath;
    private String mediaUrl;
    private int mediaType;
    private boolean uploadOriginal;

    public String getMediaPath() {
        return mediaPath;
    }

    public void setMediaPath(String mediaPath) {
        this.mediaPath = mediaPath;
    }

    public String getMediaUrl() {
        return mediaUrl;
    }

    public void setMediaUrl(String mediaUrl) {
        this.mediaUrl = mediaUrl;
    }

    public int getMediaType() {
        return mediaType;
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    public boolean isUploadOriginal() {
        return uploadOriginal;
    }

    public void setUploadOriginal(boolean uploadOriginal) {
        this.uploadOriginal = uploadOriginal;
    }
}
