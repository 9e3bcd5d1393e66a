/*
 * Note with an id and a list of attachments that is created on first read.
 */
package com.elnoren.mobile.note;

import com.elnoren.mobile.attachment.Attachment;

import java.util.ArrayList;

/**
 * A note with its attachments; NoteCache keeps it under its id.
 */
public class Note {

    private String id;
    private ArrayList<Attachment> attachment;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public ArrayList<Attachment> getAttachment() {
        // Never returns null: the first call creates and stores an empty list, so items added to
        // it stay in the note; setting null brings this path back.
        if (attachment == null) {
            attachment = new ArrayList<>();
        }
        return attachment;
    }

    public void setAttachment(ArrayList<Attachment> attachment) {
        this.attachment = attachment;
    }
}
