// Stand-in for the app's contacts and topic servers (live chat rows, topic replies): routes over live.json.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URI;

import javax.imageio.ImageIO;

/**
 * register adds one avatar route per contact whose pic is not empty, keyed by the path of that pic
 * URL. The colour is the uid's hash ORed with 0x404040, so each RGB channel is at least 0x40.
 * deleteReply removes the matched element from the live_topic_replies array.
 */
public class LiveRoutes {

    public static void register() {
        // each contact's avatar: a small picture in a colour of its own
        for (JsonElement c : BackendServer.data().getAsJsonArray("live_contacts")) {
            String pic = c.getAsJsonObject().get("pic").getAsString();
            if (!pic.isEmpty()) {
                int rgb = c.getAsJsonObject().get("uid").getAsString().hashCode() | 0x404040;
                BackendServer.route(URI.create(pic).getPath(), req -> avatar(rgb));
            }
        }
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

    private static byte[] avatar(int rgb) throws IOException {
        BufferedImage img = new BufferedImage(24, 24, BufferedImage.TYPE_INT_RGB);
        Graphics g = img.getGraphics();
        g.setColor(new Color(rgb));
        g.fillOval(0, 0, 24, 24);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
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
