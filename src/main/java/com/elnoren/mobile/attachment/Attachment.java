/*
 * Models one attachment as a type number plus one bean field per kind, and reads it from JSON with
 * Gson. Single attachments and lists come from getAttachmentFromJson and getAttachmentsFromJson,
 * which turn malformed JSON into null instead of an exception. Two attachments count as the same
 * by type and cid alone. Parcelling goes through JsonParcels, so every field, the nested beans
 * included, survives a trip through an Intent with no hand-written field list.
 */
package com.elnoren.mobile.attachment;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.elnoren.mobile.chat.AttChatCourse;
import com.elnoren.mobile.clouddisk.AttCloudDiskFile;
import com.elnoren.mobile.note.bean.AttNote;
import com.elnoren.mobile.note.bean.AttVideo;
import com.elnoren.mobile.note.bean.AttVoice;
import com.elnoren.mobile.note.bean.AttWebPage;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * An attachment of a note, chat message or editor document: its type and the bean of that type
 * (att_*). Parcelled and stored as its JSON.
 */
public class Attachment implements Parcelable {
    /** Types seen: 15 course-chat card, 18 cloud disk, 26 voice, 29 video, 51 note video. */
    public static final int TYPE_WEB_PAGE = 25;

    private int attachmentType;
    /**
     * The identity of the attachment within its type; compareTo pairs it with attachmentType.
     */
    private String cid;
    /**
     * The att_* field names are the JSON keys, because Gson maps by field name when no other name
     * is declared. Renaming one stops stored attachments of that kind from being read.
     */
    private AttVoice att_voice;
    private AttVideo att_video;
    private AttNoteVideo att_noteVideo;
    private AttCloudDiskFile att_clouddisk;
    private AttChatCourse att_chat_course;
    private AttWebPage att_web_page;
    private AttNote att_note;

    public Attachment() {
    }

    public static Attachment getAttachmentFromJson(String json) {
        // Gson throws a RuntimeException on bad JSON, so callers get null and must check for it. A
        // null or empty string also gives null.
        try {
            return new Gson().fromJson(json, Attachment.class);
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static List<Attachment> getAttachmentsFromJson(String json) {
        try {
            // The anonymous TypeToken subclass keeps the List<Attachment> element type at run
            // time, so the items come back as Attachment objects rather than as maps.
            return new Gson().fromJson(json, new TypeToken<List<Attachment>>() {
            }.getType());
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Same attachment: same type and cid. */
    public boolean compareTo(Attachment other) {
        // A null argument never matches. Two null cids of the same type do match, because
        // TextUtils.equals treats two nulls as equal. Example: type 26 with cid "a" matches
        // another type 26 with cid "a", but not a type 29 with cid "a".
        return other != null && other.attachmentType == attachmentType && TextUtils.equals(other.cid, cid);
    }

    public int getAttachmentType() {
        return attachmentType;
    }

    public void setAttachmentType(int attachmentType) {
        this.attachmentType = attachmentType;
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public AttVoice getAtt_voice() {
        return att_voice;
    }

    public void setAtt_voice(AttVoice att_voice) {
        this.att_voice = att_voice;
    }

    public AttVideo getAtt_video() {
        return att_video;
    }

    public AttNoteVideo getAtt_noteVideo() {
        return att_noteVideo;
    }

    public AttCloudDiskFile getAtt_clouddisk() {
        return att_clouddisk;
    }

    public AttChatCourse getAtt_chat_course() {
        return att_chat_course;
    }

    public void setAtt_chat_course(AttChatCourse att_chat_course) {
        this.att_chat_course = att_chat_course;
    }

    public AttWebPage getAtt_web_page() {
        return att_web_page;
    }

    public void setAtt_web_page(AttWebPage att_web_page) {
        this.att_web_page = att_web_page;
    }

    public AttNote getAtt_note() {
        return att_note;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the whole object as one JSON string. CREATOR reads it back with the same Gson
        // setup, so fields added to the class are carried without changing this method.
        JsonParcels.write(dest, this);
    }

    public static final Creator<Attachment> CREATOR = JsonParcels.creator(Attachment.class);
}
