// Stand-in for the Hyphenate (Easemob) IM SDK: the error codes the group calls report.
package com.hyphenate;

/**
 * login reports 202 when the user name is empty, and checkLogin throws with 201.
 */
public class EMError {
    public static final int USER_NOT_LOGIN = 201;
    public static final int USER_LOGIN_FAILED = 202;
    public static final int GROUP_INVALID_ID = 600;
    public static final int GROUP_NOT_JOINED = 602;
    public static final int GROUP_PERMISSION_DENIED = 603;
    public static final int GROUP_MEMBERS_FULL = 604;
    public static final int GROUP_NOT_EXIST = 605;
}
