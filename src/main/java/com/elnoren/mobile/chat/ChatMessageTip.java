package com.elnoren.mobile.chat;

/** A tip line in a chat (2: a member entered the course, 3: a member left), about one user. */
public class ChatMessageTip {
    private int type;
    private String showUserId;
    private String showDefaultUserName;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getShowUserId() {
        return showUserId;
    }

    public void setShowUserId(String showUserId) {
        this.showUserId = showUserId;
    }

    public String getShowDefaultUserName() {
        return showDefaultUserName;
    }

    public void setShowDefaultUserName(String showDefaultUserName) {
        this.showDefaultUserName = showDefaultUserName;
    }
}
