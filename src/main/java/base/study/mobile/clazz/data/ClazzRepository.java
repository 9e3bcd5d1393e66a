/*
 * Caches classes as JSON strings in the private clazz_cache preferences, keyed by class id. Every
 * instance returned by get uses that same file, so any instance sees the others' saves.
 */
package base.study.mobile.clazz.data;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.content.Context;
import android.content.SharedPreferences;

import com.elnoren.fanya.common.model.Clazz;

import app.base.json.JsonCodecProvider;

/** Classes cached on the device (JSON in preferences, by class id). */
public class ClazzRepository {
    private final SharedPreferences prefs;

    private ClazzRepository(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("clazz_cache", Context.MODE_PRIVATE);
    }

    public static ClazzRepository get(Context context) {
        return new ClazzRepository(context);
    }

    /** Holds the cached class, or null when there is none. */
    public LiveData<Clazz> load(String classId) {
        // The value is set at once, so an observer gets it as soon as it subscribes; setValue
        // requires the main thread.
        MutableLiveData<Clazz> live = new MutableLiveData<>();
        String json = prefs.getString(classId, null);
        live.setValue(json == null ? null : JsonCodecProvider.getInstance().fromJson(json, Clazz.class));
        return live;
    }

    public void save(Clazz clazz) {
        // The key is clazz.id, the same key that load looks up. apply writes in the background,
        // and a later save for the same id replaces the entry.
        prefs.edit().putString(clazz.id, JsonCodecProvider.getInstance().toJson(clazz)).apply();
    }
}
