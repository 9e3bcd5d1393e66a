// Stand-in for the home service's routes (feed pages, actions, stats, praise, study records, groups,
// subscriptions) over the store of home.json; plain reads (ads, config, folders, groups) come from the store.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;

public final class HomeRoutes {
    private static JsonObject obj(String key) {
        JsonObject store = BackendServer.data();
        if (!store.has(key)) store.add(key, new JsonObject());
        return store.getAsJsonObject(key);
    }

    private static JsonArray list(JsonObject parent, String key) {
        if (key == null) key = "";
        if (!parent.has(key)) parent.add(key, new JsonArray());
        return parent.getAsJsonArray(key);
    }

    private static int num(BackendServer.Request req, String name, int def) {
        String v = req.param(name);
        return v == null || v.isEmpty() ? def : Integer.parseInt(v);
    }

    private static JsonObject status(boolean ok, String msg, String data) {
        JsonObject o = new JsonObject();
        o.addProperty("status", ok);
        o.addProperty("msg", msg);
        if (data != null) o.addProperty("data", data);
        return o;
    }

    private static boolean contains(JsonArray array, String value) {
        return array.contains(new JsonPrimitive(value));
    }

    /** The feed items of a channel that the user has not hidden, as pages of home_page_size. */
    private static Object page(BackendServer.Request req, int channel, String sort) {
        int page = num(req, "page", 1);
        if (list(BackendServer.data(), "home_fail_pages").contains(new JsonPrimitive(page))) return null;
        JsonArray hidden = list(obj("home_hidden"), req.param("puid"));
        List<JsonObject> items = new ArrayList<>();
        for (JsonElement e : list(BackendServer.data(), "home_feed")) {
            JsonObject item = e.getAsJsonObject();
            int ch = item.has("channel") ? item.get("channel").getAsInt() : 1;
            if (ch == channel && !contains(hidden, item.get("id").getAsString())) items.add(item);
        }
        if ("new".equals(sort)) items.sort((a, b) -> Long.compare(b.get("id").getAsLong(), a.get("id").getAsLong()));
        int size = BackendServer.data().get("home_page_size").getAsInt();
        JsonArray data = new JsonArray();
        for (int i = (page - 1) * size; i >= 0 && i < Math.min(items.size(), page * size); i++) data.add(items.get(i));
        JsonObject out = new JsonObject();
        out.addProperty("status", true);
        out.addProperty("totalPage", (items.size() + size - 1) / size);
        out.add("data", data);
        return out;
    }

    /** The item (a study record, a feed item) with that id, or null. */
    private static JsonObject record(JsonArray records, String id) {
        for (JsonElement e : records) {
            if (id != null && id.equals(e.getAsJsonObject().get("id").getAsString())) return e.getAsJsonObject();
        }
        return null;
    }

