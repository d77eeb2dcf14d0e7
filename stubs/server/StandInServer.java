/*
 * Stand-in for the course server (more of the servers the app and SDK talk to can be added as routes): a JDK HTTP
 * server bound to 127.0.0.1 answering from the data files in stubs/data/, read relative to the working directory
 * (the project root under Maven). A route is one route("/path", (exchange, params) -> ...) line in start(); params
 * holds the query and form fields, and send/json answer. Every request is kept in log.
 */
package server;

import com.google.gson.Gson;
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

    /** Answers with body; an empty body sends no content (e.g. for 304). */
    public void send(HttpExchange x, int code, String type, byte[] body) throws IOException {
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) x.getResponseBody().write(body);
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

    private static boolean any(String wanted, String value) {
        return wanted == null || wanted.isEmpty() || wanted.equals("0") || wanted.equals(value);
    }
}
