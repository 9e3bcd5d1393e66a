/*
 * Read-only int flags for update and delete; both stay 0 unless the fields are filled.
 */
package com.elnoren.mobile.group;

/** What the current user may do with other people's replies of a topic (1 = allowed). */
public class OperationAuth {
    private int update;
    private int delete;

    public int getUpdate() {
        return update;
    }

    public int getDelete() {
        return delete;
    }
}
