/*
 * A singleton over one SharedPreferences file, note_cache, that stores each note's JSON under its
 * id; the instance is rebuilt when a different application context is passed.
 */
package lib.app.mobile.note.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.elnoren.mobile.note.Note;

import lib.app.core.json.JsonUtils;

/**
 * Keeps notes on the device, as JSON under their id.
 */
public class NoteCache {

    private static NoteCache instance;
    private final Context app;
    private final SharedPreferences prefs;

    private NoteCache(Context context) {
        app = context.getApplicationContext();
        prefs = app.getSharedPreferences("note_cache", Context.MODE_PRIVATE);
    }

    public static synchronized NoteCache getInstance(Context context) {
        if (instance == null || instance.app != context.getApplicationContext()) {
            instance = new NoteCache(context);
        }
        return instance;
    }

    public Note getNote(String id) {
        String json = id == null ? null : prefs.getString(id, null);
        // A null id, or an id that was never saved, gives null without calling Gson.
        return json == null ? null : JsonUtils.fromJson(json, Note.class);
    }

    public boolean saveNote(Note note) {
        if (note == null || note.getId() == null) {
            return false;
        }
        // commit writes synchronously and returns whether it succeeded; a null note or a null id
        // gives false and nothing is written.
        return prefs.edit().putString(note.getId(), JsonUtils.toJson(note)).commit();
    }
}
