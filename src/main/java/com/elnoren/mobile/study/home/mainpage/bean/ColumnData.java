/*
 * Describes a column card as loaded data: its source, status, resource and an info block with a
 * title. Only status has a setter, so it is the one field callers can change after loading.
 */
package com.elnoren.mobile.study.home.mainpage.bean;

import com.elnoren.mobile.resource.Resource;

/** A column card: a group or subscription source; status 1 means joined or subscribed. */
public class ColumnData {
    private String sourceData;
    private int status;
    private Resource resource;
    private Info info;

    public String getSourceData() {
        return sourceData;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public Resource getResource() {
        return resource;
    }

    public Info getInfo() {
        return info;
    }

    public static class Info {
        private String title;

        public String getTitle() {
            return title;
        }
    }
}
