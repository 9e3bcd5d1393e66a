/*
 * Mutable bean describing one voice recording by its ids, local path, title, duration, status and
 * size; every field can be both set and read.
 */
package com.elnoren.mobile.note.bean;

/** The bean of a voice attachment (type 26). voiceLength is in seconds. */
public class AttVoice {
    private String sourceId;
    private String objectId;
    private String objectId2;
    private String local_Path;
    private String fileTitle;
    /**
     * An int flag rather than a boolean; 0 until set.
     */
    private int titleEdited;
    /**
     * Whole seconds as an int, so a recording of 90.5 s must be rounded to 90 or 91 by whoever
     * sets it.
     */
    private int voiceLength;
    /**
     * A plain int; what its values mean is decided by the code that sets and reads it.
     */
    private int status;
    /**
     * A long, unlike voiceLength, so sizes beyond the int range fit.
     */
    private long fileLength;

    public String getSourceId() {
        return sourceId;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public void setVoiceLength(int voiceLength) {
        this.voiceLength = voiceLength;
    }

    public void setFileLength(long fileLength) {
        this.fileLength = fileLength;
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public String getObjectId2() {
        return objectId2;
    }

    public void setObjectId2(String objectId2) {
        this.objectId2 = objectId2;
    }

    public String getLocal_Path() {
        return local_Path;
    }

    public void setLocal_Path(String local_Path) {
        this.local_Path = local_Path;
    }

    public String getFileTitle() {
        return fileTitle;
    }

    public void setFileTitle(String fileTitle) {
        this.fileTitle = fileTitle;
    }

    public int getTitleEdited() {
        return titleEdited;
    }

    public void setTitleEdited(int titleEdited) {
        this.titleEdited = titleEdited;
    }

    public int getVoiceLength() {
        return voiceLength;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getFileLength() {
        return fileLength;
    }
}
