/*
 * Stand-in for the course server and the SDK's servers (room auth info, recordings, slide images): a JDK HTTP
 * server bound to 127.0.0.1 answering from the data files in stubs/data/, read relative to the working directory
 * (the project root under Maven). A route is one route("/path", (exchange, params) -> ...) line in start(); params
 * holds the query and form fields, and send/json answer. Every request is kept in log.
 */
package server;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class StandInServer {
    public static final String DATA = "stubs/data/";
    public static final String JSON = "application/json; charset=utf-8";
    /** Courses per page of course/explore. */
    public static final int PAGE_SIZE = 10;
    private static final Type ROWS = new TypeToken<List<Map<String, String>>>() {}.getType();

    public interface Route {
        void answer(HttpExchange exchange, Map<String, String> params) throws IOException;
    }

    public final HttpServer http;
    /** Requests served, in order, as "METHOD /path?name=value&..." with the params sorted by name. */
    public final List<String> log = Collections.synchronizedList(new ArrayList<String>());
    private final Gson gson = new Gson();

    private StandInServer(HttpServer http) {
        this.http = http;
    }

    /** Starts serving on 127.0.0.1:port (0 picks a free port). */
    public static StandInServer start(int port) throws IOException {
        final StandInServer s = new StandInServer(HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0));
        // The four filter lists, each led by 全部 (id "0").
        s.route("/course/category", (x, p) -> s.send(x, 200, JSON, read("category.json")));
        // One page of a category's courses, narrowed by subject, stage and type.
        s.route("/course/explore", (x, p) -> s.json(x, s.explore(p)));
        // A class code's auth info (code, intent as form or query fields) in AuthinfoBase's shape.
        s.route("/api/room/authinfo", (x, p) -> s.json(x, s.authinfo(p)));
        // A room's recording on either route, tagged with a hash of its content.
        s.route("/playback/", (x, p) -> s.playback(x));
        s.route("/route2/playback/", (x, p) -> s.playback(x));
        // Slide images: /slide/<uuid>/<page>.png.
        s.route("/slide/", (x, p) -> s.file(x, "image/png", x.getRequestURI().getPath().substring(1)));
        s.http.start();
        return s;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The base URL, ending in "/". */
    public String url() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    public void route(String path, final Route route) {
        http.createContext(path, x -> {
            try {
                Map<String, String> params = params(x);
                StringBuilder line = new StringBuilder(x.getRequestMethod() + " " + x.getRequestURI().getPath());
                for (Map.Entry<String, String> e : params.entrySet())
                    line.append(line.indexOf("?") < 0 ? "?" : "&").append(e.getKey()).append('=').append(e.getValue());
                log.add(line.toString());
                route.answer(x, params);
            } catch (RuntimeException e) {
                send(x, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            }
        });
    }

    /** The query's fields, and for a POST also the form body's, decoded. */
    public static Map<String, String> params(HttpExchange x) throws IOException {
        String query = x.getRequestURI().getRawQuery();
        if ("POST".equals(x.getRequestMethod())) {
            try (InputStream in = x.getRequestBody()) {
                String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                query = query == null ? body : query + "&" + body;
            }
        }
        Map<String, String> params = new TreeMap<>();
        if (query != null)
            for (String pair : query.split("&")) {
                if (pair.isEmpty()) continue;
                int eq = pair.indexOf('=');
                params.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        return params;
    }

    public static byte[] read(String name) throws IOException {
        return Files.readAllBytes(Paths.get(DATA + name));
    }

    /** Answers with body. */
    public void send(HttpExchange x, int code, String type, byte[] body) throws IOException {
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(code, body.length);
        x.getResponseBody().write(body);
        x.close();
    }

    public void json(HttpExchange x, Object answer) throws IOException {
        send(x, 200, JSON, gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
    }

    /**
     * course/explore: the courses of categoryId, narrowed by the subject (zxueke for 52, xueke otherwise), xueduan
     * and leibie, where an absent, empty or "0" value narrows nothing; page (from 1) picks PAGE_SIZE of them.
     */
    private Map<String, Object> explore(Map<String, String> p) throws IOException {
        String category = p.get("categoryId");
        String subject = p.get("52".equals(category) ? "zxueke" : "xueke");
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> c : gson.<List<Map<String, String>>>fromJson(new String(read("courses.json"), StandardCharsets.UTF_8), ROWS))
            if (c.get("categoryId").equals(category) && any(subject, c.get("xueke"))
                    && any(p.get("xueduan"), c.get("xueduan")) && any(p.get("leibie"), c.get("leibie")))
                rows.add(c);
        int from = Math.min((Integer.parseInt(p.getOrDefault("page", "1")) - 1) * PAGE_SIZE, rows.size());
        return Collections.<String, Object>singletonMap("data", rows.subList(from, Math.min(from + PAGE_SIZE, rows.size())));
    }

    /** code 0 with the room, user and a token made from code and intent; 400 without intent; 404 for an unknown code. */
    private JsonObject authinfo(Map<String, String> p) throws IOException {
        String code = p.get("code"), intent = p.get("intent");
        JsonObject rooms = gson.fromJson(new String(read("authinfo.json"), StandardCharsets.UTF_8), JsonObject.class);
        int status = code == null || !rooms.has(code) ? 404 : intent == null || intent.isEmpty() ? 400 : 0;
        JsonObject a = status == 0 ? rooms.getAsJsonObject(code) : new JsonObject();
        a.addProperty("code", status);
        a.addProperty("message", status == 0 ? "ok" : status == 404 ? "课堂码无效" : "缺少 intent");
        if (status == 0) a.addProperty("authinfo", hash((code + ":" + intent).getBytes(StandardCharsets.UTF_8)));
        return a;
    }

    /** <route>/<room>/playback.dat from playback/<room>.dat, with an ETag. */
    private void playback(HttpExchange x) throws IOException {
        String[] part = x.getRequestURI().getPath().split("/");
        String room = part.length > 2 && part[part.length - 1].equals("playback.dat") ? part[part.length - 2] : "";
        if (!room.matches("[\\w-]+") || !Files.isRegularFile(Paths.get(DATA, "playback", room + ".dat"))) {
            send(x, 404, "text/plain", "no recording".getBytes(StandardCharsets.UTF_8));
            return;
        }
        byte[] body = read("playback/" + room + ".dat");
        String tag = '"' + hash(body).substring(0, 16) + '"';
        x.getResponseHeaders().set("ETag", tag);
        send(x, 200, "application/octet-stream", body);
    }

    /** A data file under a plain name (letters, digits, -, _ and one dot per part), else 404. */
    private void file(HttpExchange x, String type, String name) throws IOException {
        if (name.matches("([\\w-]+/)*[\\w-]+\\.\\w+") && Files.isRegularFile(Paths.get(DATA, name))) send(x, 200, type, read(name));
        else send(x, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
    }

    /** SHA-1 of data in hex. */
    private static String hash(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(data)) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean any(String wanted, String value) {
        return wanted == null || wanted.isEmpty() || wanted.equals("0") || wanted.equals(value);
    }
}
