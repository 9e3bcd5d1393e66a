/*
 * Describes which course and class a course chat belongs to: its name, picture and forum id, its
 * score settings, and whether the user is its teacher. Some fields are set through setters and the
 * rest come from JSON. The object crosses between screens as one JSON string through JsonParcels,
 * so fields without setters keep their values too.
 */
package com.elnoren.mobile.chat;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.attachment.JsonParcels;

/** The course and class that a course chat (group) belongs to, and the user's role in it. */
public class ChatCourseInfo implements Parcelable {
    /**
     * courseid and classid are public as well as having accessors; the setters only assign, so
     * writing the fields directly gives the same result.
     */
    public String courseid;
    public String classid;
    private String chatid;
    private String coursename;
    private String clazzName;
    private String imageUrl;
    private String teacherfactor;
    private String classscore;
    private String bbsid;
    /**
     * Gson maps this by the field name, so the JSON key is isTeacher. The accessors are isTeacher
     * and setIsTeacher.
     */
    private boolean isTeacher;

    public ChatCourseInfo() {
    }

    public String getCourseid() {
        return courseid;
    }

    public void setCourseid(String courseid) {
        this.courseid = courseid;
    }

    public String getClassid() {
        return classid;
    }

    public void setClassid(String classid) {
        this.classid = classid;
    }

    public String getChatid() {
        return chatid;
    }

    public void setChatid(String chatid) {
        this.chatid = chatid;
    }

    public String getCoursename() {
        return coursename;
    }

    public void setCoursename(String coursename) {
        this.coursename = coursename;
    }

    public void setClazzName(String clazzName) {
        this.clazzName = clazzName;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getTeacherfactor() {
        return teacherfactor;
    }

    public void setTeacherfactor(String teacherfactor) {
        this.teacherfactor = teacherfactor;
    }

    public String getClassscore() {
        return classscore;
    }

    public String getBbsid() {
        return bbsid;
    }

    public boolean isTeacher() {
        return isTeacher;
    }

    public void setIsTeacher(boolean isTeacher) {
        this.isTeacher = isTeacher;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Carries every field, including those with no setter such as imageUrl, classscore and
        // bbsid, because Gson reads the fields directly.
        JsonParcels.write(dest, this);
    }

    public static final Creator<ChatCourseInfo> CREATOR = JsonParcels.creator(ChatCourseInfo.class);
}
