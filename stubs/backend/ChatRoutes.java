// Stand-in for the school's course-chat services (class info, check-in count, course list, attachments,
// unfinished activities, closing student feedback), serving the data of chat.json.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class ChatRoutes {
    public static void register() {
        BackendServer.route("/api/course/clazz", req -> {
            JsonElement clazz = table("chat.clazz").get(req.param("classid"));
            JsonObject out = new JsonObject();
            JsonArray data = new JsonArray();
            if (clazz != null) {
                data.add(clazz);
            }
            out.add("data", data);
            return out;
        });
        BackendServer.route("/api/chat/checkin/count", req -> {
            JsonElement count = table("chat.checkin").get(req.param("classId"));
            JsonObject out = new JsonObject();
            out.addProperty("data", count == null ? 0 : count.getAsInt());
            return out;
        });
        BackendServer.route("/api/chat/courses", req -> {
            JsonElement courses = table("chat.courses").get(req.param("chatid"));
            JsonObject out = new JsonObject();
            out.addProperty("result", 1);
            out.add("data", courses == null ? new JsonArray() : courses);
            return out;
        });
        BackendServer.route("/api/chat/attachments", req -> {
            JsonElement list = table("chat.attachments").get(req.param("chatid"));
            return list == null ? new JsonArray() : list;
        });
        BackendServer.route("/api/chat/actives/unfinished", req -> {
            JsonArray open = new JsonArray();
            for (JsonElement e : BackendServer.data().getAsJsonArray("chat.actives")) {
                JsonObject active = e.getAsJsonObject();
                if (active.get("chatid").getAsString().equals(req.param("chatid")) && !active.get("closed").getAsBoolean()) {
                    open.add(active);
                }
            }
            JsonObject out = new JsonObject();
            out.addProperty("count", open.size());
            if (open.size() == 1) {
                JsonObject only = open.get(0).getAsJsonObject();
                out.add("href", only.get("href"));
                out.add("description", only.get("live"));
            }
            return out;
        });
        BackendServer.route("/api/chat/feedback/close", req -> {
            int result = 0;
            for (JsonElement e : BackendServer.data().getAsJsonArray("chat.actives")) {
                JsonObject active = e.getAsJsonObject();
                if (active.get("id").getAsString().equals(req.param("activeId"))
                        && active.get("chatid").getAsString().equals(req.param("chatId"))
                        && !active.get("closed").getAsBoolean()) {
                    active.addProperty("closed", true);
                    result = 1;
                }
            }
            JsonObject out = new JsonObject();
            out.addProperty("result", result);
            return out;
        });
    }

    private static JsonObject table(String name) {
        return BackendServer.data().getAsJsonObject(name);
    }
}
