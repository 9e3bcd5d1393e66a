// Stands in for the note area's server side: voice upload, voice download and the cloud disk's
// media-info API (served by BackendServer on 127.0.0.1; data from note.json).
package backend;

import com.google.gson.JsonObject;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * An upload keeps its bytes in FILES and its name and size in note.voices, both under a random
 * 32-hex-character objectId2. Its objectId is 100000 plus the store's size plus one, so the first
 * upload gets 100001. Download and media/info both look voices up by objectId2, and media/info
 * checks note.cloudMedia first.
 */
public class NoteRoutes {

    /** Uploaded voice files by objectId2 (the store keeps only their names and sizes). */
    private static final Map<String, byte[]> FILES = new ConcurrentHashMap<>();

    public static void register() {
        BackendServer.route("/api/upload/voice", req -> {
            JsonObject res = new JsonObject();
            if (!"POST".equals(req.method) || req.body == null || req.body.isEmpty()) {
                res.addProperty("result", false);
                res.addProperty("msg", "empty file");
                return res;
            }
            JsonObject voices = voices();
            String objectId2 = UUID.randomUUID().toString().replace("-", "");
            String objectId = String.valueOf(100000 + voices.size() + 1);
            JsonObject voice = new JsonObject();
            voice.addProperty("objectId", objectId);
            voice.addProperty("name", req.param("name"));
            voice.addProperty("size", req.bodyBytes.length);
            voices.add(objectId2, voice);
            FILES.put(objectId2, req.bodyBytes);
            res.addProperty("result", true);
            res.addProperty("objectId", objectId);
            res.addProperty("objectId2", objectId2);
            return res;
        });
        BackendServer.route("/api/voice/download", req -> FILES.get(String.valueOf(req.param("objectid"))));
        BackendServer.route("/api/clouddisk/media/info", req -> {
            String id = String.valueOf(req.param("objectid"));
            JsonObject res = new JsonObject();
            JsonObject media = BackendServer.data().getAsJsonObject("note.cloudMedia");
            JsonObject data = null;
            if (media != null && media.has(id)) {
                data = media.getAsJsonObject(id);
            } else if (voices().has(id)) {
                data = new JsonObject();
                data.addProperty("sd", "https://cloud.example/api/voice/download?objectid=" + id);
            }
            res.addProperty("result", data != null);
            if (data != null) {
                res.add("data", data);
            }
            return res;
        });
    }

    private static JsonObject voices() {
        JsonObject store = BackendServer.data();
        if (!store.has("note.voices")) {
            store.add("note.voices", new JsonObject());
        }
        return store.getAsJsonObject("note.voices");
    }
}
