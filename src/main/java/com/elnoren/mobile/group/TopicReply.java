/*
 * Read-only bean of one reply: its id, text, floor label, top flag, creator details and images.
 */
package com.elnoren.mobile.group;

import java.util.List;

/** One reply of a topic or notice, as the server sends it. */
public class TopicReply {
    private int id;
    private String content;
    /**
     * The floor is kept as a String, not a number, so callers compare it as text.
     */
    private String floor;
    private int top;
    private String createrPuid;
    private long creater_id;
    private String creater_name;
    /**
     * May be null when the reply has no images; nothing here replaces it with an empty list.
     */
    private List<TopicImage> img_data;

    public int getId() {
        return id;
    }

    public String getContent() {
        return content;
    }

    public String getFloor() {
        return floor;
    }

    public int getTop() {
        return top;
    }

    public String getCreaterPuid() {
        return createrPuid;
    }

    public long getCreater_id() {
        return creater_id;
    }

    public String getCreater_name() {
        return creater_name;
    }

    public List<TopicImage> getImg_data() {
        return img_data;
    }
}
