/*
 * Public mutable record of a group: id, name and url strings.
 */
package com.elnoren.mobile.group;

/** A study group that can be joined. */
public class Group {
    public String id;
    public String name;
    public String url;
}
