/*
 * Stand-in for the heating company's server (the "system-charge" web app) and for the repair service's
 * /servlets/APPInterface, which can't be had here. It runs on this machine for the tests and the start command
 * (it is no part of the app). It keeps its state in memory, seeded from the plain data files in stubs/server/data,
 * and computes every reply from the request and that state. The endpoints live in the *Api classes beside it,
 * one class per area of the app; each registers its paths here.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public class CompanyServer {

    /** The company server's context path; the repair service answers at REPAIR_PATH. */
    public static final String CONTEXT = "/system-charge";
    public static final String REPAIR_PATH = "/servlets/APPInterface";
    private static final File DATA = new File("stubs/server/data");

    public interface Handler {
        /** Returns a JsonElement (sent as JSON) or a Reply. */
        Object handle(Request request) throws Exception;
    }

    /** A reply other than JSON: bytes with their content type. */
    public static class Reply {
        public final byte[] body;
        public final String type;

        public Reply(byte[] body, String type) {
            this.body = body;
            this.type = type;
        }
    }

    /** The state: every collection of the seed files, by name. */
    public final JsonObject db = new JsonObject();
    /** Files served by GET, by path under the context (placeholders and uploads). */
    public final Map<String, Reply> files = new ConcurrentHashMap<>();
    /** Every request path seen, in order (the console log of this stand-in). */
    public final List<String> log = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, Handler> routes = new HashMap<>();
    private final HttpServer http;
    private int nextId = 1000;

    private CompanyServer(int port) throws IOException {
        File[] seeds = DATA.listFiles((dir, name) -> name.endsWith(".json"));
        if (seeds != null) {
            for (File seed : seeds) {
                JsonObject part = JsonParser.parseString(
                        new String(Files.readAllBytes(seed.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
                for (Map.Entry<String, JsonElement> e : part.entrySet()) {
                    if (db.has(e.getKey()) && e.getValue().isJsonArray()) {
                        db.getAsJsonArray(e.getKey()).addAll(e.getValue().getAsJsonArray()); // rows of one table in several files
                    } else {
                        db.add(e.getKey(), e.getValue());
                    }
                }
            }
        }
        MainApi.register(this);
        AccountApi.register(this);
        RoomApi.register(this);
        PayApi.register(this);
        InfoApi.register(this);
        ServiceApi.register(this);
        BusinessApi.register(this);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
        http.setExecutor(Executors.newCachedThreadPool());
    }

    public static CompanyServer start(int port) throws IOException {
        CompanyServer server = new CompanyServer(port);
        server.http.start();
        return server;
    }

    public void stop() {
        http.stop(0);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The base the app's ServerURL setting takes. */
    public String base() {
        return "http://127.0.0.1:" + port() + CONTEXT;
    }

    /** The address Config.WEB_MOBILE_GET_BX_KIND takes. */
    public String repairUrl() {
        return "http://127.0.0.1:" + port() + REPAIR_PATH;
    }

    /** A path ending in "/" routes every path below it, such as ".../appUserUpdate/{id}" (see Request.lastSegment). */
    public void route(String path, Handler handler) {
        routes.put(path, handler);
    }

    public JsonArray table(String name) {
        if (!db.has(name)) db.add(name, new JsonArray());
        return db.getAsJsonArray(name);
    }

    /** The first row of a table whose field equals the value, or null. */
    public JsonObject find(String table, String field, String value) {
        for (JsonElement e : table(table)) {
            JsonObject row = e.getAsJsonObject();
            if (row.has(field) && !row.get(field).isJsonNull() && row.get(field).getAsString().equals(value)) return row;
        }
        return null;
    }

    /** Every row of a table whose field equals the value. */
    public JsonArray where(String table, String field, String value) {
        JsonArray out = new JsonArray();
        for (JsonElement e : table(table)) {
            JsonObject row = e.getAsJsonObject();
            if (row.has(field) && !row.get(field).isJsonNull() && row.get(field).getAsString().equals(value)) out.add(row);
        }
        return out;
    }

    /** A plain placeholder picture: a PNG of one colour. */
    public static Reply png(int width, int height, int rgb) throws IOException {
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(width, height,
                java.awt.image.BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < height; y++) for (int x = 0; x < width; x++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        javax.imageio.ImageIO.write(img, "png", out);
        return new Reply(out.toByteArray(), "image/png");
    }

    public synchronized String newId() {
        return String.valueOf(nextId++);
    }

    // ---- reply envelopes -------------------------------------------------------------------------------------

    public static JsonObject ok(JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("success", true);
        o.addProperty("message", "操作成功");
        o.add("data", data);
        return o;
    }

    public static JsonObject ok(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("success", true);
        o.addProperty("message", message);
        return o;
    }

    public static JsonObject fail(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("success", false);
        o.addProperty("message", message);
        return o;
    }

    /** One page of rows, as the lists of the app ask for them (page from 1, rows per page). */
    public static JsonObject page(JsonArray all, Request r) {
        int rows = r.intParam("rows", 20);
        int page = r.intParam("page", 1);
        JsonArray out = new JsonArray();
        for (int i = (page - 1) * rows; i < Math.min(all.size(), page * rows); i++) out.add(all.get(i));
        JsonObject o = new JsonObject();
        o.addProperty("total", all.size());
        o.add("rows", out);
        return o;
    }

    // ---- HTTP -------------------------------------------------------------------------------------------------

    private void serve(HttpExchange ex) throws IOException {
        byte[] body;
        String type = "application/json;charset=UTF-8";
        try {
            Request r = new Request(ex);
            log.add(r.path);
            Handler h = routes.get(r.path);
            if (h == null) h = routes.get(r.path.substring(0, r.path.lastIndexOf('/') + 1));
            Object out;
            if (h != null) {
                synchronized (this) {
                    out = h.handle(r);
                }
            } else if (files.containsKey(r.path)) {
                out = files.get(r.path);
            } else {
                out = fail("无此接口：" + r.path);
            }
            if (out instanceof Reply) {
                body = ((Reply) out).body;
                type = ((Reply) out).type;
            } else {
                body = new Gson().toJson((JsonElement) out).getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            e.printStackTrace();
            body = new Gson().toJson(fail("服务器错误：" + e)).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    /** A request: its path under the context, its headers and its fields, from a query, a form, JSON or multipart. */
    public static class Request {
        public final String path;
        public final HttpExchange exchange;
        /** The fields; a JSON body's top level as it came (nested objects stay objects). */
        public final JsonObject params = new JsonObject();
        /** Multipart file parts, by field name. */
        public final Map<String, byte[]> fileParts = new HashMap<>();

        Request(HttpExchange ex) throws IOException {
            exchange = ex;
            String p = ex.getRequestURI().getPath();
            path = p.startsWith(CONTEXT) ? p.substring(CONTEXT.length()) : p;
            if (ex.getRequestURI().getRawQuery() != null) form(ex.getRequestURI().getRawQuery());
            byte[] raw = readAll(ex.getRequestBody());
            String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            String text = new String(raw, StandardCharsets.UTF_8).trim();
            if (ct.toLowerCase().startsWith("multipart/")) {
                multipart(raw, ct.substring(ct.toLowerCase().indexOf("boundary=") + 9).replace("\"", ""));
            } else if (text.startsWith("{")) {
                for (Map.Entry<String, JsonElement> e : JsonParser.parseString(text).getAsJsonObject().entrySet()) {
                    params.add(e.getKey(), e.getValue());
                }
            } else if (!text.isEmpty()) {
                form(text);
            }
        }

        private void form(String s) {
            for (String pair : s.split("&")) {
                if (pair.isEmpty()) continue;
                int i = pair.indexOf('=');
                String k = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), StandardCharsets.UTF_8);
                String v = i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8);
                params.addProperty(k, v);
            }
        }

        private void multipart(byte[] raw, String boundary) {
            String all = new String(raw, StandardCharsets.ISO_8859_1);
            for (String part : all.split("--" + boundary)) {
                int split = part.indexOf("\r\n\r\n");
                if (split < 0) continue;
                String head = part.substring(0, split);
                String value = part.substring(split + 4);
                if (value.endsWith("\r\n")) value = value.substring(0, value.length() - 2);
                int n = head.indexOf("name=\"");
                if (n < 0) continue;
                String name = head.substring(n + 6, head.indexOf('"', n + 6));
                byte[] bytes = value.getBytes(StandardCharsets.ISO_8859_1);
                if (head.contains("filename=\"")) {
                    fileParts.put(name, bytes);
                } else {
                    params.addProperty(name, new String(bytes, StandardCharsets.UTF_8));
                }
            }
        }

        /** A field as a string ("" when missing or null); a nested key is found inside a "params" object too. */
        public String param(String key) {
            JsonElement e = params.get(key);
            if ((e == null || e.isJsonNull()) && params.has("params") && params.get("params").isJsonObject()) {
                e = params.getAsJsonObject("params").get(key);
            }
            if (e == null || e.isJsonNull()) return "";
            return e.isJsonPrimitive() ? e.getAsString() : e.toString();
        }

        public int intParam(String key, int byDefault) {
            try {
                return Integer.parseInt(param(key).trim());
            } catch (NumberFormatException e) {
                return byDefault;
            }
        }

        /** The last segment of the path, such as the id of ".../appUserUpdate/{id}". */
        public String lastSegment() {
            return path.substring(path.lastIndexOf('/') + 1);
        }

        public String header(String name) {
            String v = exchange.getRequestHeaders().getFirst(name);
            return v == null ? "" : v;
        }

        private static byte[] readAll(InputStream in) throws IOException {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            return out.toByteArray();
        }
    }

    /** Runs the stand-in alone: java standin.CompanyServer [port]. */
    public static void main(String[] args) throws IOException {
        CompanyServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 7788);
        System.out.println("stand-in company server at " + server.base() + " and " + server.repairUrl());
    }
}
