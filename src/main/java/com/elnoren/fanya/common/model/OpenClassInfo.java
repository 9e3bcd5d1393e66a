package com.elnoren.fanya.common.model;

/** Information about an open class (JSON). */
public class OpenClassInfo {
}
