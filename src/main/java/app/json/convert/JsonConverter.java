/*
 * Wraps a GsonBuilder with HTML escaping off; configure() changes nothing and returns this, and
 * build() makes a new Gson each call.
 */
package app.json.convert;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * 对象与 json 的转换：new JsonConverter().configure().build() 得到 Gson。
 */
public class JsonConverter {
    private final GsonBuilder builder = new GsonBuilder().disableHtmlEscaping();

    public JsonConverter configure() {
        return this;
    }

    public Gson build() {
        return builder.create();
    }
}
