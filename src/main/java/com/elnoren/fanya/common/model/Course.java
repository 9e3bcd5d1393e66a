/*
 * Adds course fields to the inherited id, which lets ChatGroupManager store it. Like Clazz, it
 * goes through a parcel via JsonParcels, for both writing and CREATOR.
 */
package com.elnoren.fanya.common.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.attachment.JsonParcels;

/** A course; role is the user's role in it (1/3 teacher). */
public class Course extends BaseGearBean implements Parcelable {
    public String name;
    public String imageurl;
    public String teacherfactor;
    public String classscore;
    public int role;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        JsonParcels.write(dest, this);
    }

    public static final Creator<Course> CREATOR = JsonParcels.creator(Course.class);
}
