/*
 * Marks a protocol class with the name a page posts. RUNTIME retention is needed because WebClient
 * reads it through getAnnotation at run time.
 */
package com.elnoren.mobile.webapp;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** The name under which a web page asks for a protocol (see com.fanzhou.ui.WebClient). */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Protocol {
    String name();
}
