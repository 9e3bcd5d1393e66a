// Stand-in for the online lesson's part of the app's HTTP backend: room information, the invite QR image,
// heartbeats (each recorded under "lesson.calls"), the screen-share lock, kicking, the lesson's state, class
// information, teacher lists with adding and removing assistants, and contacts; data from lesson.json.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Every route reads and changes the JSON tree that BackendServer.data() returns. Most replies take
 * the {result, data, errorMsg} shape from reply, but clazz/info, removeTeacher and the qrcode
 * image do not. The room route returns its data as a JSON string, with the tokens field turned
 * into a string inside it. share calls record before it checks the lock, so a refused heartbeat is
 * still logged in lesson.calls.
 */
public class LessonRoutes {
    private static JsonArray list(String key) {
        return BackendServer.data().getAsJsonArray(key);
    }

    private static JsonObject find(String key, String field, String value) {
        if (value == null || value.isEmpty()) {
            return null;
        }
        for (JsonElement e : list(key)) {
            JsonElement f = e.getAsJsonObject().get(field);
            if (f != null && value.equals(f.getAsString())) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject reply(int result, JsonElement data, String errorMsg) {
        JsonObject o = new JsonObject();
        o.addProperty("result", result);
        if (data != null) {
            o.add("data", data);
        }
        if (errorMsg != null) {
            o.addProperty("errorMsg", errorMsg);
        }
        return o;
    }

    /** Records the call, answers result 1. */
    private static Object record(BackendServer.Request req) {
        JsonObject call = new JsonObject();
        call.addProperty("path", req.path);
        for (Map.Entry<String, String> p : req.params.entrySet()) {
            call.addProperty(p.getKey(), p.getValue());
        }
        list("lesson.calls").add(call);
        return reply(1, null, null);
    }

    /** The share heartbeat: the room's screen belongs to one sharer until it ends (isEnd=1). */
    private static Object share(BackendServer.Request req) {
        JsonObject sharing = BackendServer.data().getAsJsonObject("lesson.sharing");
        String uuid = req.param("uuid");
        String uid = req.param("shareUid");
        JsonElement holder = sharing.get(uuid);
        record(req);
        if (holder != null && !holder.getAsString().equals(uid)) {
            return reply(0, null, "屏幕正在被其他人共享");
        }
        if ("1".equals(req.param("isEnd"))) {
            sharing.remove(uuid);
        } else {
            sharing.addProperty(uuid, uid);
        }
        return reply(1, null, null);
    }

    private static JsonObject team(String courseId) {
        return find("lesson.classes", "courseId", courseId);
    }

    /** The class's teachers and assistants under the keys the caller reads. */
    private static JsonObject teachers(JsonObject clazz, String missing, String teacherKey, String assistantKey) {
        if (clazz == null) {
            return reply(0, null, missing);
        }
        JsonObject data = new JsonObject();
        data.add(teacherKey, clazz.get("teamTeacherData"));
        data.add(assistantKey, clazz.get("teamAssistantData"));
        return reply(1, data, null);
    }

    public static void register() {
        BackendServer.route("/api/v1/meeting/room", req -> {
            JsonObject room = find("lesson.rooms", "uuid", req.param("uuid"));
            if (room == null) {
                room = find("lesson.rooms", "channel", req.param("channel"));
            }
            if (room == null) {
                return reply(0, null, "课堂不存在");
            }
            JsonObject data = room.deepCopy();
            if (data.has("tokens")) {
                data.addProperty("tokens", room.get("tokens").toString());
            }
            return reply(1, new com.google.gson.JsonPrimitive(data.toString()), null);
        });
        BackendServer.route("/api/v1/meeting/qrcode",
                req -> find("lesson.rooms", "qrcode", req.param("code")) == null ? null : qrImage(req.param("code")));
        for (String path : new String[]{"/api/v1/meeting/strikeVoice", "/api/v1/meeting/strikeMeeting", "/api/v1/meeting/state",
                "/api/v1/meeting/kick", "/api/v1/meeting/stat", "/api/v1/meeting/talk"}) {
            BackendServer.route(path, LessonRoutes::record);
        }
        BackendServer.route("/api/v1/meeting/stickShare", LessonRoutes::share);
        BackendServer.route("/api/v1/meeting/share", LessonRoutes::share);
        BackendServer.route("/api/v1/clazz/info", req -> {
            JsonObject clazz = find("lesson.classes", "id", req.param("classid"));
            JsonObject o = new JsonObject();
            JsonArray data = new JsonArray();
            if (clazz != null) {
                data.add(clazz);
            }
            o.add("data", data);
            return o;
        });
        BackendServer.route("/api/v1/clazz/teachers", req -> teachers(find("lesson.classes", "id", req.param("classid")),
                "班级不存在", "teamTeacherData", "teamAssistantData"));
        BackendServer.route("/api/v1/course/teamManage", req -> teachers(team(req.param("courseid")),
                "课程不存在", "teamTeacherList", "teamAssistantList"));
        BackendServer.route("/api/v1/course/addTeacher", req -> {
            JsonObject clazz = find("lesson.classes", "id", req.param("classid"));
            if (clazz == null) {
                return reply(0, null, "班级不存在");
            }
            JsonArray members = new JsonParser().parse(req.param("memberInfo")).getAsJsonObject().getAsJsonArray("memberInfo");
            for (JsonElement m : members) {
                JsonObject assistant = new JsonObject();
                assistant.addProperty("userId", m.getAsJsonObject().get("uid").getAsString());
                clazz.getAsJsonArray("teamAssistantData").add(assistant);
            }
            return reply(1, null, null);
        });
        BackendServer.route("/api/v1/course/removeTeacher", req -> {
            JsonObject clazz = team(req.param("courseid"));
            JsonObject o = new JsonObject();
            boolean removed = false;
            if (clazz != null) {
                JsonArray assistants = clazz.getAsJsonArray("teamAssistantData");
                for (int i = assistants.size() - 1; i >= 0; i--) {
                    if (assistants.get(i).getAsJsonObject().get("userId").getAsString().equals(req.param("puid"))) {
                        assistants.remove(i);
                        removed = true;
                    }
                }
            }
            o.addProperty("status", removed);
            o.addProperty("msg", removed ? "ok" : "不是助教");
            return o;
        });
        BackendServer.route("/api/v1/contacts/person", req -> {
            JsonObject person = find("lesson.contacts", "puid", req.param("puid"));
            return person == null ? reply(0, null, "无此联系人") : reply(1, person, null);
        });
    }

    /** A PNG of 21x21 modules (8 px each) drawn from the code's digest, standing in for the invite QR code. */
    static byte[] qrImage(String code) throws Exception {
        byte[] bits = MessageDigest.getInstance("SHA-256").digest(String.valueOf(code).getBytes(StandardCharsets.UTF_8));
        int modules = 21, scale = 8, size = modules * scale;
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < size; y++) {
            raw.write(0);
            for (int x = 0; x < size; x++) {
                int i = (y / scale) * modules + x / scale;
                boolean dark = (bits[(i / 8) % bits.length] >> (i % 8) & 1) == 1;
                raw.write(dark ? 0 : 255);
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw.toByteArray());
        deflater.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        while (!deflater.finished()) {
            z.write(buf, 0, deflater.deflate(buf));
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(png, "IHDR", ByteBuffer.allocate(13).putInt(size).putInt(size).put((byte) 8).put((byte) 0).put((byte) 0)
                .put((byte) 0).put((byte) 0).array());
        chunk(png, "IDAT", z.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws Exception {
        out.write(ByteBuffer.allocate(4).putInt(data.length).array());
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
