/*
 * StubServer: a local stand-in for the web services the app calls, none of which can be reached
 * here. It plays
 *   - the sample-image hosts (www.wardrobe-host.example, www.media-host.example) and every other
 *     picture host the data names (img.shop-host.example, media.photo-host.example, ...): any
 *     .jpg/.png path answers a picture drawn from that path;
 *   - the ShopStyle-style shop API (api.shopstyle.com/api/v2/brands, /products, /products/<id>),
 *     from stubs/data/brands.json and stubs/data/products.json, plus a small page per product at
 *     its clickUrl (www.shop-host.example/p/<id>);
 *   - the Tumblr-style photo API (api.tumblr.com/v2/blog/<blog>/posts/photo), from
 *     stubs/data/posts/<blog>.json.
 *
 * The app's URLs stay as they are: with http.proxyHost=127.0.0.1 and http.proxyPort=<port> every
 * plain-http request reaches this server as a proxy request, whose request line carries the
 * absolute URI, and the answer is chosen by that URI's host and path. Anything else is a 404.
 *
 * Run: java stubs/StubServer.java [port]          (default port 18080)
 * From tests: StubServer.ensureStarted(port)       (once; a port already bound counts as up)
 * Data directory: system property stubs.data, else stubs/data under the working directory.
 * Plain JDK 17, no libraries: a tiny JSON reader and writer are at the bottom of this file.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {
    public static final int DEFAULT_PORT = 18080;

    private static final Pattern SIZE_IN_PATH = Pattern.compile("(\\d{1,4})x(\\d{1,4})\\.(?:jpg|png)$");
    /**
     * Both /posts and /posts/photo match here and are served the same way, so this stub returns
     * every post in the blog's file whatever its type, while Tumblr's /posts/photo returns only
     * photo posts.
     */
    private static final Pattern BLOG_POSTS = Pattern.compile("^/v2/blog/([A-Za-z0-9.-]+)/posts(?:/photo)?/?$");
    private static final Pattern PRODUCT_BY_ID = Pattern.compile("^/api/v2/products/([^/]+)$");

    private static boolean started = false;

    public static void main(String[] args) throws Exception {
        System.setProperty("java.awt.headless", "true");
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        if (!start(port)) {
            System.err.println("StubServer: port " + port + " is already in use");
            System.exit(1);
        }
        System.out.println("StubServer listening on 127.0.0.1:" + port + ", data in " + dataDir().toAbsolutePath());
        Thread.currentThread().join();
    }

    /**
     * Starts the server on 127.0.0.1:port once per JVM. A port that is already bound is taken to
     * mean the server is already up (started by another test run or by the start command).
     */
    public static synchronized void ensureStarted(int port) {
        if (started) {
            return;
        }
        try {
            start(port);
        } catch (IOException e) {
            throw new IllegalStateException("StubServer could not start on port " + port, e);
        }
        started = true;
    }

    /** Returns false when the port is already bound. */
    private static boolean start(int port) throws IOException {
        final HttpServer server;
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (BindException e) {
            return false;
        }
        server.createContext("/", StubServer::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "StubServer-worker");
            t.setDaemon(true);
            return t;
        }));
        // The dispatcher thread inherits the daemon flag of the thread that starts it, so starting
        // from a daemon thread keeps the server from holding a test JVM open.
        Thread starter = new Thread(server::start, "StubServer-start");
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return true;
    }

    static Path dataDir() {
        return Paths.get(System.getProperty("stubs.data", "stubs/data"));
    }

    // ---------------------------------------------------------------- routing

    private static void handle(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod();
            if (!method.equals("GET") && !method.equals("HEAD")) {
                send(ex, 405, "text/plain", "method not allowed\n".getBytes(StandardCharsets.UTF_8));
                return;
            }
            URI uri = ex.getRequestURI();
            String host = uri.getHost();
            if (host == null) {
                // Not a proxy request: fall back to the Host header.
                host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
            }
            host = host.toLowerCase(Locale.ROOT);
            String path = uri.getPath() == null || uri.getPath().isEmpty() ? "/" : uri.getPath();
            Map<String, List<String>> query = parseQuery(uri.getRawQuery());

            String lower = path.toLowerCase(Locale.ROOT);
            if (lower.endsWith(".jpg") || lower.endsWith(".png")) {
                picture(ex, host + path, lower.endsWith(".png"), query);
            } else if (host.equals("api.shopstyle.com")) {
                shop(ex, path, query);
            } else if (host.equals("api.tumblr.com")) {
                tumblr(ex, path, query);
            } else if (host.equals("www.shop-host.example") && path.startsWith("/p/")) {
                shopPage(ex, path.substring(3));
            } else {
                notFound(ex);
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", ("stub error: " + e + "\n").getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    // ---------------------------------------------------------------- shop API

    private static void shop(HttpExchange ex, String path, Map<String, List<String>> q) throws IOException {
        Matcher byId = PRODUCT_BY_ID.matcher(path);
        if (path.equals("/api/v2/brands")) {
            Map<String, Object> data = readData("brands.json");
            List<?> brands = (List<?>) data.get("brands");
            Map<String, Object> out = new LinkedHashMap<>();
            out.put("metadata", metadata(0, brands.size(), brands.size()));
            out.put("brands", brands);
            sendJson(ex, 200, out);
        } else if (path.equals("/api/v2/products")) {
            sendJson(ex, 200, products(q));
        } else if (byId.matches()) {
            Map<String, Object> product = findProduct(byId.group(1));
            if (product == null) {
                sendJson(ex, 404, error("Product not found: " + byId.group(1)));
            } else {
                sendJson(ex, 200, product);
            }
        } else {
            notFound(ex);
        }
    }

    /** Keeps the products in every cat given, of the brand in fl=b<id>, whose name holds fts. */
    private static Map<String, Object> products(Map<String, List<String>> q) throws IOException {
        List<String> cats = q.getOrDefault("cat", List.of());
        String brandId = null;
        for (String fl : q.getOrDefault("fl", List.of())) {
            if (fl.startsWith("b")) {
                brandId = fl.substring(1);
            }
        }
        String fts = first(q, "fts");
        String needle = fts == null ? "" : fts.trim().toLowerCase(Locale.ROOT);
        int offset = intParam(q, "offset", 0);
        int limit = intParam(q, "limit", 20);

        List<Object> matched = new ArrayList<>();
        for (Object o : (List<?>) readData("products.json").get("products")) {
            Map<?, ?> p = (Map<?, ?>) o;
            List<String> ids = new ArrayList<>();
            for (Object c : (List<?>) p.get("categories")) {
                ids.add(String.valueOf(((Map<?, ?>) c).get("id")));
            }
            if (!ids.containsAll(cats)) {
                continue;
            }
            if (brandId != null && !String.valueOf(((Map<?, ?>) p.get("brand")).get("id")).equals(brandId)) {
                continue;
            }
            if (!String.valueOf(p.get("name")).toLowerCase(Locale.ROOT).contains(needle)) {
                continue;
            }
            matched.add(p);
        }
        int from = Math.min(Math.max(offset, 0), matched.size());
        int to = Math.min(from + Math.max(limit, 0), matched.size());
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("metadata", metadata(from, limit, matched.size()));
        out.put("products", new ArrayList<>(matched.subList(from, to)));
        return out;
    }

    private static Map<String, Object> findProduct(String id) throws IOException {
        for (Object o : (List<?>) readData("products.json").get("products")) {
            @SuppressWarnings("unchecked")
            Map<String, Object> p = (Map<String, Object>) o;
            if (String.valueOf(p.get("id")).equals(id)) {
                return p;
            }
        }
        return null;
    }

    /** The retailer page a product's clickUrl leads to. */
    private static void shopPage(HttpExchange ex, String id) throws IOException {
        Map<String, Object> p = findProduct(id);
        if (p == null) {
            notFound(ex);
            return;
        }
        String html = "<!DOCTYPE html><html><head><title>" + p.get("name") + "</title></head><body>"
                + "<h1>" + p.get("name") + "</h1>"
                + "<p>" + ((Map<?, ?>) p.get("brand")).get("name") + " at "
                + ((Map<?, ?>) p.get("retailer")).get("name") + ": " + p.get("priceLabel") + "</p>"
                + p.get("description") + "</body></html>";
        send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private static Map<String, Object> metadata(int offset, int limit, int total) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("offset", (long) offset);
        m.put("limit", (long) limit);
        m.put("total", (long) total);
        return m;
    }

    private static Map<String, Object> error(String message) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("errorMessage", message);
        return m;
    }

    // ---------------------------------------------------------------- photo API

    private static void tumblr(HttpExchange ex, String path, Map<String, List<String>> q) throws IOException {
        // The stub reads no api_key parameter and answers without one, while Tumblr's API requires
        // an api_key on this endpoint and refuses requests that lack it.
        Matcher m = BLOG_POSTS.matcher(path);
        String blog = m.matches() ? m.group(1).toLowerCase(Locale.ROOT) : null;
        Path file = blog == null ? null : dataDir().resolve("posts").resolve(blog + ".json");
        if (file == null || blog.contains("..") || !Files.isRegularFile(file)) {
            sendJson(ex, 404, tumblrEnvelope(404, "Not Found", new ArrayList<>()));
            return;
        }
        Map<?, ?> data = (Map<?, ?>) Json.parse(Files.readString(file, StandardCharsets.UTF_8));
        List<?> posts = (List<?>) data.get("posts");
        int from = Math.min(Math.max(intParam(q, "offset", 0), 0), posts.size());
        // The stub only raises negative limits to zero and never caps the limit, so limit=50
        // returns up to 50 posts, while Tumblr caps a page at 20 posts.
        int to = Math.min(from + Math.max(intParam(q, "limit", 20), 0), posts.size());
        Map<String, Object> response = new LinkedHashMap<>();
        response.put("blog", data.get("blog"));
        response.put("posts", new ArrayList<>(posts.subList(from, to)));
        response.put("total_posts", (long) posts.size());
        sendJson(ex, 200, tumblrEnvelope(200, "OK", response));
    }

    private static Map<String, Object> tumblrEnvelope(int status, String msg, Object response) {
        Map<String, Object> meta = new LinkedHashMap<>();
        meta.put("status", (long) status);
        meta.put("msg", msg);
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("meta", meta);
        out.put("response", response);
        return out;
    }

    // ---------------------------------------------------------------- pictures

    /**
     * Draws a picture for host+path: a size from the file name (..._164x205.jpg) or from ?w=&h=,
     * else 300x400; a background colour from a hash of the path, with a darker "garment" block.
     */
    private static void picture(HttpExchange ex, String key, boolean png, Map<String, List<String>> q) throws IOException {
        int w = 300;
        int h = 400;
        Matcher m = SIZE_IN_PATH.matcher(key.toLowerCase(Locale.ROOT));
        if (m.find()) {
            w = Integer.parseInt(m.group(1));
            h = Integer.parseInt(m.group(2));
        }
        w = Math.min(Math.max(intParam(q, "w", w), 1), 2000);
        h = Math.min(Math.max(intParam(q, "h", h), 1), 2000);

        int hash = key.hashCode();
        float hue = ((hash >>> 8) & 0xffff) / 65536f;
        Color background = Color.getHSBColor(hue, 0.25f + (hash & 0x3f) / 256f, 0.85f);
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(background);
        g.fillRect(0, 0, w, h);
        g.setColor(background.darker().darker());
        g.fillRect(w / 5, h / 6, w - 2 * (w / 5), h - 2 * (h / 6));
        g.dispose();

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, png ? "png" : "jpg", out);
        send(ex, 200, png ? "image/png" : "image/jpeg", out.toByteArray());
    }

    // ---------------------------------------------------------------- helpers

    private static Map<String, Object> readData(String name) throws IOException {
        @SuppressWarnings("unchecked")
        Map<String, Object> data = (Map<String, Object>) Json.parse(
                Files.readString(dataDir().resolve(name), StandardCharsets.UTF_8));
        return data;
    }

    /** Splits a raw query into decoded values, keeping repeated keys (cat=men&cat=mens-shirts). */
    static Map<String, List<String>> parseQuery(String raw) {
        Map<String, List<String>> q = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return q;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            q.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
        }
        return q;
    }

    private static String first(Map<String, List<String>> q, String key) {
        List<String> values = q.get(key);
        return values == null || values.isEmpty() ? null : values.get(0);
    }

    private static int intParam(Map<String, List<String>> q, String key, int fallback) {
        try {
            String v = first(q, key);
            return v == null ? fallback : Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static void notFound(HttpExchange ex) throws IOException {
        send(ex, 404, "text/plain", "not found\n".getBytes(StandardCharsets.UTF_8));
    }

    private static void sendJson(HttpExchange ex, int status, Object body) throws IOException {
        send(ex, status, "application/json; charset=utf-8", Json.write(body).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = ex.getRequestMethod().equals("HEAD");
        ex.sendResponseHeaders(status, head ? -1 : body.length);
        if (!head) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(body);
            }
        }
    }

    // ---------------------------------------------------------------- JSON

    /**
     * A minimal JSON reader and writer: objects become LinkedHashMaps, arrays ArrayLists, whole
     * numbers Longs, other numbers Doubles. The writer escapes everything outside ASCII.
     */
    static final class Json {
        private final String s;
        private int i;

        private Json(String s) {
            this.s = s;
        }

        static Object parse(String text) {
            Json p = new Json(text);
            Object value = p.value();
            p.skipSpace();
            if (p.i != text.length()) {
                throw p.error("trailing text");
            }
            return value;
        }

        private Object value() {
            skipSpace();
            if (i >= s.length()) {
                throw error("unexpected end");
            }
            char c = s.charAt(i);
            if (c == '{') {
                Map<String, Object> map = new LinkedHashMap<>();
                i++;
                if (peek('}')) {
                    return map;
                }
                do {
                    skipSpace();
                    String key = string();
                    expect(':');
                    map.put(key, value());
                } while (peek(','));
                expect('}');
                return map;
            }
            if (c == '[') {
                List<Object> list = new ArrayList<>();
                i++;
                if (peek(']')) {
                    return list;
                }
                do {
                    list.add(value());
                } while (peek(','));
                expect(']');
                return list;
            }
            if (c == '"') {
                return string();
            }
            for (String word : new String[] {"true", "false", "null"}) {
                if (s.startsWith(word, i)) {
                    i += word.length();
                    return word.equals("null") ? null : Boolean.valueOf(word);
                }
            }
            int start = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) {
                i++;
            }
            String num = s.substring(start, i);
            if (num.isEmpty()) {
                throw error("unexpected character");
            }
            return num.matches("-?\\d+") ? (Object) Long.valueOf(num) : (Object) Double.valueOf(num);
        }

        private String string() {
            expect('"');
            StringBuilder b = new StringBuilder();
            while (true) {
                if (i >= s.length()) {
                    throw error("unterminated string");
                }
                char c = s.charAt(i++);
                if (c == '"') {
                    return b.toString();
                }
                if (c != '\\') {
                    b.append(c);
                    continue;
                }
                char e = s.charAt(i++);
                switch (e) {
                    case 'n': b.append('\n'); break;
                    case 't': b.append('\t'); break;
                    case 'r': b.append('\r'); break;
                    case 'b': b.append('\b'); break;
                    case 'f': b.append('\f'); break;
                    case 'u': b.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; break;
                    default: b.append(e);
                }
            }
        }

        private void skipSpace() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
                i++;
            }
        }

        private boolean peek(char c) {
            skipSpace();
            if (i < s.length() && s.charAt(i) == c) {
                i++;
                return true;
            }
            return false;
        }

        private void expect(char c) {
            if (!peek(c)) {
                throw error("expected '" + c + "'");
            }
        }

        private IllegalArgumentException error(String what) {
            return new IllegalArgumentException("JSON: " + what + " at offset " + i);
        }

        static String write(Object v) {
            StringBuilder b = new StringBuilder();
            write(b, v);
            return b.toString();
        }

        private static void write(StringBuilder b, Object v) {
            if (v instanceof Map) {
                b.append('{');
                String sep = "";
                for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                    b.append(sep);
                    writeString(b, String.valueOf(e.getKey()));
                    b.append(':');
                    write(b, e.getValue());
                    sep = ",";
                }
                b.append('}');
            } else if (v instanceof List) {
                b.append('[');
                String sep = "";
                for (Object item : (List<?>) v) {
                    b.append(sep);
                    write(b, item);
                    sep = ",";
                }
                b.append(']');
            } else if (v instanceof String) {
                writeString(b, (String) v);
            } else {
                b.append(v); // Long, Double, Boolean or null
            }
        }

        private static void writeString(StringBuilder b, String str) {
            b.append('"');
            for (char c : str.toCharArray()) {
                if (c == '"' || c == '\\') {
                    b.append('\\').append(c);
                } else if (c < 0x20 || c > 0x7e) {
                    b.append(String.format("\\u%04x", (int) c));
                } else {
                    b.append(c);
                }
            }
            b.append('"');
        }
    }
}
