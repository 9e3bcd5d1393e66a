/*
 * Immutable holder of a lesson member's display name, built by UserStatusData from a contact's
 * show name.
 */
package com.elnoren.mobile.conferencehx;

/** A lesson room member as shown to others. */
public class LessonMember {
    private final String username;

    public LessonMember(String username) {
        this.username = username;
    }

    public String getUsername() {
        return username;
    }
}
