/*
 * Public int fields: isPraise as a flag and count as a total.
 */
package com.elnoren.mobile.group;

/** Praise state of a note: whether the user praised it and how many did. */
public class PraiseResult {
    public int isPraise;
    public int count;
}
