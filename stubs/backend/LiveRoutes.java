// Stand-in for the app's contacts and topic servers (live chat rows, topic replies): routes over live.json.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class LiveRoutes {

    public static void register() {
        // a contact by uid: {"result":1,"data":{uid,puid,name,pic}}, or result 0 when unknown
        BackendServer.route("/apis/contacts/getUserInfo", req -> {
            JsonElement found = find("live_contacts", "uid", req.param("uid"));
            JsonObject out = new JsonObject();
            out.addProperty("result", found == null ? 0 : 1);
            if (found != null) {
                out.add("data", found);
            } else {
                out.addProperty("msg", "用户不存在");
            }
            return out;
        });
        // deletes a reply by id; a later delete of the same id fails
        BackendServer.route("/apis/topic/deleteReply", req -> {
            JsonElement found = find("live_topic_replies", "id", req.param("replyId"));
            JsonObject out = new JsonObject();
            out.addProperty("result", found == null ? 0 : 1);
            if (found != null) {
                BackendServer.data().getAsJsonArray("live_topic_replies").remove(found);
            } else {
                out.addProperty("msg", "回复不存在");
            }
            return out;
        });
    }

    private static JsonElement find(String key, String field, String value) {
        JsonArray items = BackendServer.data().getAsJsonArray(key);
        for (JsonElement e : items) {
            JsonElement v = e.getAsJsonObject().get(field);
            if (v != null && v.getAsString().equals(value)) {
                return e;
            }
        }
        return null;
    }
}
