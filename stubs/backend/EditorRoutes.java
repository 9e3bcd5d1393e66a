// Stand-in for the app's cloud-drive upload endpoint (rich-text editor: a Word document saved to the cloud).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Base64;

public final class EditorRoutes {
    public static void register() {
        // POST name + data (base64): decodes the file and adds {name, size} to the drive's file list
        BackendServer.route("/api/v1/cloud/upload", req -> {
            String name = req.param("name");
            byte[] data = Base64.getDecoder().decode(req.param("data"));
            JsonObject file = new JsonObject();
            file.addProperty("name", name);
            file.addProperty("size", data.length);
            JsonArray files = BackendServer.data().getAsJsonArray("/api/v1/cloud/files");
            files.add(file);
            JsonObject result = new JsonObject();
            result.addProperty("result", 1);
            result.add("data", file);
            return result;
        });
    }
}
