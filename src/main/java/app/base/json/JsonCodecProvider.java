/*
 * Holds one Gson instance, built once when the class loads and shared by every caller.
 */
package app.base.json;

import com.google.gson.Gson;

/** The app's one JSON codec (Gson). */
public class JsonCodecProvider {
    private static final Gson GSON = new Gson();

    public static Gson getInstance() {
        return GSON;
    }
}
