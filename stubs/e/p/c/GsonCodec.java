// Stand-in for the obfuscated Gson class (com.google.gson.Gson, its name unseen in the code): delegates to Gson.
package e.p.c;

import java.lang.reflect.Type;

import com.google.gson.Gson;

public class GsonCodec {
    private final Gson gson;

    public GsonCodec(Gson gson) {
        this.gson = gson;
    }

    /** fromJson(String, Type) */
    public <T> T a(String json, Type type) {
        return gson.fromJson(json, type);
    }

    /** fromJson(String, Class) */
    public <T> T a(String json, Class<T> cls) {
        return gson.fromJson(json, cls);
    }
}
