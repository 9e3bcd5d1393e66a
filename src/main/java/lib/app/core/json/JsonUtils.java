/*
 * Static JSON conversion with Gson; every call shares the one instance that JsonCodecProvider
 * supplies.
 */
package lib.app.core.json;

import com.google.gson.Gson;

import app.base.json.JsonCodecProvider;

public class JsonUtils {

    private static final Gson GSON = JsonCodecProvider.getInstance();

    public static <T> T fromJson(String json, Class<T> cls) {
        return GSON.fromJson(json, cls);
    }

    public static String toJson(Object obj) {
        return GSON.toJson(obj);
    }
}