    public static void register() {
        BackendServer.route("/api/home/recommend", req -> page(req, num(req, "channel", 1), null));
        BackendServer.route("/api/home/recommend/filter", req -> page(req, num(req, "channel", 1), req.param("sort")));
        BackendServer.route("/api/home/recommend/item", req -> {
            JsonObject item = record(list(BackendServer.data(), "home_feed"), req.param("id"));
            JsonObject o = status(item != null, "", null);
            if (item != null) o.add("data", item);
            return o;
        });
        // more-menu actions (1 not interested, 2 block source, 3 report) hide the item from the user's feed
        BackendServer.route("/api/home/recommend/action", req -> {
            int action = num(req, "action", 0);
            if (record(list(BackendServer.data(), "home_feed"), req.param("id")) == null || action < 1 || action > 3) {
                return status(false, "", null);
            }
            list(obj("home_hidden"), req.param("puid")).add(req.param("id"));
            return status(true, "", null);
        });
        BackendServer.route("/api/home/stat", req -> {
            JsonObject stat = new JsonObject();
            for (String k : new String[]{"puid", "statIds", "type", "channel"}) stat.addProperty(k, req.param(k));
            list(BackendServer.data(), "home_stats").add(stat);
            return "ok";
        });
        BackendServer.route("/api/home/praise", req -> {
            JsonArray praised = list(obj("home_praise"), req.param("id"));
            praised.remove(new JsonPrimitive(req.param("puid")));
            if (num(req, "cancel", 0) == 0) praised.add(req.param("puid"));
            return "ok";
        });
        BackendServer.route("/api/home/note/praise", req -> {
            JsonArray praised = list(obj("home_note_praise"), req.param("cid"));
            if (num(req, "praise", 0) == 1 && !contains(praised, req.param("puid"))) praised.add(req.param("puid"));
            JsonObject result = new JsonObject();
            result.addProperty("isPraise", contains(praised, req.param("puid")) ? 1 : 0);
            result.addProperty("count", praised.size());
            JsonObject out = new JsonObject();
            out.addProperty("result", 1);
            out.add("data", result);
            return out;
        });
        // study records: pinned ones first; at most home_max_top pinned
        BackendServer.route("/api/home/records", req -> {
            JsonArray out = new JsonArray();
            for (int top = 1; top >= 0; top--) {
                for (JsonElement e : list(obj("home_records"), req.param("puid"))) {
                    JsonElement sign = e.getAsJsonObject().get("topSign");
                    if ((sign != null && sign.getAsInt() == 1 ? 1 : 0) == top) out.add(e);
                }
            }
            return out;
        });
        BackendServer.route("/api/home/records/status", req ->
                record(list(obj("home_records"), req.param("puid")), req.param("id")) == null ? null : "1");
        BackendServer.route("/api/home/records/add", req -> {
            JsonArray records = list(obj("home_records"), req.param("puid"));
            JsonObject old = record(records, req.param("id"));
            JsonObject rec = new JsonObject();
            rec.addProperty("id", req.param("id"));
            rec.addProperty("cataid", req.param("cataid"));
            rec.addProperty("title", req.param("title"));
            rec.addProperty("topSign", old == null ? 0 : old.get("topSign").getAsInt());
            JsonObject res = new JsonObject();
            for (String k : new String[]{"cataid", "key", "title", "content"}) res.addProperty(k, req.param(k));
            rec.add("resource", res);
            if (old != null) records.remove(old);
            JsonArray updated = new JsonArray();
            updated.add(rec);
            updated.addAll(records);
            obj("home_records").add(req.param("puid"), updated);
            return status(true, "", null);
        });
        BackendServer.route("/api/home/records/delete", req -> {
            JsonArray records = list(obj("home_records"), req.param("puid"));
            return status(records.remove(record(records, req.param("id"))), "", null);
        });
        BackendServer.route("/api/home/records/top", req -> {
            JsonArray records = list(obj("home_records"), req.param("puid"));
            JsonObject rec = record(records, req.param("id"));
            int top = num(req, "top", 0), pinned = 0;
            for (JsonElement e : records) pinned += e.getAsJsonObject().get("topSign").getAsInt();
            if (rec == null || top == 1 && pinned >= BackendServer.data().get("home_max_top").getAsInt()) {
                return status(false, "", null);
            }
            rec.addProperty("topSign", top);
            return status(true, "", null);
        });
        // the order of the pinned records (the sort screen's list)
        BackendServer.route("/api/home/records/sync", req -> {
            JsonArray order = list(obj("home_top_order"), req.param("puid"));
            order.remove(new JsonPrimitive(req.param("id")));
            if (num(req, "top", 0) == 1) order.add(req.param("id"));
            return "ok";
        });
        BackendServer.route("/api/home/group/join", req -> {
            JsonObject group = obj("home_groups").getAsJsonObject(req.param("groupId"));
            if (group == null) return status(false, "", null);
            JsonArray members = list(group, "members");
            if (contains(members, req.param("puid"))) return status(false, "已加入过该小组", null);
            if (group.has("apply") && group.get("apply").getAsBoolean()) {
                list(group, "applicants").add(req.param("puid"));
                return status(true, "", "apply");
            }
            members.add(req.param("puid"));
            return status(true, "", "joined");
        });
        BackendServer.route("/api/home/subscribe", req -> {
            JsonArray subs = list(obj("home_subscriptions"), req.param("puid"));
            boolean cancel = num(req, "cancel", 0) == 1, had = subs.remove(new JsonPrimitive(req.param("source")));
            if (!cancel) subs.add(req.param("source"));
            JsonObject result = new JsonObject();
            result.addProperty("status", cancel && !had ? 0 : 1);
            result.addProperty("message", cancel ? "已取消订阅" : "订阅成功");
            return result;
        });
    }
}
