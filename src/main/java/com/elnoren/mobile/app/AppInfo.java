/*
 * Holds an app's id, name and entry page, and carries them between components as a Parcel by
 * writing and reading the three strings in one fixed order.
 */
package com.elnoren.mobile.app;

import android.os.Parcel;
import android.os.Parcelable;

/** An app (subject) resource: its id, name and entry page. */
public class AppInfo implements Parcelable {
    private String appId;
    private String name;
    private String url;

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order appId, name, url must match the reads in createFromParcel. A Parcel stores no
        // field names, so changing the order on one side only would mix the values up.
        dest.writeString(appId);
        dest.writeString(name);
        dest.writeString(url);
    }

    public static final Creator<AppInfo> CREATOR = new Creator<AppInfo>() {
        @Override
        public AppInfo createFromParcel(Parcel in) {
            // appId has no getter, so after unparcelling it can only travel on by being parcelled
            // again.
            AppInfo info = new AppInfo();
            info.appId = in.readString();
            info.name = in.readString();
            info.url = in.readString();
            return info;
        }

        @Override
        public AppInfo[] newArray(int size) {
            return new AppInfo[size];
        }
    };
}
