package app.base.json;

import com.google.gson.Gson;

import e.p.c.GsonCodec;

/** The app's one JSON codec (Gson). */
public class JsonCodecProvider {
    private static final Gson GSON = new Gson();
    private static final GsonCodec CODEC = new GsonCodec(GSON);

    public static Gson getCodec() {
        return GSON;
    }

    public static Gson getInstance() {
        return GSON;
    }

    public static GsonCodec getGson() {
        return CODEC;
    }
}
