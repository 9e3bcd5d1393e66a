/*
 * A plain bean of class fields plus its course. It goes into and out of a parcel through
 * JsonParcels, which both writes it and supplies CREATOR, so writing and reading always use the
 * same helper.
 */
package com.elnoren.fanya.common.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.attachment.JsonParcels;

/** A class of a course, with its chat group and discussion board. */
public class Clazz implements Parcelable {
    public String id;
    public String chatid;
    public String bbsid;
    public String name;
    public int isfiled;
    public Course course;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        JsonParcels.write(dest, this);
    }

    public static final Creator<Clazz> CREATOR = JsonParcels.creator(Clazz.class);
}
