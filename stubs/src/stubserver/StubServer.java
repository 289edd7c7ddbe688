/*
 * Stand-in for the two outside servers the IPTV app talks to, on 127.0.0.1 only:
 *  - the activation panel ({base}panel/dns.php: the provider server list; {base}panel/activation.php?code=:
 *    the account behind an activation code);
 *  - the IPTV provider's Xtream-style servers, one per name in the panel's list, at {base}sN/:
 *    player_api.php (login and actions), xmltv.php (the guide) and the stream paths
 *    live/, movie/, series/, timeshift/ (a small body instead of video).
 * Everything is computed per request from the JSON files in the data directory (system property
 * "stubs.data", default "stubs/data"): panel.json, servers.json (accounts per server), catalog.json
 * (categories, live channels, movies with their VOD info, series with their episodes) and epg.json
 * (programmes, times in minutes from the start of the current hour, so "now" always has one).
 * Credentials are checked on every provider call. Run: java stubserver.StubServer [port] (default 8089).
 */
package stubserver;

import com.google.gson.*;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class StubServer {
    private static final String JSON = "application/json; charset=utf-8";
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private record Reply(int code, String type, byte[] body) {}

    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final JsonObject panel, servers, catalog;
    private final JsonArray programmes;

    private StubServer(int port) throws IOException {
        Path dir = Path.of(System.getProperty("stubs.data", "stubs/data"));
        panel = read(dir, "panel.json");
        servers = read(dir, "servers.json");
        catalog = read(dir, "catalog.json");
        programmes = read(dir, "epg.json").getAsJsonArray("programmes");
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        http.start();
    }

    public static StubServer start(int port) {
        try {
            return new StubServer(port);
        } catch (IOException e) {
            throw new IllegalStateException("stub server: " + e.getMessage(), e);
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println(s.baseUrl());
    }

    private static JsonObject read(Path dir, String name) throws IOException {
        return JsonParser.parseString(Files.readString(dir.resolve(name))).getAsJsonObject();
    }

    private void handle(HttpExchange ex) throws IOException {
        Reply r;
        try {
            String[] p = ex.getRequestURI().getPath().substring(1).split("/");
            r = route(p, query(ex.getRequestURI().getRawQuery()));
        } catch (RuntimeException e) {
            r = text(500, "error: " + e);
        }
        ex.getResponseHeaders().set("Content-Type", r.type());
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(r.code(), head ? -1 : r.body().length);
        try (OutputStream out = ex.getResponseBody()) {
            if (!head) out.write(r.body());
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String kv : raw.split("&")) {
            int i = kv.indexOf('=');
            if (kv.isEmpty()) continue;
            q.put(dec(i < 0 ? kv : kv.substring(0, i)), i < 0 ? "" : dec(kv.substring(i + 1)));
        }
        return q;
    }

    private static String dec(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    private Reply route(String[] p, Map<String, String> q) {
        if (p[0].equals("panel") && p.length == 2) {
            if (p[1].equals("dns.php")) {
                List<String> urls = new ArrayList<>();
                // Every server name becomes a path on this same loopback server, so all listed
                // provider servers resolve back to the stub rather than to separate hosts.
                for (JsonElement n : panel.getAsJsonArray("dns")) urls.add(baseUrl() + n.getAsString() + "/");
                JsonObject o = new JsonObject();
                o.addProperty("dns", String.join(",", urls));
                return json(200, o);
            }
            if (p[1].equals("activation.php")) return activation(q.getOrDefault("code", "").trim());
        }
        if (p[0].equals("img") && p.length == 2 && p[1].endsWith(".png")) return png(p[1]);
        JsonArray accounts = servers.getAsJsonArray(p[0]);
        if (accounts == null || p.length < 2) return text(404, "not found");
        switch (p[1]) {
            case "player_api.php": {
                JsonObject acc = account(accounts, q.get("username"), q.get("password"));
                String action = q.get("action");
                if (acc == null) return json(action == null ? 200 : 401, refused());
                return action == null ? login(p[0], acc) : api(action, q);
            }
            case "xmltv.php":
                if (account(accounts, q.get("username"), q.get("password")) == null) return json(401, refused());
                return xmltv();
            case "live": case "movie": case "series": case "timeshift":
                return stream(p, accounts);
            default:
                return text(404, "not found");
        }
    }

    private Reply activation(String code) {
        JsonObject d = new JsonObject();
        JsonObject acc = code.isEmpty() ? null : panel.getAsJsonObject("codes").getAsJsonObject(code);
        if (acc != null) {
            d.addProperty("status", "001");
            d.addProperty("username", acc.get("username").getAsString());
            d.addProperty("password", acc.get("password").getAsString());
            d.addProperty("message", "Active");
        } else {
            d.addProperty("status", "002");
            d.addProperty("message", "Invalid activation code");
        }
        JsonArray data = new JsonArray();
        data.add(d);
        JsonObject o = new JsonObject();
        o.add("data", data);
        return json(200, o);
    }

    private static JsonObject account(JsonArray accounts, String user, String pass) {
        if (user == null || pass == null) return null;
        for (JsonElement e : accounts) {
            JsonObject a = e.getAsJsonObject();
            if (a.get("username").getAsString().equals(user) && a.get("password").getAsString().equals(pass)) return a;
        }
        return null;
    }

    private static JsonObject refused() {
        JsonObject u = new JsonObject();
        u.addProperty("auth", 0);
        JsonObject o = new JsonObject();
        o.add("user_info", u);
        return o;
    }

    /** server_info.url carries the server's path with an empty port, so protocol://url/ is this server's base. */
    private Reply login(String server, JsonObject acc) {
        JsonObject u = acc.deepCopy();
        u.addProperty("auth", 1);
        u.addProperty("message", "Welcome " + acc.get("username").getAsString());
        JsonArray formats = new JsonArray();
        formats.add("ts");
        formats.add("m3u8");
        u.add("allowed_output_formats", formats);
        long now = System.currentTimeMillis() / 1000;
        JsonObject s = new JsonObject();
        s.addProperty("url", "127.0.0.1:" + http.getAddress().getPort() + "/" + server);
        s.addProperty("port", "");
        s.addProperty("https_port", "");
        s.addProperty("server_protocol", "http");
        s.addProperty("rtmp_port", "");
        s.addProperty("timezone", TimeZone.getDefault().getID());
        s.addProperty("timestamp_now", now);
        s.addProperty("time_now", local(now));
        JsonObject o = new JsonObject();
        o.add("user_info", u);
        o.add("server_info", s);
        return json(200, o);
    }

    private Reply api(String action, Map<String, String> q) {
        switch (action) {
            case "get_live_categories": return json(200, categories("live"));
            case "get_vod_categories": return json(200, categories("movie"));
            case "get_series_categories": return json(200, categories("series"));
            case "get_live_streams": return json(200, list("live", q.get("category_id")));
            case "get_vod_streams": return json(200, list("movie", q.get("category_id")));
            case "get_series": return json(200, list("series", q.get("category_id")));
            case "get_vod_info": return vodInfo(q.get("vod_id"));
            case "get_series_info": return seriesInfo(q.get("series_id"));
            case "get_short_epg": return epg(q, false);
            case "get_simple_data_table": return epg(q, true);
            default: return json(400, error("unknown action " + action));
        }
    }

    private JsonArray categories(String kind) {
        return catalog.getAsJsonObject("categories").getAsJsonArray(kind);
    }

    /** The kind's items in the category (all when none is given), without the detail parts. */
    private JsonArray list(String kind, String categoryId) {
        JsonArray out = new JsonArray();
        for (JsonElement e : catalog.getAsJsonArray(kind)) {
            JsonObject o = e.getAsJsonObject().deepCopy();
            if (categoryId != null && !categoryId.isEmpty() && !categoryId.equals(o.get("category_id").getAsString())) continue;
            o.remove("info");
            o.remove("episodes");
            if (!kind.equals("series")) o.addProperty("stream_type", kind);
            out.add(o);
        }
        return out;
    }

    private JsonObject find(String kind, String idKey, String id) {
        for (JsonElement e : catalog.getAsJsonArray(kind)) {
            if (e.getAsJsonObject().get(idKey).getAsString().equals(id)) return e.getAsJsonObject();
        }
        return null;
    }

    private Reply vodInfo(String id) {
        JsonObject m = id == null ? null : find("movie", "stream_id", id);
        if (m == null) return json(404, error("no movie " + id));
        JsonObject info = m.getAsJsonObject("info").deepCopy();
        info.addProperty("name", m.get("name").getAsString());
        info.addProperty("cover_big", m.get("stream_icon").getAsString());
        info.addProperty("movie_image", m.get("stream_icon").getAsString());
        info.addProperty("rating", m.get("rating").getAsString());
        String[] hms = info.get("duration").getAsString().split(":");
        info.addProperty("duration_secs", Integer.parseInt(hms[0]) * 3600 + Integer.parseInt(hms[1]) * 60 + Integer.parseInt(hms[2]));
        JsonObject data = new JsonObject();
        for (String k : new String[]{"stream_id", "name", "added", "category_id", "container_extension"}) data.add(k, m.get(k));
        JsonObject o = new JsonObject();
        o.add("info", info);
        o.add("movie_data", data);
        return json(200, o);
    }

    private Reply seriesInfo(String id) {
        JsonObject s = id == null ? null : find("series", "series_id", id);
        if (s == null) return json(404, error("no series " + id));
        JsonObject info = s.deepCopy();
        info.remove("episodes");
        JsonArray seasons = new JsonArray();
        JsonObject episodes = new JsonObject();
        for (Map.Entry<String, JsonElement> season : s.getAsJsonObject("episodes").entrySet()) {
            JsonArray list = new JsonArray();
            int n = 0;
            for (JsonElement e : season.getValue().getAsJsonArray()) {
                JsonObject d = e.getAsJsonObject(), ep = new JsonObject(), epInfo = new JsonObject();
                for (String k : new String[]{"id", "title", "container_extension"}) ep.add(k, d.get(k));
                ep.addProperty("episode_num", ++n);
                ep.addProperty("season", Integer.parseInt(season.getKey()));
                epInfo.add("plot", d.get("plot"));
                epInfo.add("duration", d.get("duration"));
                epInfo.add("movie_image", s.get("cover"));
                ep.add("info", epInfo);
                list.add(ep);
            }
            episodes.add(season.getKey(), list);
            JsonObject se = new JsonObject();
            se.addProperty("season_number", Integer.parseInt(season.getKey()));
            se.addProperty("name", "Season " + season.getKey());
            se.addProperty("episode_count", n);
            se.add("cover", s.get("cover"));
            seasons.add(se);
        }
        JsonObject o = new JsonObject();
        o.add("seasons", seasons);
        o.add("info", info);
        o.add("episodes", episodes);
        return json(200, o);
    }

    /** Start of the current hour, epoch seconds. */
    private static long hour() {
        long now = System.currentTimeMillis() / 1000;
        return now - now % 3600;
    }

    /** A channel's programmes sorted by start, each as {title, desc, start, stop (epoch seconds)}. */
    private List<JsonObject> programmes(String channel) {
        long h = hour();
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : programmes) {
            JsonObject p = e.getAsJsonObject();
            if (channel != null && !channel.equals(p.get("channel").getAsString())) continue;
            JsonObject c = p.deepCopy();
            c.addProperty("start", h + p.get("start").getAsLong() * 60);
            c.addProperty("stop", h + p.get("stop").getAsLong() * 60);
            out.add(c);
        }
        out.sort(Comparator.comparingLong(c -> c.get("start").getAsLong()));
        return out;
    }

    /** Short EPG: the current and following programmes; archive: the ones already over. */
    private Reply epg(Map<String, String> q, boolean archive) {
        JsonObject ch = q.get("stream_id") == null ? null : find("live", "stream_id", q.get("stream_id"));
        String limit = q.get("limit");
        int max = limit != null && !limit.isEmpty() ? Integer.parseInt(limit) : archive ? Integer.MAX_VALUE : 4;
        long now = System.currentTimeMillis() / 1000;
        JsonArray list = new JsonArray();
        if (ch != null) {
            String channel = ch.get("epg_channel_id").getAsString();
            for (JsonObject p : programmes(channel)) {
                long start = p.get("start").getAsLong(), stop = p.get("stop").getAsLong();
                if ((archive ? stop > now : stop <= now) || list.size() >= max) continue;
                JsonObject o = new JsonObject();
                o.addProperty("id", String.valueOf(list.size() + 1));
                o.addProperty("epg_id", channel);
                o.addProperty("title", b64(p.get("title").getAsString()));
                o.addProperty("lang", "en");
                o.addProperty("start", local(start));
                o.addProperty("end", local(stop));
                o.addProperty("description", b64(p.get("desc").getAsString()));
                o.addProperty("channel_id", channel);
                o.addProperty("start_timestamp", start);
                o.addProperty("stop_timestamp", stop);
                if (archive) {
                    o.addProperty("now_playing", 0);
                    o.addProperty("has_archive", "1".equals(ch.get("tv_archive").getAsString()) ? 1 : 0);
                }
                list.add(o);
            }
        }
        JsonObject o = new JsonObject();
        o.add("epg_listings", list);
        return json(200, o);
    }

    private Reply xmltv() {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<tv generator-info-name=\"stubserver\">\n");
        for (JsonElement e : catalog.getAsJsonArray("live")) {
            JsonObject c = e.getAsJsonObject();
            sb.append("<channel id=\"").append(xml(c.get("epg_channel_id").getAsString())).append("\"><display-name>")
              .append(xml(c.get("name").getAsString())).append("</display-name></channel>\n");
        }
        for (JsonObject p : programmes(null)) {
            sb.append("<programme start=\"").append(xmltvTime(p.get("start").getAsLong())).append("\" stop=\"")
              .append(xmltvTime(p.get("stop").getAsLong())).append("\" channel=\"").append(xml(p.get("channel").getAsString()))
              .append("\"><title lang=\"en\">").append(xml(p.get("title").getAsString())).append("</title><desc lang=\"en\">")
              .append(xml(p.get("desc").getAsString())).append("</desc></programme>\n");
        }
        return new Reply(200, "application/xml; charset=utf-8", sb.append("</tv>\n").toString().getBytes(StandardCharsets.UTF_8));
    }

    /** live/U/P/ID.ts, movie/U/P/ID.EXT, series/U/P/EPISODE_ID.EXT, timeshift/U/P/MINUTES/START/ID.ts. */
    private Reply stream(String[] p, JsonArray accounts) {
        String kind = p[1];
        int n = kind.equals("timeshift") ? 7 : 5;
        if (p.length != n || account(accounts, p[2], p[3]) == null) return text(404, "no such stream");
        String file = p[n - 1];
        int dot = file.lastIndexOf('.');
        String id = dot < 0 ? file : file.substring(0, dot), ext = dot < 0 ? "" : file.substring(dot + 1);
        String name = null;
        if (kind.equals("live") || kind.equals("timeshift")) {
            JsonObject c = find("live", "stream_id", id);
            boolean ok = c != null && (ext.equals("ts") || ext.equals("m3u8"))
                    && (kind.equals("live") || ("1".equals(c.get("tv_archive").getAsString()) && p[4].matches("\\d+")));
            if (ok) name = c.get("name").getAsString() + (kind.equals("timeshift") ? " from " + p[5] + " for " + p[4] + " min" : "");
        } else if (kind.equals("movie")) {
            JsonObject m = find("movie", "stream_id", id);
            if (m != null && m.get("container_extension").getAsString().equals(ext)) name = m.get("name").getAsString();
        } else {
            for (JsonElement s : catalog.getAsJsonArray("series")) {
                for (Map.Entry<String, JsonElement> season : s.getAsJsonObject().getAsJsonObject("episodes").entrySet()) {
                    for (JsonElement e : season.getValue().getAsJsonArray()) {
                        JsonObject ep = e.getAsJsonObject();
                        if (ep.get("id").getAsString().equals(id) && ep.get("container_extension").getAsString().equals(ext))
                            name = s.getAsJsonObject().get("name").getAsString() + " S" + season.getKey() + " " + ep.get("title").getAsString();
                    }
                }
            }
        }
        if (name == null) return text(404, "no such stream");
        // Any stream, including movie and episode files, answers with one line of text under a
        // video content type and no X-Duration-Ms header. The IjkMediaPlayer stub therefore gives
        // a live/ URL length 0 (no end) and any other URL, timeshift included, 60 s.
        return new Reply(200, "video/" + (ext.equals("ts") ? "mp2t" : ext), ("stub " + kind + " stream: " + name + "\n").getBytes(StandardCharsets.UTF_8));
    }

    /** A tiny 2x2 PNG whose colour follows the file name. */
    private static Reply png(String name) {
        BufferedImage img = new BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB);
        // All four pixels share one colour, the low 24 bits of the name's hashCode, so the same
        // file name always gives the same colour rather than any real artwork.
        for (int i = 0; i < 4; i++) img.setRGB(i % 2, i / 2, name.hashCode() & 0xFFFFFF);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return new Reply(200, "image/png", out.toByteArray());
    }

    private static String local(long seconds) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return f.format(new Date(seconds * 1000));
    }

    private static String xmltvTime(long seconds) {
        SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(seconds * 1000)) + " +0000";
    }

    private static String b64(String s) {
        return Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8));
    }

    private static String xml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static JsonObject error(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("error", message);
        return o;
    }

    private Reply json(int code, JsonElement body) {
        return new Reply(code, JSON, GSON.toJson(body).replace("{base}", baseUrl()).getBytes(StandardCharsets.UTF_8));
    }

    private static Reply text(int code, String body) {
        return new Reply(code, "text/plain; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }
}
