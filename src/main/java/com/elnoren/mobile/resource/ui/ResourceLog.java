/*
 * Describes one study record as loaded data: its id, catalogue, title, pin flag and the resource
 * it points to. Only the catalogue has a setter.
 */
package com.elnoren.mobile.resource.ui;

import com.elnoren.mobile.resource.Resource;

/** One study record: a resource the user opened; topSign 1 pins it to the top. */
public class ResourceLog {
    private String id;
    private String cataid;
    private String title;
    private int topSign;
    private Resource resource;

    public String getId() {
        return id;
    }

    public String getCataid() {
        return cataid;
    }

    public void setCataid(String cataid) {
        this.cataid = cataid;
    }

    public String getTitle() {
        return title;
    }

    public int getTopSign() {
        return topSign;
    }

    public Resource getResource() {
        return resource;
    }
}
