// Stand-in for the app's web service (webservice/...php) and Caliber's REST API (/CAPI2_LM/api/v2/...),
// for tests and local runs. Not the real servers: an in-memory store seeded from stubs/server/seed.json.
package com.ixnolia.standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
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
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

/** Starts the stand-in, routes each request to the area that answers it, parses forms and serves files. */
public final class StandInServer {

    /** One endpoint: answers a request with a text or JSON body (HTTP 200 unless it sets {@code req.status}). */
    public interface Api {
        String handle(Req req) throws Exception;
    }

    /** A parsed request: query string, form or multipart fields, uploaded files and headers. */
    public static final class Req {
        public final String method, path;
        public final Map<String, String> params = new LinkedHashMap<>();
        public final Map<String, byte[]> files = new LinkedHashMap<>(); // file name -> bytes
        public final HttpExchange ex;
        public byte[] body = new byte[0];
        public int status = 200;

        Req(HttpExchange ex, String path) {
            this.ex = ex;
            this.method = ex.getRequestMethod();
            this.path = path;
        }

        /** The field's value, or null when it was not sent. */
        public String p(String name) {
            return params.get(name);
        }

        /** The field's value trimmed, or "" when it was not sent. */
        public String s(String name) {
            String v = params.get(name);
            return v == null ? "" : v.trim();
        }

        public String header(String name) {
            return ex.getRequestHeaders().getFirst(name);
        }
    }

    static final Map<String, Api> ROUTES = new HashMap<>();
    private static final Map<String, Api> OVERRIDES = new HashMap<>();
    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private static HttpServer server;
    private static Store store;
    private static int port;

    static {
        AccountApi.register(ROUTES);
        FeedApi.register(ROUTES);
        DirectoryApi.register(ROUTES);
        EventsApi.register(ROUTES);
        ClassifiedsApi.register(ROUTES);
        DocsContactApi.register(ROUTES);
        DealsInvoicesApi.register(ROUTES);
        NotificationsSettingsApi.register(ROUTES);
    }

    private StandInServer() {
    }

    public static void main(String[] args) throws IOException {
        int p = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        start(p);
        System.out.println("Stand-in server on http://localhost:" + p + "/ (data " + dir().getAbsolutePath() + ")");
    }

