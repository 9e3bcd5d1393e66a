/*
 * Wraps an attachment queued for upload with the id of the record it belongs to, the source code
 * from, and a changeable state that marks it as waiting or failed.
 */
package com.elnoren.mobile.attachment;

/**
 * An entry of the upload queue: the attachment being uploaded for the record (note, reply)
 * with this id, from this source.
 */
public class UploadAttachment {

    /**
     * These three are fixed at creation; only state changes while the upload runs or after it
     * fails.
     */
    private final String id;
    private final int from;
    private final Attachment attachment;
    /** 0 waiting or uploading, 1 failed */
    private int state;

    public UploadAttachment(String id, int from, Attachment attachment) {
        this.id = id;
        this.from = from;
        this.attachment = attachment;
    }

    public String getId() {
        return id;
    }

    public int getFrom() {
        return from;
    }

    public Attachment getAttachment() {
        return attachment;
    }

    public int getAttachmentType() {
        // An entry without an attachment reports type 0, which matches no attachment type.
        return attachment == null ? 0 : attachment.getAttachmentType();
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
