/*
 * Maps a resource to a typed object by comparing its catalogue id with three constants and parsing
 * its JSON content with one shared Gson. parse picks the target class, and toAppInfo and toResWeb
 * can also be called directly. An unknown catalogue, missing content or failed parse yields null
 * rather than an exception.
 */
package com.elnoren.mobile.resource;

import com.elnoren.mobile.app.AppInfo;
import com.elnoren.mobile.group.Group;
import com.google.gson.Gson;

/** Turns a resource's JSON content into the class its catalogue id stands for. */
public class ResourceClassBridge {
    public static final String CATA_APP = "100000001";
    public static final String CATA_GROUP = "100000002";
    public static final String CATA_WEB = "100000015";

    private static final Gson GSON = new Gson();

    static Object parse(Resource res) {
        // The checks run in this order and the first matching id wins; an id that matches none
        // returns null.
        if (CATA_APP.equals(res.getCataid())) return toAppInfo(res);
        if (CATA_WEB.equals(res.getCataid())) return toResWeb(res);
        if (CATA_GROUP.equals(res.getCataid())) return as(res, Group.class);
        return null;
    }

    private static <T> T as(Resource res, Class<T> cls) {
        try {
            // Null content returns null before Gson is called.
            return res.getContent() == null ? null : GSON.fromJson(res.getContent(), cls);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** The resource as an AppInfo, or null for another catalogue. */
    public static Object toAppInfo(Resource res) {
        // Repeats the catalogue check so that a direct caller passing another catalogue gets null,
        // not a parse into the wrong class.
        return CATA_APP.equals(res.getCataid()) ? as(res, AppInfo.class) : null;
    }

    /** The resource as a ResWeb, or null for another catalogue. */
    public static Object toResWeb(Resource res) {
        return CATA_WEB.equals(res.getCataid()) ? as(res, ResWeb.class) : null;
    }
}
