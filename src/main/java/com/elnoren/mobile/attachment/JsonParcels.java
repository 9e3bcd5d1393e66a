/*
 * Makes a bean Parcelable by writing its whole object graph as one Gson JSON string and reading it
 * back into a given class. write and creator must be used as a pair for the same class, because
 * the Parcel holds nothing but that string.
 */
package com.elnoren.mobile.attachment;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

import java.lang.reflect.Array;

/**
 * Parcels a plain bean as its Gson JSON, so the beans (and the beans they hold) need no
 * hand-written field lists.
 */
public final class JsonParcels {
    /**
     * One shared Gson instance. Gson is thread-safe, so parcelling on several threads needs no
     * lock.
     */
    private static final Gson GSON = new Gson();

    private JsonParcels() {
    }

    public static void write(Parcel dest, Object bean) {
        dest.writeString(GSON.toJson(bean));
    }

    public static <T> Parcelable.Creator<T> creator(final Class<T> cls) {
        return new Parcelable.Creator<T>() {
            @Override
            public T createFromParcel(Parcel source) {
                // Gson returns null when the stored string is null.
                return GSON.fromJson(source.readString(), cls);
            }

            @SuppressWarnings("unchecked")
            @Override
            public T[] newArray(int size) {
                // Array.newInstance builds an array whose run-time type really is cls, so the cast
                // to T[] holds for callers that use it as that array type.
                return (T[]) Array.newInstance(cls, size);
            }
        };
    }
}
