/*
 * Read-only holder for a cloud-disk attachment's name, object id, thumbnail, size text and
 * duration. There are no setters, so unset strings stay null and duration stays 0.
 */
package com.elnoren.mobile.clouddisk;

/** The bean of a cloud-disk file attachment (type 18). */
public class AttCloudDiskFile {
    private String thumbnail;
    private String fileSize;
    private long duration;
    private String name;
    private String objectId;

    public String getName() {
        return name;
    }

    public String getObjectId() {
        return objectId;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getFileSize() {
        return fileSize;
    }

    public long getDuration() {
        return duration;
    }
}
