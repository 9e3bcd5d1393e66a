/*
 * Holds a cataid, which can only be set, and a subjectLink, which can only be read.
 */
package com.elnoren.mobile.group;

/** Where a shared resource comes from: its catalogue id and subject page. */
public class SourceConfig {
    private String cataid;
    private String subjectLink;

    public void setCataid(String cataid) {
        this.cataid = cataid;
    }

    public String getSubjectLink() {
        return subjectLink;
    }
}
