/*
 * Holds only the server's int result flag, read-only.
 */
package com.fanzhou.loader;

/** A plain server answer: result 1 is success. */
public class SimpleData {
    private int result;

    public int getResult() {
        return result;
    }
}
