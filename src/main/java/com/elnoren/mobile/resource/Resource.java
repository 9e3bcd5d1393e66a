/*
 * Holds one library resource as its catalogue id, key, title and JSON content. The first call to
 * getContents turns that content into a typed object through ResourceClassBridge.parse and caches
 * it for later calls.
 */
package com.elnoren.mobile.resource;

/**
 * A resource of the library: its catalogue id and its JSON content, whose type follows the
 * catalogue (see ResourceClassBridge).
 */
public class Resource {
    private String cataid;
    private String key;
    private String title;
    private String content;
    /**
     * Transient, so Gson neither writes nor reads it; only getContents fills it.
     */
    private transient Object contents;

    public Resource() {
    }

    public Resource(String cataid, String key, String content) {
        this.cataid = cataid;
        this.key = key;
        this.content = content;
    }

    public String getCataid() {
        return cataid;
    }

    public String getKey() {
        return key;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    /** The content parsed into the class of its catalogue: AppInfo, ResWeb or Group. */
    public Object getContents() {
        // A null parse result is not cached, so an unknown catalogue or unreadable content is
        // parsed again on every call.
        if (contents == null) {
            contents = ResourceClassBridge.parse(this);
        }
        return contents;
    }
}
