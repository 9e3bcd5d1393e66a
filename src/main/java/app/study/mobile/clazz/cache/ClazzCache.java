/*
 * Lazily created in-memory map of Clazz objects by id, shared process-wide; the Context argument
 * does not select the instance.
 */
package app.study.mobile.clazz.cache;

import android.content.Context;

import com.elnoren.fanya.common.model.Clazz;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The classes this user was seen in, by id, for screens that open later. */
public class ClazzCache {
    private static ClazzCache instance;
    private final Map<String, Clazz> classes = new ConcurrentHashMap<>();

    public static synchronized ClazzCache getInstance(Context context) {
        if (instance == null) {
            instance = new ClazzCache();
        }
        return instance;
    }

    public void save(Clazz clazz) {
        // A class saved again with the same id replaces the earlier one, and a null id throws
        // because ConcurrentHashMap takes no null keys.
        classes.put(clazz.id, clazz);
    }

    /**
     * A null id throws here too; an unknown id gives null.
     */
    public Clazz get(String id) {
        return classes.get(id);
    }
}
