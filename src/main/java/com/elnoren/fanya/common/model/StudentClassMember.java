/*
 * Holds a member's user id and name behind getters; its own code never sets them.
 */
package com.elnoren.fanya.common.model;

/** A member of a class (student, teacher or assistant). */
public class StudentClassMember {
    private String userId;
    private String name;

    public String getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }
}
