/*
 * Holds a note video attachment's two object ids and its file length, with getters only, so its
 * values come from the Gson reading done for Attachment.
 */
package com.elnoren.mobile.attachment;

/** The bean of a note video attachment (type 51). */
public class AttNoteVideo {
    private String objectId;
    private String objectId2;
    private long fileLength;

    public String getObjectId() {
        return objectId;
    }

    public String getObjectId2() {
        return objectId2;
    }

    public long getFileLength() {
        return fileLength;
    }
}
