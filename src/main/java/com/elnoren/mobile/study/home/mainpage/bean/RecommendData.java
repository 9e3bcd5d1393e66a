/*
 * Carries one feed item as Gson fills it, with a resource for resource cards and column data for
 * column cards. Only two fields change after loading: clicked, which is serialized with the rest,
 * and timeTag, which is transient and so is never written or read by Gson.
 */
package com.elnoren.mobile.study.home.mainpage.bean;

import com.elnoren.mobile.resource.Resource;

/** One recommendation of the feed: a resource card (dataType RESOURCE) or a column card (COLUMN). */
public class RecommendData {
    private long id;
    private String statId;
    private String dataType;
    private String title;
    private String resourceType;
    private String sourceName;
    private String sourceUrl;
    private int scholarStyle;
    private Other other;
    private String creatorPuid;
    private String creatorName;
    private String moreLink;
    private String phone;
    private Resource resource;
    private ColumnData column;
    /**
     * Not transient, so a clicked flag set locally is kept when the item is written back to JSON.
     */
    private boolean clicked;
    /**
     * Transient, so it is zero after every parse and holds only what setTimeTag puts there.
     */
    private transient long timeTag;

    public long getId() { return id; }

    public String getStatId() { return statId; }

    public String getDataType() { return dataType; }

    public String getTitle() { return title; }

    public String getResourceType() { return resourceType; }

    public String getSourceName() { return sourceName; }

    public String getSourceUrl() { return sourceUrl; }

    public int getScholarStyle() { return scholarStyle; }

    public Other getOther() { return other; }

    public String getCreatorPuid() { return creatorPuid; }

    public String getCreatorName() { return creatorName; }

    public String getMoreLink() { return moreLink; }

    public String getPhone() { return phone; }

    public Resource getResource() { return resource; }

    public ColumnData getColumn() { return column; }

    public boolean isClicked() { return clicked; }

    public void setClicked(boolean clicked) { this.clicked = clicked; }

    public long getTimeTag() { return timeTag; }

    public void setTimeTag(long timeTag) { this.timeTag = timeTag; }

    public static class Other {
        private String avatarUrl;

        public String getAvatarUrl() {
            return avatarUrl;
        }
    }
}
