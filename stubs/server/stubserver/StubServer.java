package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A small working replacement of the app's server (API host, file host, share host and shop host on one port).
 * Run: java -cp CLASSES stubserver.StubServer [port]   (default 8081; data folder from -Dstubserver.data, default stubs/data).
 * Tests: StubServer.start(0) picks a free port; port() and stop(). The state lives in the area classes' static fields
 * and is reloaded from the data folder on every start, so one server runs at a time.
 */
public class StubServer {

    /** One request: method, path, query and form parameters merged, headers. */
    public static class Req {
        public String method, path, host;
        public final Map<String, String> params = new LinkedHashMap<>();
        public final Map<String, String> cookies = new HashMap<>();

        public String p(String name) {
            return params.get(name);
        }

        /** The parameter as a number, or null when missing or not a number (the app sends "null" when logged out). */
        public Long num(String name) {
            try {
                return Long.valueOf(params.get(name).trim());
            } catch (RuntimeException e) {
                return null;
            }
        }

        /** A data path starting with "/" made absolute on the host the client called. */
        public String abs(String url) {
            return url != null && url.startsWith("/") ? "http://" + host + url : url;
        }
    }

    /** One answer: status, content type, body and extra headers. */
    public static class Reply {
        public int status = 200;
        public String type = "application/json; charset=utf-8";
        public byte[] body = new byte[0];
        public final Map<String, String> headers = new LinkedHashMap<>();
    }

    public interface Route {
        Object handle(Req r) throws Exception;
    }

    public static final Object LOCK = new Object();
    static Path data = Paths.get(System.getProperty("stubserver.data", "stubs/data"));
    private static final Map<String, Route> ROUTES = new HashMap<>();
    private static final List<String> DOWN = new ArrayList<>();

    private final HttpServer server;
    private final ExecutorService executor;

    private StubServer(HttpServer server, ExecutorService executor) {
        this.server = server;
        this.executor = executor;
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8081;
        StubServer s = start(port);
        System.out.println("[stub server] listening on http://127.0.0.1:" + s.port() + "/ with data " + data.toAbsolutePath());
    }

