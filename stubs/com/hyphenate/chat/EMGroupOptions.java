// Stand-in for the Hyphenate (Easemob) IM SDK: options of a new group.
package com.hyphenate.chat;

public class EMGroupOptions {
    public int maxUsers = 200;
}
