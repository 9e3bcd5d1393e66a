/*
 * Read-only bean holding one int, livestatus, which defaults to 0.
 */
package com.elnoren.mobile.live;

/** The state of a live broadcast (livestatus 0 = not live). */
public class LiveStatus {
    private int livestatus;

    public int getLivestatus() {
        return livestatus;
    }
}
