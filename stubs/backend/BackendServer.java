// Stand-in for the app's HTTP backend: a small server on 127.0.0.1 (JDK com.sun.net.httpserver) serving
// the data files stubs/backend/*.json and the routes the areas register (backend.<Area>Routes.register()).
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class BackendServer {
    private static final String[] AREAS = {"Note", "Live", "Editor", "Chat", "Lesson", "Home"};
    private static final Map<String, Route> ROUTES = new ConcurrentHashMap<>();
    private static final Gson GSON = new Gson();
    private static HttpServer server;
    private static String url;
    private static JsonObject store = new JsonObject();

    public interface Route {
        /** A String or byte[] (sent as is), a JsonElement, any object (Gson-serialized), or null (404). */
        Object handle(Request req) throws Exception;
    }

    public static class Request {
        public String method;
        public String path;
        public String body;
        public byte[] bodyBytes;
        public Map<String, String> params = new LinkedHashMap<>();

        public String param(String name) {
            return params.get(name);
        }
    }

    /** Starts the server once, loads the data, sets {@code api.server}; returns its URL. */
    public static synchronized String start() {
        if (server == null) {
            try {
                load();
                for (String area : AREAS) {
                    try {
                        Class.forName("backend." + area + "Routes").getMethod("register").invoke(null);
                    } catch (ClassNotFoundException absent) {
                        // that area has no routes
                    }
                }
                server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
                server.createContext("/", BackendServer::serve);
                server.start();
                url = "http://127.0.0.1:" + server.getAddress().getPort();
            } catch (Exception e) {
                throw new IllegalStateException("backend stand-in failed to start", e);
            }
        }
        System.setProperty("api.server", url);
        return url;
    }

    /** Reloads the data files: the store is back to their state. */
    public static synchronized void reset() {
        try {
            load();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Handles an exact path, any method. */
    public static void route(String path, Route route) {
        ROUTES.put(path, route);
    }

    public static synchronized JsonObject data() {
        return store;
    }

    private static void load() throws IOException {
        JsonObject merged = new JsonObject();
        List<File> files = new ArrayList<>();
        for (URL dir : Collections.list(BackendServer.class.getClassLoader().getResources("backend/"))) {
            File[] found = "file".equals(dir.getProtocol())
                    ? new File(URLDecoder.decode(dir.getPath(), "UTF-8")).listFiles((d, n) -> n.endsWith(".json")) : null;
            if (found != null) {
                files.addAll(Arrays.asList(found));
            }
        }
        files.sort(null);
        for (File f : files) {
            String text = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
            for (Map.Entry<String, JsonElement> e : new JsonParser().parse(text).getAsJsonObject().entrySet()) {
                merged.add(e.getKey(), e.getValue());
            }
        }
        store = merged;
    }

    private static void serve(HttpExchange ex) throws IOException {
        int code = 200;
        String out;
        byte[] raw = null;
        try {
            Request req = new Request();
            req.method = ex.getRequestMethod();
            req.path = ex.getRequestURI().getPath();
            req.bodyBytes = ex.getRequestBody().readAllBytes();
            req.body = new String(req.bodyBytes, StandardCharsets.UTF_8);
            parse(ex.getRequestURI().getRawQuery(), req.params);
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                parse(req.body, req.params);
            }
            Object result;
            synchronized (BackendServer.class) {
                Route route = ROUTES.get(req.path);
                if (route != null) {
                    result = route.handle(req);
                } else {
                    result = "GET".equals(req.method) ? store.get(req.path) : null;
                }
            }
            if (result == null) {
                code = 404;
                out = "";
            } else if (result instanceof byte[]) {
                raw = (byte[]) result;
                out = "";
            } else if (result instanceof String) {
                out = (String) result;
            } else if (result instanceof JsonElement) {
                out = result.toString();
            } else {
                out = GSON.toJson(result);
            }
        } catch (Exception e) {
            code = 500;
            out = String.valueOf(e);
        }
        byte[] bytes = raw != null ? raw : out.getBytes(StandardCharsets.UTF_8);
        String trimmed = out.trim();
        ex.getResponseHeaders().set("Content-Type", raw != null ? "application/octet-stream"
                : trimmed.startsWith("{") || trimmed.startsWith("[") ? "application/json; charset=utf-8"
                : "text/plain; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    private static void parse(String query, Map<String, String> into) throws IOException {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }
}