    /** Loads the data afresh and starts serving on the port (0 = a free port). */
    public static StubServer start(int port) {
        reset();
        HttpServer hs;
        try {
            hs = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        ExecutorService ex = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        hs.setExecutor(ex);
        hs.createContext("/", StubServer::serve);
        hs.start();
        return new StubServer(hs, ex);
    }

    /** Drops what the requests changed (users, codes, favourites, orders, feedback, shop sessions): the data as on disk. */
    public static void reset() {
        synchronized (LOCK) {
            data = Paths.get(System.getProperty("stubserver.data", "stubs/data"));
            ROUTES.clear();
            DOWN.clear();
            try {
                ScenicApi.load(ROUTES);
                UserApi.load(ROUTES);
                OrderApi.load(ROUTES);
                MsgApi.load(ROUTES);
                ShopApi.load(ROUTES);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }

    /** Test hook: these paths answer 503 with a plain-text page, until the next down() or reset(). */
    public static void down(String... paths) {
        synchronized (LOCK) {
            DOWN.clear();
            DOWN.addAll(List.of(paths));
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    private static void serve(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            Req r = read(ex);
            Object out = null;
            synchronized (LOCK) {
                Route route = ROUTES.get(r.path);
                for (Map.Entry<String, Route> e : ROUTES.entrySet()) { // "/share/*": the rest of the path is the route's to read
                    String key = e.getKey();
                    if (route == null && key.endsWith("*") && r.path.startsWith(key.substring(0, key.length() - 1))) route = e.getValue();
                }
                if (DOWN.contains(r.path)) out = status(503, "service unavailable");
                else if (route != null) out = route.handle(r);
            }
            if (out == null) {
                reply = r.path.startsWith("/files/") || r.path.startsWith("/json/") ? file(r) : status(404, "no such path " + r.path);
            } else {
                reply = out instanceof Reply ? (Reply) out : json(out);
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply = status(500, String.valueOf(e));
        }
        reply.headers.forEach((k, v) -> ex.getResponseHeaders().add(k, v));
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(reply.body);
        }
    }

    private static Req read(HttpExchange ex) throws IOException {
        Req r = new Req();
        r.method = ex.getRequestMethod();
        r.path = ex.getRequestURI().getRawPath();
        r.host = ex.getRequestHeaders().getFirst("Host");
        if (r.host == null) r.host = "127.0.0.1:" + ex.getLocalAddress().getPort();
        form(ex.getRequestURI().getRawQuery(), r.params);
        try (InputStream in = ex.getRequestBody()) {
            form(new String(in.readAllBytes(), StandardCharsets.UTF_8), r.params);
        }
        List<String> cookies = ex.getRequestHeaders().get("Cookie");
        if (cookies != null) {
            for (String line : cookies) {
                for (String c : line.split(";")) {
                    int eq = c.indexOf('=');
                    if (eq > 0) r.cookies.put(c.substring(0, eq).trim(), c.substring(eq + 1).trim());
                }
            }
        }
        return r;
    }

    /** Form text, URL-encoded (UTF-8) or raw. */
    static void form(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) continue;
            into.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
        }
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException raw) {
            return s;
        }
    }

    /** Files under data/files and data/json; vr.json's relative urls are made absolute on the called host. */
    private static Reply file(Req r) throws IOException {
        Path root = data.resolve(r.path.startsWith("/json/") ? "json" : "files").toAbsolutePath().normalize();
        Path f = data.resolve(decode(r.path.substring(1))).toAbsolutePath().normalize();
        if (!f.startsWith(root) || !Files.isRegularFile(f)) return status(404, "no such file " + r.path);
        String name = f.getFileName().toString();
        Reply reply = new Reply();
        if (name.endsWith(".json")) {
            Object list = parse(Files.readString(f));
            if (list instanceof List) {
                for (Object o : (List<?>) list) {
                    if (o instanceof Map) {
                        @SuppressWarnings("unchecked") Map<String, Object> m = (Map<String, Object>) o;
                        if (m.get("url") instanceof String) m.put("url", r.abs((String) m.get("url")));
                    }
                }
            }
            reply.body = write(list).getBytes(StandardCharsets.UTF_8);
            return reply;
        }
        reply.type = name.endsWith(".html") ? "text/html; charset=utf-8" : name.endsWith(".mp3") ? "audio/mpeg"
                : name.endsWith(".jpg") ? "image/jpeg" : name.endsWith(".png") ? "image/png" : "application/octet-stream";
        reply.body = Files.readAllBytes(f);
        return reply;
    }

    // ---- helpers shared by the area classes ----

    static boolean exists(String relative) {
        return Files.isRegularFile(data.resolve(relative));
    }

    static Object loadJson(String name) throws IOException {
        return parse(Files.readString(data.resolve(name)));
    }

    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> loadList(String name) throws IOException {
        return (List<Map<String, Object>>) loadJson(name);
    }

    /** The app's common answer: {errCode:"SUCCESS", errMsg:"", result}. */
    static Map<String, Object> ok(Object result) {
        Map<String, Object> m = err("SUCCESS", "");
        if (result != null) m.put("result", result);
        return m;
    }

    static Map<String, Object> err(String code, String msg) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("errCode", code);
        m.put("errMsg", msg);
        return m;
    }

    static Reply json(Object o) {
        Reply reply = new Reply();
        reply.body = write(o).getBytes(StandardCharsets.UTF_8);
        return reply;
    }

    static Reply html(String title, String body) {
        Reply reply = new Reply();
        reply.type = "text/html; charset=utf-8";
        reply.body = ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>"
                + esc(title) + "</title></head><body><h3>" + esc(title) + "</h3>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8);
        return reply;
    }

