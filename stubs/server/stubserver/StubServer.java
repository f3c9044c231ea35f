package stubserver;

/*
 * StubServer: a small working replacement for the app's backend, which can't be reached. It serves
 * runs and tests here (the app's server origin, AppConstants.BASE_URL, is replaced by the JVM system
 * property tac.server = origin()). JDK HttpServer plus org.json only. Data come from files in
 * stubs/data (relative to the working directory, or -Dtac.stubs.data=DIR); state is kept in memory.
 * In every text file served (json, html, xml, txt, rss, ...) the literal ${SERVER} becomes origin().
 *
 * Endpoints (failures of the app-level calls answer HTTP 200 {"status":0,"message":...} unless noted):
 *  GET  /projects/{code}/json-{ver}-{code}-LIVE.json  settings/{code}.json, or settings/{sample}.json
 *       after setSample(sample); also -STAGING; 404 when absent
 *  GET  /projects/{code}/version.json      {"status":1,"app_code","version","appJSONVersion"} read from
 *       that settings file's top-level keys
 *  GET  /static/**                         files under static/, content type by extension
 *  GET  /api/get_app_list                  {"status":1,"data":[{"app_name","app_code","app_icon"}]} (apps.json)
 *  GET  /api/read_rss_feed?url=U           {"status":1,"items":[{"title","description","permalink"}]} from the
 *       RSS 2.0 file static/feeds/<last path segment of U>[.xml]; unknown feed: HTTP 404, status 0
 *  POST /api/getGooglePhotos               album_id (form, query or JSON; access_token ignored) ->
 *       {"status":1,"album_title","data":[{"url","title"}]} from photos.json; unknown album: status 0
 *  GET  /youtube/v3/playlistItems?part=snippet&playlistId=&maxResults=&pageToken=   YouTube Data API v3
 *       shape (youtube#playlistItemListResponse, nextPageToken/prevPageToken, pageInfo); unknown
 *       playlist: HTTP 404 {"error":{"code","message","errors":[{"reason":"playlistNotFound",...}]}}
 *  GET  /youtube/v3/videos?part=snippet&id=a[,b]   youtube#videoListResponse (unknown ids are left out)
 *  /api/rewards/...                        rewards API, see RewardsApi
 *  GET  /api/getConditionPageData?page=P&app_id=ID  {"status":1,"data":{"P":"<html of static/P.html>"}}
 *  POST /api/analytics/record_action       JSON body kept as records("analytics"), {"status":1}
 *  POST /api/save_selected_channel         kept as records("channels"), {"status":1}
 *  POST /api/save_firebase_app_token       kept as records("tokens"), {"status":1}
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StubServer {
    private static final Pattern SETTINGS = Pattern.compile("/projects/([^/]+)/json-[^/]+-\\1-(LIVE|STAGING)\\.json");
    private static final Pattern VERSION = Pattern.compile("/projects/([^/]+)/version\\.json");
    private static final Map<String, String> TYPES = new LinkedHashMap<>();
    static {
        String u = "; charset=utf-8";
        TYPES.put("html", "text/html" + u); TYPES.put("htm", "text/html" + u); TYPES.put("css", "text/css" + u);
        TYPES.put("js", "application/javascript" + u); TYPES.put("json", "application/json" + u);
        TYPES.put("xml", "application/xml" + u); TYPES.put("rss", "application/rss+xml" + u);
        TYPES.put("txt", "text/plain" + u); TYPES.put("svg", "image/svg+xml" + u);
        TYPES.put("png", "image/png"); TYPES.put("jpg", "image/jpeg"); TYPES.put("jpeg", "image/jpeg");
        TYPES.put("gif", "image/gif"); TYPES.put("webp", "image/webp"); TYPES.put("pdf", "application/pdf");
        TYPES.put("mp4", "video/mp4");
    }

    final Path data;
    private final HttpServer http;
    private final ExecutorService pool;
    private final String origin;
    private final RewardsApi rewards;
    private final MediaApi media;
    private final Map<String, List<JSONObject>> records = new ConcurrentHashMap<>();
    private volatile String sample;

    private StubServer(int port) throws IOException {
        data = Paths.get(System.getProperty("tac.stubs.data", "stubs/data")).toAbsolutePath().normalize();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        origin = "http://127.0.0.1:" + http.getAddress().getPort();
        pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "stubserver"); t.setDaemon(true); return t; });
        rewards = new RewardsApi(this);
        media = new MediaApi(this);
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts on 127.0.0.1:port (0 = any free port). */
    public static StubServer start(int port) throws IOException { return new StubServer(port); }

    public String origin() { return origin; }

    public void stop() { http.stop(0); pool.shutdownNow(); }

    /** Back to the seeded state: rewards data reloaded, tokens, codes and records dropped (the sample stays). */
    public void reset() { rewards.reset(); records.clear(); }

    /** null: each code gets its own settings; otherwise every settings request gets settings/appCode.json. */
    public void setSample(String appCode) { sample = appCode; }

    String sample() { return sample; }

    /** What the app posted: "analytics", "channels" or "tokens", oldest first. */
    public List<JSONObject> records(String kind) {
        List<JSONObject> l = records.get(kind);
        if (l == null) return new ArrayList<>();
        synchronized (l) { return new ArrayList<>(l); }
    }

    /** The one-time code last made for this e-mail by /api/rewards/members/forgot (null if none is open). */
    public String lastOtp(String email) { return rewards.lastOtp(email); }

    public static void main(String[] args) throws IOException {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 18080);
        System.out.println("StubServer at " + s.origin() + " serving " + s.data);
    }

    // ---- files

    /** A file under the data dir, or null when the name leaves it. */
    Path file(String rel) {
        Path p = data.resolve(rel).normalize();
        return p.startsWith(data) ? p : null;
    }

    String text(Path p) throws IOException {
        return new String(Files.readAllBytes(p), StandardCharsets.UTF_8).replace("${SERVER}", origin);
    }

    String text(String rel) throws IOException { return text(file(rel)); }

    boolean exists(Path p) { return p != null && Files.isRegularFile(p); }

    // ---- HTTP

    private void handle(HttpExchange ex) throws IOException {
        Res res;
        try {
            res = route(new Req(ex));
        } catch (Exception e) {
            e.printStackTrace();
            res = Res.fail(500, "Server error: " + e);
        }
        ex.getResponseHeaders().set("Content-Type", res.type);
        ex.sendResponseHeaders(res.code, res.body.length == 0 ? -1 : res.body.length);
        if (res.body.length > 0) try (OutputStream o = ex.getResponseBody()) { o.write(res.body); }
        ex.close();
    }

    private Res route(Req r) throws Exception {
        String p = r.path;
        boolean get = r.method.equals("GET");
        Matcher m;
        if (get && (m = SETTINGS.matcher(p)).matches()) return settings(m.group(1));
        if (get && (m = VERSION.matcher(p)).matches()) return version(m.group(1));
        if (get && p.startsWith("/static/")) return staticFile(p.substring(8));
        if (p.startsWith("/api/rewards/")) return rewards.handle(r, p.substring(13));
        if (get && p.startsWith("/youtube/v3/")) return media.youtube(r, p.substring(12));
        switch (r.method + " " + p) {
            case "GET /api/get_app_list": return media.appList();
            case "GET /api/read_rss_feed": return media.rss(r.q.get("url"));
            case "POST /api/getGooglePhotos": return media.photos(r.json());
            case "GET /api/getConditionPageData": return page(r.q.get("page"));
            case "POST /api/analytics/record_action": return record("analytics", r);
            case "POST /api/save_selected_channel": return record("channels", r);
            case "POST /api/save_firebase_app_token": return record("tokens", r);
            default: return Res.fail(404, "No such endpoint: " + r.method + " " + p);
        }
    }

    private Path settingsFile(String code) {
        String s = sample;
        return file("settings/" + (s != null ? s : code) + ".json");
    }

    private Res settings(String code) throws IOException {
        Path f = settingsFile(code);
        return exists(f) ? Res.text(200, TYPES.get("json"), text(f)) : Res.fail(404, "No settings for app " + code);
    }

    private Res version(String code) throws Exception {
        Path f = settingsFile(code);
        if (!exists(f)) return Res.fail(404, "No settings for app " + code);
        JSONObject s = new JSONObject(text(f));
        return Res.ok(new JSONObject().put("status", 1).put("app_code", code)
                .put("version", s.opt("version")).put("appJSONVersion", s.opt("appJSONVersion")));
    }

    private Res staticFile(String rel) throws IOException {
        Path f = file("static/" + rel);
        if (!exists(f) || !f.startsWith(data.resolve("static"))) return Res.text(404, TYPES.get("txt"), "Not found: /static/" + rel);
        String name = f.getFileName().toString(), ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        String type = TYPES.getOrDefault(ext, "application/octet-stream");
        return type.contains("charset") ? Res.text(200, type, text(f)) : new Res(200, type, Files.readAllBytes(f));
    }

    private Res page(String page) throws Exception {
        Path f = page == null || !page.matches("\\w+") ? null : file("static/" + page + ".html");
        if (!exists(f)) return Res.fail(200, "No page " + page);
        return Res.ok(new JSONObject().put("status", 1).put("data", new JSONObject().put(page, text(f))));
    }

    private Res record(String kind, Req r) throws JSONException {
        JSONObject o = r.json();
        List<JSONObject> l = records.computeIfAbsent(kind, k -> Collections.synchronizedList(new ArrayList<>()));
        l.add(o);
        return Res.ok(new JSONObject().put("status", 1));
    }

    /** A request: method, decoded path, decoded query (empty pieces such as "&&" are skipped), body. */
    static final class Req {
        final String method, path, body;
        final Map<String, String> q = new LinkedHashMap<>();

        Req(HttpExchange ex) throws IOException {
            method = ex.getRequestMethod().toUpperCase();
            path = ex.getRequestURI().getPath();
            form(ex.getRequestURI().getRawQuery(), q);
            try (InputStream in = ex.getRequestBody()) { body = new String(in.readAllBytes(), StandardCharsets.UTF_8); }
        }

        static void form(String s, Map<String, String> into) {
            if (s == null) return;
            for (String kv : s.split("&")) {
                if (kv.isEmpty()) continue;
                int i = kv.indexOf('=');
                into.put(dec(i < 0 ? kv : kv.substring(0, i)), i < 0 ? "" : dec(kv.substring(i + 1)));
            }
        }

        private static String dec(String s) {
            try { return URLDecoder.decode(s, "UTF-8"); } catch (Exception e) { return s; }
        }

        /** The body as JSON (a JSON object, or form fields), plus query parameters it lacks. */
        JSONObject json() throws JSONException {
            String b = body.trim();
            JSONObject o = new JSONObject();
            if (b.startsWith("{")) {
                try { o = new JSONObject(b); } catch (JSONException e) { /* bad JSON counts as empty */ }
            } else {
                Map<String, String> f = new LinkedHashMap<>();
                form(b, f);
                for (Map.Entry<String, String> e : f.entrySet()) o.put(e.getKey(), e.getValue());
            }
            for (Map.Entry<String, String> e : q.entrySet()) if (!o.has(e.getKey())) o.put(e.getKey(), e.getValue());
            return o;
        }
    }

    static final class Res {
        final int code; final String type; final byte[] body;

        Res(int code, String type, byte[] body) { this.code = code; this.type = type; this.body = body; }

        static Res text(int code, String type, String s) { return new Res(code, type, s.getBytes(StandardCharsets.UTF_8)); }

        static Res json(int code, JSONObject o) { return text(code, TYPES.get("json"), o.toString()); }

        static Res ok(JSONObject o) { return json(200, o); }

        static Res fail(int code, String message) {
            try { return json(code, new JSONObject().put("status", 0).put("message", message)); }
            catch (JSONException e) { throw new IllegalStateException(e); }
        }
    }
}
