/*
 * Mutable record of one download: id, name, source url and target filePath.
 */
package com.elnoren.mobile.downloadcenter.download;

/** A download: the file at url saved as filePath. */
public class DownloadTask {
    public String id;
    public String name;
    public String url;
    public String filePath;
}
