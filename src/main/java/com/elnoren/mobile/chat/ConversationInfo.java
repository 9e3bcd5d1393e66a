/*
 * Collects what the conversation list shows for one chat, set field by field, and turns it into a
 * JSON string with the shared JsonCodecProvider codec.
 */
package com.elnoren.mobile.chat;

import app.base.json.JsonCodecProvider;

/** What the conversation list shows for a conversation (kept in the IM conversation's ext field as JSON). */
public class ConversationInfo {
    private String id;
    private int imageResourse;
    private String title;
    private int type;
    /**
     * The course info is written as an object nested inside the same JSON.
     */
    private ChatCourseInfo chatCourseInfo;

    public void setId(String id) {
        this.id = id;
    }

    public void setImageResourse(int imageResourse) {
        this.imageResourse = imageResourse;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setChatCourseInfo(ChatCourseInfo chatCourseInfo) {
        this.chatCourseInfo = chatCourseInfo;
    }

    /**
     * Writes every field of this object, the nested ChatCourseInfo included, in one call.
     */
    public String toJsonStr() {
        return JsonCodecProvider.getInstance().toJson(this);
    }
}
