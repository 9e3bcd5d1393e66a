/*
 * Wraps private SharedPreferences files. Every call opens the file by name, and writes go through
 * apply, which updates memory at once and saves to disk in the background.
 */
package base.study.mobile.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences access. The forms without a file name use the common file "sp_common";
 * get/put pick the typed accessor from the default's or value's type.
 */
public final class SpUtils {
    private static final String COMMON = "sp_common";

    private SpUtils() {
    }

    private static SharedPreferences sp(Context context, String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * Reading a key stored with another type throws ClassCastException.
     */
    public static int getInt(Context context, String key, int def) {
        return getInt(context, COMMON, key, def);
    }

    public static int getInt(Context context, String name, String key, int def) {
        return sp(context, name).getInt(key, def);
    }

    public static void putInt(Context context, String name, String key, int value) {
        sp(context, name).edit().putInt(key, value).apply();
    }

    public static void putString(Context context, String key, String value) {
        sp(context, COMMON).edit().putString(key, value).apply();
    }

    @SuppressWarnings("unchecked")
    public static <T> T get(Context context, String name, String key, T def) {
        SharedPreferences sp = sp(context, name);
        Object v;
        // The default's runtime type picks the getter, so def must be Integer, Long, Boolean,
        // Float, String or null; other types fail the String cast. Example: def 0 calls getInt,
        // def 0L calls getLong.
        if (def instanceof Integer) {
            v = sp.getInt(key, (Integer) def);
        } else if (def instanceof Long) {
            v = sp.getLong(key, (Long) def);
        } else if (def instanceof Boolean) {
            v = sp.getBoolean(key, (Boolean) def);
        } else if (def instanceof Float) {
            v = sp.getFloat(key, (Float) def);
        } else {
            v = sp.getString(key, (String) def);
        }
        // Unchecked: T comes from def, so a null def with a non-String T fails only at the caller.
        return (T) v;
    }

    public static void put(Context context, String name, String key, Object value) {
        SharedPreferences.Editor e = sp(context, name).edit();
        if (value instanceof Integer) {
            e.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            e.putLong(key, (Long) value);
        } else if (value instanceof Boolean) {
            e.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            e.putFloat(key, (Float) value);
        } else {
            // Other types are saved as their toString, so a Double comes back as a String; a null
            // value removes the key.
            e.putString(key, value == null ? null : value.toString());
        }
        e.apply();
    }
}
