/*
 * Holds the id that ChatGroupManager keys courses by; courses with a null id are skipped.
 */
package com.elnoren.fanya.common.model;

/** Base of the course-side beans: the id. */
public class BaseGearBean {
    public String id;
}
