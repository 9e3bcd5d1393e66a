/*
 * Holds a chat tip's type and the id and fallback display name of the user it names, each set
 * through its own setter.
 */
package com.elnoren.mobile.chat;

/** A tip line in a chat (2: a member entered the course, 3: a member left), about one user. */
public class ChatMessageTip {
    private int type;
    private String showUserId;
    private String showDefaultUserName;

    public void setType(int type) {
        this.type = type;
    }

    public void setShowUserId(String showUserId) {
        this.showUserId = showUserId;
    }

    public void setShowDefaultUserName(String showDefaultUserName) {
        this.showDefaultUserName = showDefaultUserName;
    }
}
