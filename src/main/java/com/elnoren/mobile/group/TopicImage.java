/*
 * Image bean whose URL, thumbnail (litimg) and local path are read-only, while width and height
 * can be set again; both sizes are 0 until filled.
 */
package com.elnoren.mobile.group;

/** An image of a topic or reply: URL, thumbnail, local file and size. */
public class TopicImage {
    private String imgUrl;
    private String litimg;
    private String localPath;
    private int width;
    private int height;

    public String getImgUrl() {
        return imgUrl;
    }

    public String getLitimg() {
        return litimg;
    }

    public String getLocalPath() {
        return localPath;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