    /** Starts the server on the port (once) and seeds the store. */
    public static synchronized void start(int p) throws IOException {
        if (server != null) {
            reset();
            return;
        }
        port = p;
        reset();
        server = HttpServer.create(new InetSocketAddress(p), 50);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "standin");
            t.setDaemon(true);
            return t;
        }));
        server.createContext("/", StandInServer::serve);
        server.start();
    }

    /** For tests: endpoint (e.g. "communitydocs.php") is answered by api instead, until the next reset. */
    public static synchronized void override(String endpoint, Api api) {
        OVERRIDES.put(endpoint, api);
    }

    /** Throws away every change (and override) and reseeds the store from seed.json. */
    public static synchronized void reset() {
        OVERRIDES.clear();
        store = Store.load(new File(dir(), "seed.json"), base());
    }

    public static synchronized Store store() {
        return store;
    }

    /** The address the store hands out in URLs, e.g. http://localhost:8089/. */
    public static String base() {
        return "http://localhost:" + port + "/";
    }

    static File dir() {
        return new File(System.getProperty("standin.dir", new File("seed.json").exists() ? "." : "stubs/server"));
    }

    private static void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceAll("/+", "/");
            Req req = new Req(ex, path);
            parse(req);
            String out;
            synchronized (StandInServer.class) {
                int i = path.indexOf("/CAPI2_LM/api/v2");
                if (i >= 0) {
                    out = CaliberApi.handle(req, path.substring(i + "/CAPI2_LM/api/v2".length()));
                } else {
                    String name = path.substring(path.lastIndexOf('/') + 1);
                    Api api = OVERRIDES.getOrDefault(name, ROUTES.get(name));
                    if (api == null) {
                        file(ex, path.substring(1));
                        return;
                    }
                    out = api.handle(req);
                }
            }
            String type = out.startsWith("{") || out.startsWith("[") ? "application/json" : "text/html";
            send(ex, req.status, type + "; charset=utf-8", out.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) { // a fault of the stand-in itself: logged, answered as the web service answers (200)
            e.printStackTrace();
            int status = ex.getRequestURI().getPath().contains("/CAPI2_LM/") ? 500 : 200;
            send(ex, status, "text/plain", ("Something went Wrong: " + e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] b) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, b.length == 0 ? -1 : b.length);
        if (b.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(b);
            }
        }
    }

    /** Static files: uploads kept in the store first, then stubs/server/static/. */
    private static void file(HttpExchange ex, String rel) throws IOException {
        byte[] b;
        synchronized (StandInServer.class) {
            b = store.uploads.get(rel);
        }
        File f = new File(dir(), "static/" + rel);
        if (b == null && !rel.contains("..") && f.isFile()) b = Files.readAllBytes(f.toPath());
        if (b == null) {
            send(ex, 404, "text/plain", "Not Found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String type = rel.endsWith(".png") ? "image/png" : rel.endsWith(".pdf") ? "application/pdf"
                : rel.endsWith(".jpg") || rel.endsWith(".jpeg") ? "image/jpeg" : "application/octet-stream";
        send(ex, 200, type, b);
    }

    // ---- request parsing: query string, x-www-form-urlencoded, multipart/form-data ----

    private static void parse(Req req) throws IOException {
        String q = req.ex.getRequestURI().getRawQuery();
        if (q != null) form(req.params, q, "UTF-8");
        try (InputStream in = req.ex.getRequestBody()) {
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) bo.write(buf, 0, n);
            req.body = bo.toByteArray();
        }
        String ct = req.header("Content-Type");
        if (ct == null || req.body.length == 0) return;
        String lc = ct.toLowerCase();
        if (lc.startsWith("multipart/form-data")) {
            multipart(req, ct.substring(lc.indexOf("boundary=") + 9).replace("\"", "").split(";")[0].trim());
        } else if (lc.startsWith("application/x-www-form-urlencoded") && !req.path.contains("/CAPI2_LM/")) {
            // a form that names no charset is ISO-8859-1, as UrlEncodedFormEntity(pairs) writes it
            String cs = lc.contains("charset=") ? ct.substring(lc.indexOf("charset=") + 8).split(";")[0].trim() : "ISO-8859-1";
            form(req.params, new String(req.body, StandardCharsets.ISO_8859_1), cs);
        }
    }

    static void form(Map<String, String> into, String s, String charset) throws IOException {
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, charset), URLDecoder.decode(v, charset));
        }
    }

    private static void multipart(Req req, String boundary) {
        byte[] b = req.body, sep = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(b, sep, 0);
        while (at >= 0) {
            int start = at + sep.length;
            if (start + 1 < b.length && b[start] == '-' && b[start + 1] == '-') break;
            int headEnd = indexOf(b, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(b, sep, start);
            if (headEnd < 0 || next < 0) break;
            String head = new String(b, start, headEnd - start, StandardCharsets.UTF_8);
            int end = next - 2; // the CRLF before the boundary
            byte[] data = new byte[Math.max(0, end - (headEnd + 4))];
            System.arraycopy(b, headEnd + 4, data, 0, data.length);
            String name = attr(head, "name"), filename = attr(head, "filename");
            if (filename != null) {
                req.files.put(filename.isEmpty() ? name + ".png" : filename, data);
            } else if (name != null) {
                req.params.put(name, new String(data, StandardCharsets.UTF_8));
            }
            at = next;
        }
    }

    private static String attr(String head, String key) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] b, byte[] what, int from) {
        outer:
        for (int i = Math.max(0, from); i <= b.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) if (b[i + j] != what[j]) continue outer;
            return i;
        }
        return -1;
    }

    // ---- helpers shared by the areas ----

    public static String json(Object o) {
        return GSON.toJson(o);
    }

    /** {"key":[rows...]} */
    public static String list(String key, List<JsonObject> rows) {
        JsonArray a = new JsonArray();
        for (JsonObject r : rows) a.add(r);
        JsonObject o = new JsonObject();
        o.add(key, a);
        return json(o);
    }

    /** A copy of the row holding only the named keys ("" for a key the row lacks). */
    public static JsonObject pick(JsonObject row, String... keys) {
        JsonObject o = new JsonObject();
        for (String k : keys) {
            JsonElement v = row.get(k);
            o.add(k, v == null ? new com.google.gson.JsonPrimitive("") : v);
        }
        return o;
    }

    /** Rows [from, from+limit) of the list. */
    public static <T> List<T> page(List<T> all, String from, String limit, int defLimit) {
        int f = Math.max(0, num(from, 0)), l = Math.max(0, num(limit, defLimit));
        return all.subList(Math.min(f, all.size()), (int) Math.min((long) f + l, all.size()));
    }

    public static int num(String s, int def) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return def;
        }
    }

    public static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** Keeps an uploaded file (the first of the request) as a static file; its path relative to base, or null. */
    public static String keepUpload(Req req, String folder) {
        if (req.files.isEmpty()) return null;
        Map.Entry<String, byte[]> f = req.files.entrySet().iterator().next();
        String name = f.getKey().replaceAll("[^A-Za-z0-9._-]", "_");
        String rel = "images/" + folder + "/" + (store.uploads.size() + 1) + "_" + name;
        store.uploads.put(rel, f.getValue());
        return rel;
    }
}