    static Reply status(int code, String text) {
        Reply reply = new Reply();
        reply.status = code;
        reply.type = "text/plain; charset=utf-8";
        reply.body = text.getBytes(StandardCharsets.UTF_8);
        return reply;
    }

    static String esc(Object o) {
        return String.valueOf(o).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static String str(Map<String, Object> m, String key) {
        Object v = m.get(key);
        return v == null ? "" : String.valueOf(v);
    }

    static long num(Map<String, Object> m, String key) {
        Object v = m.get(key);
        return v instanceof Number ? ((Number) v).longValue() : 0;
    }

    // ---- JSON (the data files and the answers) ----

    static String write(Object o) {
        StringBuilder sb = new StringBuilder();
        write(o, sb);
        return sb.toString();
    }

    private static void write(Object o, StringBuilder sb) {
        if (o == null) {
            sb.append("null");
        } else if (o instanceof Map) {
            sb.append('{');
            boolean first = true;
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                if (!first) sb.append(',');
                first = false;
                write(String.valueOf(e.getKey()), sb);
                sb.append(':');
                write(e.getValue(), sb);
            }
            sb.append('}');
        } else if (o instanceof List) {
            sb.append('[');
            boolean first = true;
            for (Object v : (List<?>) o) {
                if (!first) sb.append(',');
                first = false;
                write(v, sb);
            }
            sb.append(']');
        } else if (o instanceof Number || o instanceof Boolean) {
            sb.append(o);
        } else {
            sb.append('"');
            for (char c : o.toString().toCharArray()) {
                if (c == '"' || c == '\\') sb.append('\\').append(c);
                else if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
                else sb.append(c);
            }
            sb.append('"');
        }
    }

    static Object parse(String text) {
        int[] at = {0};
        Object o = value(text, at);
        return o;
    }

    private static Object value(String s, int[] at) {
        skip(s, at);
        char c = s.charAt(at[0]);
        if (c == '{') {
            Map<String, Object> m = new LinkedHashMap<>();
            at[0]++;
            skip(s, at);
            if (s.charAt(at[0]) == '}') {
                at[0]++;
                return m;
            }
            while (true) {
                String key = (String) value(s, at);
                skip(s, at);
                at[0]++; // ':'
                m.put(key, value(s, at));
                skip(s, at);
                if (s.charAt(at[0]++) == '}') return m;
            }
        }
        if (c == '[') {
            List<Object> l = new ArrayList<>();
            at[0]++;
            skip(s, at);
            if (s.charAt(at[0]) == ']') {
                at[0]++;
                return l;
            }
            while (true) {
                l.add(value(s, at));
                skip(s, at);
                if (s.charAt(at[0]++) == ']') return l;
            }
        }
        if (c == '"') {
            StringBuilder sb = new StringBuilder();
            at[0]++;
            while ((c = s.charAt(at[0]++)) != '"') {
                if (c == '\\') {
                    c = s.charAt(at[0]++);
                    if (c == 'u') {
                        sb.append((char) Integer.parseInt(s.substring(at[0], at[0] + 4), 16));
                        at[0] += 4;
                    } else {
                        sb.append(c == 'n' ? '\n' : c == 't' ? '\t' : c == 'r' ? '\r' : c == 'b' ? '\b' : c == 'f' ? '\f' : c);
                    }
                } else {
                    sb.append(c);
                }
            }
            return sb.toString();
        }
        int start = at[0];
        while (at[0] < s.length() && ",}] \t\r\n".indexOf(s.charAt(at[0])) < 0) at[0]++;
        String word = s.substring(start, at[0]);
        if (word.equals("true") || word.equals("false")) return Boolean.valueOf(word);
        if (word.equals("null")) return null;
        if (word.contains(".") || word.contains("e") || word.contains("E")) return Double.valueOf(word);
        return Long.valueOf(word);
    }

    private static void skip(String s, int[] at) {
        while (Character.isWhitespace(s.charAt(at[0]))) at[0]++;
    }
}
