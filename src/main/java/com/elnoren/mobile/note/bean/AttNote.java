package com.elnoren.mobile.note.bean;

/** The bean of an attachment that is a note (only tested for presence). */
public class AttNote {
}
