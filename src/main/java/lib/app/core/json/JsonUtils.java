package lib.app.core.json;

import app.base.json.JsonCodecProvider;

public class JsonUtils {

    public static <T> T fromJson(String json, Class<T> cls) {
        return JsonCodecProvider.getInstance().fromJson(json, cls);
    }

    public static String toJson(Object obj) {
        return JsonCodecProvider.getInstance().toJson(obj);
    }
}
