// Stand-in for the booru-style image API that the app calls (post, popular, tag, user, vote and image
// addresses), which can't be had here. It holds a small generated data set, works out every answer from
// the request, and listens on 127.0.0.1 on a free port; start() points the app's "konachan.url" at it.
package imageapi;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public final class ImageApiServer implements AutoCloseable {
    /** Tags the posts carry; assets/ktags.txt lists the same ones. */
    public static final String[] TAGS = {"k-on!", "sky", "clouds", "sunset", "night", "stars", "snow", "flowers",
            "water", "city", "landscape", "scenic", "tree", "hatsune_miku", "original", "long_hair"};
    private static final int[][] SIZES = {{1920, 1080}, {2560, 1440}, {3840, 2160}, {5120, 2880}, {1080, 1920},
            {1280, 720}, {1920, 1200}};
    private static final String[] AUTHORS = {"alice_art", "bob_draws", "carol", "dave_pix"};
    private static final int POSTS = 150;
    private static final int DEFAULT_LIMIT = 20;
    private static final long HOUR = 3600, DAY = 24 * HOUR;
    private static ImageApiServer shared;

    static final class Post {
        int id, width, height, score;
        String tags, author, rating;
        long createdAt;
    }

    static final class User {
        final int id;
        final String name, password;
        final boolean avatar;
        final Map<Integer, Integer> votes = new ConcurrentHashMap<>();

        User(int id, String name, String password, boolean avatar) {
            this.id = id;
            this.name = name;
            this.password = password;
            this.avatar = avatar;
        }
    }

    private final HttpServer server;
    private final List<Post> posts = new ArrayList<>();
    private final List<User> users = Arrays.asList(new User(1, "yuki", "snowflake1", true), new User(2, "taro", "sakura22", false));
    private final long now = System.currentTimeMillis() / 1000;
    private final Gson gson = new Gson();
    /** While set, the requests whose address contains it wait: a slow network for them. */
    private String held;

    private ImageApiServer() throws IOException {
        for (int i = 1; i <= POSTS; i++) {
            Post p = new Post();
            p.id = i;
            p.width = SIZES[i % SIZES.length][0];
            p.height = SIZES[i % SIZES.length][1];
            p.score = (i * 37) % 100;
            p.author = AUTHORS[i % AUTHORS.length];
            p.rating = i % 5 < 3 ? "s" : i % 5 == 3 ? "q" : "e";
            p.tags = String.join(" ", new LinkedHashSet<>(Arrays.asList(TAGS[i % 16], TAGS[(i * 5 + 3) % 16], TAGS[(i * 7 + 1) % 16])));
            long[] ages = {(i % 20 + 1) * HOUR, (2 + i % 5) * DAY, (8 + i % 20) * DAY, (40 + i % 300) * DAY};
            p.createdAt = now - ages[i % 4];
            posts.add(p);
        }
        users.get(0).votes.put(3, 3);
        users.get(0).votes.put(6, 2);
        users.get(0).votes.put(10, 1);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setExecutor(Executors.newFixedThreadPool(8, r -> {
            Thread t = new Thread(r, "image-api");
            t.setDaemon(true);
            return t;
        }));
        server.createContext("/", this::handle);
        server.start();
    }

    /** The one server of this JVM, started on first use; "konachan.url" then points at it. */
    public static synchronized ImageApiServer start() throws IOException {
        if (shared == null) shared = new ImageApiServer();
        System.setProperty("konachan.url", shared.url());
        return shared;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** How many votes of this value the user has cast now. */
    public int votes(String user, int value) {
        return (int) find(user).votes.values().stream().filter(v -> v == value).count();
    }

    /** Requests whose address contains this text wait until release(). */
    public synchronized void hold(String text) {
        held = text;
    }

    public synchronized void release() {
        held = null;
        notifyAll();
    }

    private synchronized void waitWhileHeld(String address) {
        try {
            while (held != null && address.contains(held)) wait();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        // Each request waits here first while its address contains the held text, a delay the real
        // service has no way to cause.
        waitWhileHeld(ex.getRequestURI().toString());
        try {
            String path = ex.getRequestURI().getRawPath();
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            Matcher image = Pattern.compile("/image/(\\d+)/(\\w+)\\.png").matcher(path);
            Matcher avatar = Pattern.compile("/data/avatars/(\\d+)\\.jpg").matcher(path);
            if (path.equals("/post.json")) {
                json(ex, posts(q.getOrDefault("tags", ""), number(q.get("page"), 1), number(q.get("limit"), DEFAULT_LIMIT)));
            } else if (path.equals("/post/popular_recent.json")) {
                json(ex, popular(q.getOrDefault("period", "1d")));
            } else if (path.equals("/tag.json")) {
                json(ex, tags(q.getOrDefault("name", ""), number(q.get("limit"), 10)));
            } else if (path.equals("/user.json")) {
                User u = find(q.getOrDefault("name", ""));
                // In this stub, blacklisted_tags is always empty and only id and name are set; an
                // unknown name gives an empty list.
                json(ex, u == null ? List.of() : List.of(Map.of("id", u.id, "name", u.name, "blacklisted_tags", List.of())));
            } else if (path.equals("/post/vote.json") && ex.getRequestMethod().equals("POST")) {
                json(ex, Map.of("success", vote(JsonParser.parseString(read(ex.getRequestBody())).getAsJsonObject())));
            } else if (image.matches() && Integer.parseInt(image.group(1)) <= posts.size()) {
                Post p = posts.get(Integer.parseInt(image.group(1)) - 1);
                int w = Map.of("preview", 48, "sample", 160).getOrDefault(image.group(2), 320);
                // Images here are one solid colour taken from the post id, unlike the real
                // artwork: 48 pixels wide for preview, 160 for sample and 320 for any other name,
                // with the height kept to the post's ratio, so a 1920x1080 post's preview is
                // 48x27, and never less than 1 pixel tall.
                png(ex, w, Math.max(1, w * p.height / p.width), colour(p.id));
            } else if (avatar.matches() && users.stream().anyMatch(u -> u.avatar && u.id == Integer.parseInt(avatar.group(1)))) {
                png(ex, 32, 32, 0xE91E63);
            } else if (path.equals("/images/guest.png")) {
                png(ex, 32, 32, 0x9E9E9E);
            } else {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            send(ex, 400, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private List<Map<String, Object>> posts(String tagQuery, int page, int limit) {
        List<Predicate<Post>> filters = new ArrayList<>();
        Comparator<Post> order = Comparator.comparingInt((Post p) -> p.id).reversed();
        for (String term : tagQuery.toLowerCase(Locale.ROOT).trim().split("\\s+")) {
            if (term.isEmpty()) continue;
            int colon = term.indexOf(':');
            String key = colon < 0 ? "" : term.substring(0, colon), value = term.substring(colon + 1);
            switch (key) {
                case "rating": filters.add(rating(value)); break;
                case "id": filters.add(p -> p.id == Integer.parseInt(value)); break;
                case "user": filters.add(p -> p.author.equalsIgnoreCase(value)); break;
                case "width": filters.add(range(value, p -> p.width)); break;
                case "height": filters.add(range(value, p -> p.height)); break;
                case "vote": {
                    String[] parts = value.split(":", 2);
                    User u = find(parts[1]);
                    int wanted = Integer.parseInt(parts[0]);
                    filters.add(p -> u != null && u.votes.getOrDefault(p.id, 0) == wanted);
                    break;
                }
                case "order": order = order(value).thenComparing(order); break;
                default: filters.add(p -> hasTag(p, term));
            }
        }
        Predicate<Post> all = filters.stream().reduce(p -> true, Predicate::and);
        return posts.stream().filter(all).sorted(order).skip((long) (Math.max(1, page) - 1) * limit).limit(limit)
                .map(this::json).collect(Collectors.toList());
    }

    private List<Map<String, Object>> popular(String period) {
        long span = Map.of("1d", DAY, "1w", 7 * DAY, "1m", 30 * DAY, "1y", 365 * DAY).getOrDefault(period, DAY);
        return posts.stream().filter(p -> p.createdAt >= now - span)
                .sorted(Comparator.comparingInt((Post p) -> p.score).reversed()).map(this::json).collect(Collectors.toList());
    }

    private List<Map<String, Object>> tags(String name, int limit) {
        Map<String, Long> counts = posts.stream().flatMap(p -> Arrays.stream(p.tags.split(" ")))
                .collect(Collectors.groupingBy(t -> t, Collectors.counting()));
        List<String> names = Arrays.asList(TAGS);
        return counts.entrySet().stream().filter(e -> matches(e.getKey(), name.toLowerCase(Locale.ROOT)))
                .sorted(Map.Entry.<String, Long>comparingByValue().reversed()).limit(limit)
                .map(e -> Map.<String, Object>of("id", names.indexOf(e.getKey()) + 1, "name", e.getKey(),
                        "count", e.getValue(), "type", 0, "ambiguous", false))
                .collect(Collectors.toList());
    }

    private boolean vote(JsonObject body) {
        User u = find(body.has("login") ? body.get("login").getAsString() : "");
        if (u == null || !body.has("password_hash") || !body.get("password_hash").getAsString().equals(hash(u.password)))
            return false;
        if (body.has("id") && body.has("score")) {
            int score = body.get("score").getAsInt();
            if (score < 0 || score > 3) return false;
            if (score == 0) u.votes.remove(body.get("id").getAsInt());
            else u.votes.put(body.get("id").getAsInt(), score);
        }
        return true;
    }

    /**
     * The file, preview, sample and jpeg addresses all lead back to this server's PNG route, the
     * byte sizes are worked out from width and height, and md5 hashes a text made from the id, so
     * none of them match the image actually served.
     */
    private Map<String, Object> json(Post p) {
        String base = url() + "image/" + p.id + "/";
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", p.id);
        m.put("tags", p.tags);
        m.put("created_at", p.createdAt);
        m.put("author", p.author);
        m.put("source", "https://example.org/art/" + p.id);
        m.put("score", p.score);
        m.put("md5", hex(digest("MD5", "post" + p.id)));
        m.put("file_size", p.width * p.height / 2);
        m.put("file_url", base + "file.png");
        m.put("preview_url", base + "preview.png");
        m.put("preview_width", 150);
        m.put("preview_height", 150 * p.height / p.width);
        m.put("actual_preview_width", 300);
        m.put("actual_preview_height", 300 * p.height / p.width);
        m.put("sample_url", base + "sample.png");
        m.put("sample_width", 1500);
        m.put("sample_height", 1500 * p.height / p.width);
        m.put("sample_file_size", p.width * p.height / 8);
        m.put("jpeg_url", base + "jpeg.png");
        m.put("jpeg_width", p.width);
        m.put("jpeg_height", p.height);
        m.put("jpeg_file_size", p.width * p.height / 4);
        m.put("rating", p.rating);
        m.put("width", p.width);
        m.put("height", p.height);
        return m;
    }

    private static Predicate<Post> rating(String value) {
        switch (value) {
            case "s": case "safe": return p -> p.rating.equals("s");
            case "q": case "questionable": return p -> p.rating.equals("q");
            case "e": case "explicit": return p -> p.rating.equals("e");
            case "questionableless": return p -> !p.rating.equals("e");
            case "questionableplus": return p -> !p.rating.equals("s");
            default: return p -> true;
        }
    }

    private static Predicate<Post> range(String value, java.util.function.ToIntFunction<Post> side) {
        if (value.startsWith("..")) return p -> side.applyAsInt(p) <= Integer.parseInt(value.substring(2));
        if (value.endsWith("..")) return p -> side.applyAsInt(p) >= Integer.parseInt(value.substring(0, value.length() - 2));
        return p -> side.applyAsInt(p) == Integer.parseInt(value);
    }

    private Comparator<Post> order(String value) {
        switch (value) {
            case "score": return Comparator.comparingInt((Post p) -> p.score).reversed();
            case "wide": return Comparator.comparingDouble((Post p) -> (double) p.width / p.height).reversed();
            case "nonwide": return Comparator.comparingDouble((Post p) -> (double) p.width / p.height);
            case "vote": return Comparator.comparingInt((Post p) -> users.stream().mapToInt(u -> u.votes.getOrDefault(p.id, 0)).max().orElse(0)).reversed();
            default: return (a, b) -> 0;
        }
    }

    private static boolean hasTag(Post p, String term) {
        return Arrays.stream(p.tags.split(" ")).anyMatch(t -> matches(t, term));
    }

    private static boolean matches(String tag, String term) {
        return term.endsWith("*") ? tag.startsWith(term.substring(0, term.length() - 1)) : tag.equals(term);
    }

    private User find(String name) {
        return users.stream().filter(u -> u.name.equalsIgnoreCase(name.trim())).findFirst().orElse(null);
    }

    /** The password hash the app sends: SHA-1 of the password in the API's fixed wrapping. */
    private static String hash(String password) {
        return hex(digest("SHA-1", "So-I-Heard-You-Like-Mupkids-?--" + password + "--"));
    }

    private static byte[] digest(String algorithm, String text) {
        try {
            return MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) sb.append(String.format("%02x", b));
        return sb.toString();
    }

    private static int colour(int id) {
        return (60 + id * 53 % 160) << 16 | (60 + id * 97 % 160) << 8 | (60 + id * 29 % 160);
    }

    private static int number(String value, int fallback) {
        try {
            return value == null ? fallback : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return q;
    }

    private static String read(InputStream in) throws IOException {
        return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }

    private void json(HttpExchange ex, Object body) throws IOException {
        send(ex, 200, "application/json", gson.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    /** A solid-colour PNG, written by hand: signature, IHDR, one deflated IDAT, IEND. */
    private static void png(HttpExchange ex, int w, int h, int rgb) throws IOException {
        byte[] raw = new byte[h * (1 + 3 * w)];
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++) {
                int at = y * (1 + 3 * w) + 1 + 3 * x;
                raw[at] = (byte) (rgb >> 16);
                raw[at + 1] = (byte) (rgb >> 8);
                raw[at + 2] = (byte) rgb;
            }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        ByteArrayOutputStream idat = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        while (!deflater.finished()) idat.write(buf, 0, deflater.deflate(buf));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put(new byte[]{8, 2, 0, 0, 0}).array());
        chunk(out, "IDAT", idat.toByteArray());
        chunk(out, "IEND", new byte[0]);
        send(ex, 200, "image/png", out.toByteArray());
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.write(ByteBuffer.allocate(4).putInt(data.length).array());
        out.write(t);
        out.write(data);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }
}
