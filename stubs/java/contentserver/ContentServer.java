/*
 * Stand-in for the app's content (API) server, which cannot be had. It is written from the app's
 * own request code (FlapClient and the *Request / *Task classes in flipboard.service) and does the
 * work those requests expect, in memory: static files, feeds with paging and cover stories, search,
 * content-guide folder pages, accounts and their synced state, and the social actions.
 *
 * Transport as the app reads it: every reply body is newline-delimited JSON (one value a line, each
 * line ended by '\n'); 418 means maintenance; the POST bodies of updateFeed and putState arrive
 * deflated (Content-Encoding: deflate).
 *
 * Start: ContentServer.start(port) (0 = any free port), getBaseUrl(), stop(); or run main(port).
 * Data files (stubs/data) are found through the system property "contentserver.data", else
 * stubs/data under the working directory or one of its parents. "{base}" in a data file is
 * replaced by this server's base URL.
 */
package contentserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.zip.CRC32;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

import static contentserver.Json.obj;

public final class ContentServer {
    /** The app's own account service id, spelled as the app's code spells it (paths, section ids). */
    static final String ACCOUNT = "flipboard";
    static final String COVER_STORIES = "auth/" + ACCOUNT + "/coverstories";
    static final String REASON_HEADER = "X-" + ACCOUNT + "-Reason";
    static final String COUNTRY_HEADER = "X-" + ACCOUNT + "-GEOIP_COUNTRY_CODE";
    static final List<String> STATIC_FILES = Arrays.asList("config.json", "services.json", "dynamicStrings.json",
            "hints.json", "popularSearches.json", "externalLibraryFeeds.json", "contentGuide.json");
    static final List<String> AD_FILES = Arrays.asList("ads/adManager.js", "ads/ads.json");
    // error codes the app's callbacks tell apart (LoginCallback): 1102/1107 already exists, 2100 switch account
    static final int ERR_BAD_LOGIN = 1101, ERR_TAKEN = 1102, ERR_NOT_SIGNED_IN = 1104, ERR_INVALID = 1105,
            ERR_LINKED = 1107, ERR_SWITCH = 2100;
    static final int FOLDER_PAGE = 4, SHARE_LIST_PAGE = 10;

    private final HttpServer server;
    private final ExecutorService executor;
    private final Path dataDir;
    private final String base;
    private final long startedAt = System.currentTimeMillis();
    private final Object lock = new Object();

    private volatile boolean maintenance;
    private volatile String maintenanceReason = "service down for maintenance";
    private volatile String countryCode = "us";

    private long nextUid = 1000, nextId = 1;
    /**
     * Every user, linked account, activity entry, upload, reserved token and short URL lives only
     * in these in-memory maps. Nothing is written to disk, so stop() or a new process starts with
     * no accounts at all, unlike a hosted account service, which keeps them across restarts.
     */
    private final Map<String, User> users = new HashMap<>();
    private final Map<String, String> servicePasswords = new HashMap<>(); // service + "\n" + username
    private final Map<String, Activity> activity = new HashMap<>();
    private final Map<String, Upload> uploads = new HashMap<>();       // token -> image
    private final Set<String> reserved = new HashSet<>();              // reserved image tokens
    private final Map<String, String> shortUrls = new HashMap<>();     // code -> long url
    private final List<Object> usageEvents = new ArrayList<>();
    private final List<Map<String, Object>> flags = new ArrayList<>();
    private final Map<String, Cached> dataCache = new HashMap<>();

    static final class User {
        final String uid;
        String username, password, email, realName, image;
        final Map<String, Map<String, Object>> services = new LinkedHashMap<>();
        int revision = 1;
        Map<String, Object> data, sectionState, info;
        final Set<String> read = new HashSet<>(), flagged = new HashSet<>(), registrations = new LinkedHashSet<>();
        final List<Map<String, Object>> saved = new ArrayList<>(), follows = new ArrayList<>(), composed = new ArrayList<>();

        User(String uid) {
            this.uid = uid;
        }
    }

    static final class Activity {
        final Set<String> likers = new LinkedHashSet<>();
        final List<Map<String, Object>> entries = new ArrayList<>(); // comments, shares and likes, oldest first
        int comments, shares;
        long last;
    }

    static final class Upload {
        final byte[] bytes;
        final String type;
        final int width, height;

        Upload(byte[] bytes, String type, int width, int height) {
            this.bytes = bytes;
            this.type = type;
            this.width = width;
            this.height = height;
        }
    }

    static final class Cached {
        final long mtime;
        final Object value;

        Cached(long mtime, Object value) {
            this.mtime = mtime;
            this.value = value;
        }
    }

    /** One request, with its query and (for form bodies) body parameters merged. */
    static final class Req {
        final HttpExchange ex;
        final String method, route, uid;
        final Map<String, List<String>> params = new LinkedHashMap<>();
        final byte[] body;

        Req(HttpExchange ex, String route, String uid, byte[] body) {
            this.ex = ex;
            this.method = ex.getRequestMethod();
            this.route = route;
            this.uid = uid;
            this.body = body;
        }

        String get(String k) {
            List<String> v = params.get(k);
            return v == null || v.isEmpty() ? null : v.get(0);
        }

        List<String> all(String k) {
            List<String> v = params.get(k);
            return v == null ? Collections.<String>emptyList() : v;
        }

        boolean flag(String k) {
            return "true".equals(get(k)) || "1".equals(get(k));
        }
    }

    private ContentServer(int port, Path dataDir) throws IOException {
        this.dataDir = dataDir;
        // The server listens on the loopback address only, so only programs on the same machine
        // can reach it. A public content server is reached over the network.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        executor = Executors.newFixedThreadPool(8, r -> {
            Thread t = new Thread(r, "contentserver");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts on the port with the data files found by findDataDir; a failure to start is unchecked. */
    public static ContentServer start(int port) {
        try {
            return start(port, findDataDir());
        } catch (IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    public static ContentServer start(int port, Path dataDir) throws IOException {
        if (!Files.isDirectory(dataDir)) {
            throw new IOException("no data directory " + dataDir);
        }
        return new ContentServer(port, dataDir);
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String getBaseUrl() {
        return base;
    }

    /** While set, API and static requests are answered with 418 and the reason header. */
    public void setMaintenance(boolean on, String reason) {
        maintenance = on;
        if (reason != null) {
            maintenanceReason = reason;
        }
    }

    /** Country code sent in the geo header; null leaves the header out. */
    public void setCountryCode(String code) {
        countryCode = code;
    }

    /** Number of usage events received so far. */
    public int getUsageEventCount() {
        synchronized (lock) {
            return usageEvents.size();
        }
    }

    /** What a user has followed and saved so far, as JSON; null for an unknown user. No request reads these back. */
    public String getFollowsAndSaved(String uid) {
        synchronized (lock) {
            User u = users.get(uid);
            return u == null ? null : Json.write(obj("follows", new ArrayList<Object>(u.follows), "saved", new ArrayList<Object>(u.saved)));
        }
    }

    /** The push registration ids a user has given, as JSON; null for an unknown user. */
    public String getRegistrations(String uid) {
        synchronized (lock) {
            User u = users.get(uid);
            return u == null ? null : Json.write(new ArrayList<Object>(u.registrations));
        }
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        ContentServer s = args.length > 1 ? start(port, Paths.get(args[1])) : start(port);
        System.out.println(s.getBaseUrl());
        System.out.flush();
        Thread.currentThread().join();
    }

    static Path findDataDir() {
        String prop = System.getProperty("contentserver.data");
        if (prop != null) {
            return Paths.get(prop);
        }
        for (Path p = Paths.get("").toAbsolutePath(); p != null; p = p.getParent()) {
            Path d = p.resolve("stubs").resolve("data");
            if (Files.isDirectory(d)) {
                return d;
            }
        }
        return Paths.get("stubs", "data");
    }

    // ---------------------------------------------------------------- dispatch

    private void handle(HttpExchange ex) throws IOException {
        try {
            URI uri = ex.getRequestURI();
            List<String> segs = new ArrayList<>();
            for (String s : uri.getRawPath().split("/")) {
                if (!s.isEmpty()) {
                    segs.add(URLDecoder.decode(s, StandardCharsets.UTF_8));
                }
            }
            byte[] body = readBody(ex);
            Map<String, List<String>> query = parseForm(uri.getRawQuery());
            String uid = null;
            if (segs.size() >= 2 && segs.get(segs.size() - 1).matches("\\d+")) {
                uid = segs.remove(segs.size() - 1);
            }
            if (uid == null) {
                List<String> q = query.get("userid");
                uid = q == null || q.isEmpty() ? "0" : q.get(0);
            }
            Req r = new Req(ex, String.join("/", segs), uid, body);
            r.params.putAll(query);
            String ct = ex.getRequestHeaders().getFirst("Content-Type");
            if (body.length > 0 && ct != null && ct.startsWith("application/x-www-form-urlencoded")) {
                parseForm(new String(body, StandardCharsets.UTF_8)).forEach((k, v) ->
                        r.params.computeIfAbsent(k, x -> new ArrayList<>()).addAll(v));
            }
            route(r);
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain", ("error: " + e + "\n").getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private void route(Req r) throws IOException {
        String route = r.route;
        if (route.startsWith("img/")) {
            image(r);
            return;
        }
        if (AD_FILES.contains(route)) {
            // the ad service's stand-in: its ad manager script and the one plain ad it offers
            send(r.ex, 200, route.endsWith(".js") ? "text/javascript; charset=utf-8" : "application/json; charset=utf-8",
                    dataText(route).getBytes(StandardCharsets.UTF_8));
            return;
        }
        if (route.startsWith("_stub/maintenance")) {
            setMaintenance(r.flag("on"), r.get("reason"));
            status(r, true, "result", maintenance ? "on" : "off");
            return;
        }
        boolean api = route.startsWith("v1/") || folders().containsKey(route);
        if (api && maintenance) {
            // no body: the updateFeed reader still reads it, and would take text for broken items
            r.ex.getResponseHeaders().set(REASON_HEADER, maintenanceReason);
            send(r.ex, 418, null, null);
            return;
        }
        if (api && countryCode != null) {
            r.ex.getResponseHeaders().set(COUNTRY_HEADER, countryCode);
        }
        if (route.startsWith("v1/static/")) {
            staticFile(r, route.substring("v1/static/".length()));
            return;
        }
        synchronized (lock) {
            Map<String, Object> loginService = serviceByLoginPath(route);
            if (loginService != null) {
                serviceLogin(r, loginService);
                return;
            }
            switch (route) {
                case "v1/users/updateFeed": updateFeed(r); return;
                case "v1/users/xauthLogin": serviceLogin(r, null); return;
                case "v1/users/services": webLogin(r); return;
                case "v1/users/services/success": webLoginDone(r); return;
                case "v1/users/sourceMagazineURL": sourceMagazine(r); return;
                case "v1/users/nytimesCallback": subscriptionCallback(r); return;
                case "v1/" + ACCOUNT + "/create": create(r); return;
                case "v1/" + ACCOUNT + "/createWithSSO": createWithSso(r); return;
                case "v1/" + ACCOUNT + "/login": login(r); return;
                case "v1/" + ACCOUNT + "/checkUsername": checkUsername(r); return;
                case "v1/" + ACCOUNT + "/updateAccountProfile": updateProfile(r); return;
                case "v1/" + ACCOUNT + "/removeService": removeService(r); return;
                case "v1/" + ACCOUNT + "/userInfo": userInfo(r); return;
                case "v1/" + ACCOUNT + "/uploadImage": uploadImage(r, true); return;
                case "v1/social/imageURL": uploadImage(r, false); return;
                case "v1/social/getState": state(r, false); return;
                case "v1/social/putState": state(r, true); return;
                case "v1/social/like": like(r, true); return;
                case "v1/social/unlike": like(r, false); return;
                case "v1/social/reply": reply(r); return;
                case "v1/social/compose": compose(r, false); return;
                case "v1/social/shareWithComment": compose(r, true); return;
                case "v1/social/share": share(r); return;
                case "v1/social/follow": follow(r); return;
                case "v1/social/flagItem": flagItem(r); return;
                case "v1/social/save": save(r); return;
                case "v1/social/read": markRead(r, true); return;
                case "v1/social/unread": markRead(r, false); return;
                case "v1/social/commentary":
                case "v1/social/activity": commentary(r); return;
                case "v1/social/sectionSearch": search(r); return;
                case "v1/social/getMyShareLists": shareLists(r); return;
                case "v1/social/shortenURL": shorten(r); return;
                case "v1/social/reserveURL": reserve(r); return;
                case "v1/social/registerNotification": notification(r, true); return;
                case "v1/social/unregisterNotification": notification(r, false); return;
                case "v1/usage/up": usage(r); return;
                default:
            }
            if (folders().containsKey(route)) {
                folderPage(r);
            } else if (route.startsWith("u/") || route.startsWith("uploads/")) {
                uploaded(r, route.substring(route.indexOf('/') + 1));
            } else if (route.startsWith("s/")) {
                String url = shortUrls.get(route.substring(2));
                if (url == null) {
                    notFound(r);
                } else {
                    r.ex.getResponseHeaders().set("Location", url);
                    send(r.ex, 302, "text/plain", new byte[0]);
                }
            } else if (route.startsWith("article/")) {
                article(r, route.substring("article/".length()));
            } else if (route.startsWith("section/")) {
                sectionPage(r, route.substring("section/".length()));
            } else if (route.equals("templates/rss.html")) {
                // the page an article's text is shown in (config.json's rssTemplateUrl)
                send(r.ex, 200, "text/html; charset=utf-8", dataText("rss.html").getBytes(StandardCharsets.UTF_8));
            } else if (route.equals("help") || route.equals("rate")) {
                html(r, 200, route, "<p>A plain stand-in page.</p>");
            } else {
                notFound(r);
            }
        }
    }

    // ---------------------------------------------------------------- static files and images

    private void staticFile(Req r, String name) throws IOException {
        Path f = dataDir.resolve(name);
        if (!STATIC_FILES.contains(name) || !Files.isRegularFile(f)) {
            notFound(r);
            return;
        }
        // the served text carries this server's base URL, so it also changes when the server starts
        long modified = Math.max(Files.getLastModifiedTime(f).toMillis(), startedAt) / 1000 * 1000;
        String ims = r.ex.getRequestHeaders().getFirst("If-Modified-Since");
        if (ims != null) {
            try {
                long since = ZonedDateTime.parse(ims.trim(), DateTimeFormatter.RFC_1123_DATE_TIME).toInstant().toEpochMilli();
                if (modified <= since) {
                    send(r.ex, 304, null, null);
                    return;
                }
            } catch (RuntimeException ignored) {
                // an unreadable date gets the whole file
            }
        }
        r.ex.getResponseHeaders().set("Last-Modified",
                DateTimeFormatter.RFC_1123_DATE_TIME.format(Instant.ofEpochMilli(modified).atZone(ZoneOffset.UTC)));
        byte[] text = dataText(name).getBytes(StandardCharsets.UTF_8);
        send(r.ex, 200, "application/json; charset=utf-8", text);
    }

    private static final Map<String, Integer> COLOURS = new HashMap<>();

    static {
        String[] names = {"red", "orange", "yellow", "green", "teal", "cyan", "blue", "purple", "gray", "black", "white"};
        int[] rgb = {0xc0392b, 0xe67e22, 0xf1c40f, 0x27ae60, 0x008080, 0x1abc9c, 0x2e6bd1, 0x8e44ad, 0x95a5a6, 0x000000, 0xffffff};
        for (int i = 0; i < names.length; i++) {
            COLOURS.put(names[i], rgb[i]);
        }
    }

    /** /img/<colour>[-<w>x<h>].png: a solid-colour PNG made here. */
    private void image(Req r) throws IOException {
        String name = r.route.substring(4);
        if (!name.endsWith(".png")) {
            notFound(r);
            return;
        }
        name = name.substring(0, name.length() - 4);
        int w = 64, h = 64;
        int dash = name.lastIndexOf('-');
        if (dash > 0 && name.substring(dash + 1).matches("\\d{1,4}x\\d{1,4}")) {
            String[] wh = name.substring(dash + 1).split("x");
            w = Math.max(1, Math.min(2048, Integer.parseInt(wh[0])));
            h = Math.max(1, Math.min(2048, Integer.parseInt(wh[1])));
            name = name.substring(0, dash);
        }
        Integer rgb = COLOURS.get(name);
        // Pictures are drawn here as one flat colour rather than fetched from stored files. A name
        // that is not in COLOURS still gets an image, coloured from its hash, so no image path
        // under img/ with a .png ending gives a 404.
        send(r.ex, 200, "image/png", png(w, h, rgb != null ? rgb : name.hashCode() & 0xffffff));
    }

    static byte[] png(int w, int h, int rgb) throws IOException {
        byte[] row = new byte[1 + 3 * w];
        for (int x = 0; x < w; x++) {
            row[1 + 3 * x] = (byte) (rgb >> 16);
            row[2 + 3 * x] = (byte) (rgb >> 8);
            row[3 + 3 * x] = (byte) rgb;
        }
        Deflater d = new Deflater();
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < h; y++) {
            raw.write(row);
        }
        d.setInput(raw.toByteArray());
        d.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        while (!d.finished()) {
            z.write(buf, 0, d.deflate(buf));
        }
        d.end();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
        DataOutputStream di = new DataOutputStream(ihdr);
        di.writeInt(w);
        di.writeInt(h);
        di.write(new byte[] {8, 2, 0, 0, 0});
        chunk(out, "IHDR", ihdr.toByteArray());
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream o = new DataOutputStream(out);
        o.writeInt(data.length);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        o.write(t);
        o.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        o.writeInt((int) crc.getValue());
    }

    // ---------------------------------------------------------------- feeds

    private void updateFeed(Req r) throws IOException {
        List<Object> lines = new ArrayList<>();
        User u = users.get(r.uid);
        if (u == null) {
            // an anonymous device (uid 0) gets a fresh temporary user, which the app adopts
            u = "0".equals(r.uid) ? newUser() : addUser(r.uid);
            if ("0".equals(r.uid)) {
                lines.add(obj("type", "userMetadata", "metadata", obj("uid", Long.valueOf(u.uid),
                        "counter", obj("value", String.valueOf(u.revision)))));
            }
        }
        if (!"0".equals(r.uid)) {
            Map<String, Object> meta = obj("counter", obj("value", String.valueOf(u.revision)));
            if (u.username != null) {
                meta.put("accountKey", ACCOUNT);
                meta.put("accountValue", u.uid);
            }
            lines.add(obj("type", "userMetadata", "metadata", meta));
        }
        List<String> sids = splitList(r.all("sections"));
        int limit = intParam(r, "limit", 10);
        int top = intParam(r, "topStoryCount", 3);
        String pageKey = r.get("pageKey");
        Set<String> cached = new HashSet<>(r.all("item"));
        for (String sid : sids) {
            Map<String, Object> section = section(sid);
            List<Map<String, Object>> items = sectionItems(sid, u, splitList(r.all("coverSections")), top);
            int offset = 0;
            if (pageKey != null && pageKey.matches("p\\d+")) {
                offset = Math.min(Integer.parseInt(pageKey.substring(1)), items.size());
            }
            int end = Math.min(items.size(), offset + Math.max(1, limit));
            String next = end < items.size() ? "p" + end : null;
            Map<String, Object> head = obj("type", "metadata", "sectionId", sid, "complete", Boolean.FALSE,
                    "title", sectionTitle(sid, section), "pageKey", next);
            if (section != null) {
                head.put("image", section.get("image"));
                head.put("description", section.get("description"));
                head.put("searchId", section.get("searchId"));
            }
            String needs = section == null ? null : (String) section.get("requiresService");
            if (needs != null && !hasService(u, needs)) {
                head.put("needsLogin", Boolean.TRUE);
                head.put("service", needs);
            }
            lines.add(head);
            for (int i = offset; i < end; i++) {
                Map<String, Object> item = items.get(i);
                String itemId = (String) item.get("itemId");
                if (isCached(cached, itemId)) {
                    lines.add(obj("sectionId", sid, "itemId", itemId));
                } else {
                    item.put("pageKey", "p" + (i + 1)); // the page that continues after this item
                    lines.add(item);
                }
            }
            lines.add(obj("type", "metadata", "sectionId", sid, "complete", Boolean.TRUE, "pageKey", next,
                    "strategy", pageKey != null ? "page" : "latest", "itemCount", Long.valueOf(end - offset),
                    "error", section == null && !sid.equals(COVER_STORIES) && !sid.startsWith("user/") ? "unknown section" : null));
        }
        lines(r, lines);
    }

    /** The client sends cached items as itemId followed by digits (its timestamp). */
    private static boolean isCached(Set<String> cached, String itemId) {
        for (String c : cached) {
            if (c.startsWith(itemId) && c.length() > itemId.length() && c.substring(itemId.length()).matches("\\d+")) {
                return true;
            }
        }
        return false;
    }

    /** The items of one section as sent to this user: social state filled in, flagged ones left out. */
    private List<Map<String, Object>> sectionItems(String sid, User u, List<String> cover, int top) {
        List<Map<String, Object>> out = new ArrayList<>();
        if (sid.equals(COVER_STORIES)) {
            List<String> sources = new ArrayList<>(cover);
            if (sources.isEmpty()) {
                for (Map<String, Object> s : stateSections(u)) {
                    sources.add((String) s.get("remoteId"));
                }
            }
            if (sources.isEmpty()) {
                // a user with no sections yet gets the top stories of the default sections
                for (Object s : list(map(data("sections.json")).get("defaultSections"))) {
                    sources.add((String) s);
                }
            }
            sources.remove(COVER_STORIES);
            Set<String> taken = new HashSet<>();
            for (String src : new LinkedHashSet<>(sources)) {
                List<Map<String, Object>> items = sectionItems(src, u, cover, top);
                for (Map<String, Object> it : items.subList(0, Math.min(top, items.size()))) {
                    if (!taken.add((String) it.get("oid"))) {
                        continue;
                    }
                    it.put("sourceSectionId", src);
                    it.put("sectionId", sid);
                    out.add(it);
                }
            }
            out.sort((a, b) -> Long.compare(num(b.get("dateCreated")), num(a.get("dateCreated"))));
            return out;
        }
        List<Map<String, Object>> raw = new ArrayList<>();
        if (sid.startsWith("user/")) {
            User owner = users.get(sid.substring(5));
            if (owner != null) {
                for (int i = owner.composed.size() - 1; i >= 0; i--) {
                    raw.add(owner.composed.get(i));
                }
            }
        } else {
            Map<String, Object> section = section(sid);
            if (section == null) {
                return out;
            }
            String needs = (String) section.get("requiresService");
            if (needs != null && !hasService(u, needs)) {
                return out;
            }
            raw.addAll(list(section.get("items")));
        }
        for (Map<String, Object> it : raw) {
            String oid = (String) it.get("id");
            if (u.flagged.contains(oid)) {
                continue;
            }
            Map<String, Object> item = new LinkedHashMap<>(it);
            item.put("sectionId", sid);
            item.put("oid", oid);
            item.put("itemId", oid + "i");
            if ("image".equals(item.get("type")) && item.get("imageUrl") != null && !item.containsKey("inlineImage")) {
                // the picture itself, as the app finds an image item's picture (items without one are skipped)
                item.put("inlineImage", obj("type", "image", "imageUrl", item.get("imageUrl"), "width", item.get("width"), "height", item.get("height")));
            }
            if (item.get("imageUrl") != null && !item.containsKey("image")) {
                // the item's picture as its own image item, as the app's cards and tiles read it
                item.put("image", obj("type", "image", "imageUrl", item.get("imageUrl"), "width", item.get("width"), "height", item.get("height")));
            }
            if (item.get("albumItems") != null && !item.containsKey("childItems")) {
                // an album's photos are also its child items, by which the app finds them, and their number
                item.put("childItems", item.get("albumItems"));
                item.put("albumCount", Long.valueOf(list(item.get("albumItems")).size()));
            }
            Activity a = activity.get(oid);
            if (a != null) {
                item.put("likeCount", Long.valueOf(a.likers.size()));
                item.put("commentCount", Long.valueOf(a.comments));
                item.put("shareCount", Long.valueOf(a.shares));
                item.put("liked", Boolean.valueOf(a.likers.contains(u.uid)));
            }
            if (u.read.contains(oid)) {
                item.put("read", Boolean.TRUE);
                item.put("unread", Boolean.FALSE);
            }
            out.add(item);
        }
        return out;
    }

    private Map<String, Object> section(String sid) {
        for (Map<String, Object> s : list(map(data("sections.json")).get("sections"))) {
            if (sid.equals(s.get("id"))) {
                return s;
            }
        }
        return null;
    }

    private String sectionTitle(String sid, Map<String, Object> section) {
        if (section != null) {
            return (String) section.get("title");
        }
        if (sid.equals(COVER_STORIES)) {
            return "Cover Stories";
        }
        if (sid.startsWith("user/")) {
            User owner = users.get(sid.substring(5));
            return owner == null ? null : "Posts by " + displayName(owner);
        }
        return null;
    }

    private void search(Req r) throws IOException {
        String q = r.get("q");
        if (q == null || q.trim().isEmpty()) {
            lines(r, Collections.emptyList());
            return;
        }
        String needle = q.trim().toLowerCase();
        Map<String, Map<String, Object>> best = new LinkedHashMap<>();
        List<Map<String, Object>> candidates = new ArrayList<>(list(map(data("sections.json")).get("sections")));
        for (Object folder : folders().values()) {
            for (Map<String, Object> it : list(map(folder).get("items"))) {
                if ("feed".equals(it.get("type"))) {
                    candidates.add(it);
                }
            }
        }
        for (Map<String, Object> s : candidates) {
            String title = (String) s.get("title");
            String id = s.get("remoteId") != null ? (String) s.get("remoteId") : (String) s.get("id");
            int at = title == null || id == null ? -1 : title.toLowerCase().indexOf(needle);
            if (at < 0) {
                continue;
            }
            // a match at the start of the title or of a word ranks higher
            double score = at == 0 ? 1.0 : Character.isLetterOrDigit(title.charAt(at - 1)) ? 0.4 : 0.7;
            Map<String, Object> had = best.get(id);
            if (had != null && (Double) had.get("score") >= score) {
                continue;
            }
            // every result is a section, under its own title, on one tab of the drawer: "Sections"
            best.put(id, obj("remoteId", id, "service", s.get("service"), "sectionTitle", title, "title", title,
                    "sectionScore", Double.valueOf(score), "score", Double.valueOf(score), "weight", Double.valueOf(score),
                    "sectionKey", "Sections", "itemKey", id, "category", "section", "categoryTitle", "Sections",
                    "image", s.get("image"), "enablesFlipster", Boolean.FALSE));
        }
        List<Map<String, Object>> results = new ArrayList<>(best.values());
        results.sort((a, b) -> Double.compare((Double) b.get("score"), (Double) a.get("score")));
        lines(r, new ArrayList<Object>(results));
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> folders() {
        return (Map<String, Object>) data("folders.json");
    }

    /** Content-guide folder page: /<folder or service id>/<uid>[?pageKey=<folder id>[@<offset>]]. */
    private void folderPage(Req r) throws IOException {
        String folder = r.route;
        int offset = 0;
        String pageKey = r.get("pageKey");
        if (pageKey != null && !pageKey.isEmpty()) {
            int at = pageKey.lastIndexOf('@');
            folder = at >= 0 ? pageKey.substring(0, at) : pageKey;
            if (at >= 0 && pageKey.substring(at + 1).matches("\\d+")) {
                offset = Integer.parseInt(pageKey.substring(at + 1));
            }
        }
        Object f = folders().get(folder);
        if (f == null) {
            notFound(r);
            return;
        }
        List<Map<String, Object>> items = list(map(f).get("items"));
        page(r, items, offset, FOLDER_PAGE, folder + "@", pageKey, map(f).get("title"));
    }

    private void page(Req r, List<Map<String, Object>> items, int offset, int size, String keyPrefix, String pageKey,
                      Object title) throws IOException {
        offset = Math.min(offset, items.size());
        int end = Math.min(items.size(), offset + size);
        lines(r, Collections.singletonList(obj("items", new ArrayList<Object>(items.subList(offset, end)),
                "title", title, "pageKey", pageKey, "nextPageKey", end < items.size() ? keyPrefix + end : null)));
    }

    private void shareLists(Req r) throws IOException {
        User u = users.get(r.uid);
        String service = r.get("service");
        if (u == null || service == null || !hasService(u, service)) {
            notFound(r);
            return;
        }
        int offset = 0;
        String pageKey = r.get("pageKey");
        if (pageKey != null && pageKey.matches("p\\d+")) {
            offset = Integer.parseInt(pageKey.substring(1));
        }
        Object lists = map(data("shareLists.json")).get(service);
        page(r, lists == null ? Collections.<Map<String, Object>>emptyList() : list(lists), offset, SHARE_LIST_PAGE, "p",
                pageKey, null);
    }

    // ---------------------------------------------------------------- accounts

    private User newUser() {
        return addUser(String.valueOf(nextUid++));
    }

    /** A new user has no saved state yet (no sections): the app's first upload makes it. */
    private User addUser(String uid) {
        User u = new User(uid);
        nextUid = Math.max(nextUid, Long.parseLong(uid) + 1);
        u.data = obj("partial", Boolean.FALSE, "settings", new LinkedHashMap<>(), "sectionList", obj("sections", new ArrayList<>()));
        u.sectionState = obj("meta", obj("values", obj("_tocSectionPages", new ArrayList<>())));
        u.info = obj("meta", new LinkedHashMap<>());
        users.put(uid, u);
        return u;
    }

    private User findByName(String username) {
        for (User u : users.values()) {
            if (u.username != null && u.username.equalsIgnoreCase(username)) {
                return u;
            }
        }
        return null;
    }

    private static String usernameProblem(String name) {
        if (name == null || name.isEmpty()) {
            return "A username is required";
        }
        if (!name.matches("[A-Za-z0-9_.]{3,30}")) {
            return "Usernames are 3 to 30 letters, digits, '_' or '.'";
        }
        return null;
    }

    private Map<String, Object> payload(User u, String service, String userId) {
        return obj("id", Long.valueOf(u.uid), "serviceName", service, "userId", userId, "username", u.username,
                "name", u.realName, "image", u.image, "email", u.email);
    }

    private void create(Req r) throws IOException {
        String username = r.get("username"), password = r.get("password");
        String problem = usernameProblem(username);
        if (problem != null) {
            fail(r, ERR_INVALID, problem);
            return;
        }
        if (findByName(username) != null) {
            fail(r, ERR_TAKEN, "That username is already taken");
            return;
        }
        if (password == null || password.length() < 1) {
            fail(r, ERR_INVALID, "A password is required");
            return;
        }
        // a temporary (anonymous) user of this device becomes the account, keeping its sections
        User u = users.get(r.uid);
        if (u == null || u.username != null) {
            u = newUser();
        }
        u.username = username;
        u.password = password;
        u.email = r.get("email");
        u.realName = r.get("realName");
        u.image = r.get("image");
        ok(r, payload(u, ACCOUNT, u.uid));
    }

    private void createWithSso(Req r) throws IOException {
        String service = r.get("service"), serviceId = r.get("serviceId");
        if (service == null || serviceId == null || serviceId.isEmpty()) {
            fail(r, ERR_INVALID, "service and serviceId are required");
            return;
        }
        for (User other : users.values()) {
            Map<String, Object> acc = other.services.get(service);
            if (acc != null && serviceId.equals(acc.get("serviceId"))) {
                fail(r, ERR_LINKED, "An account already exists for this sign-in");
                return;
            }
        }
        User u = users.get(r.uid);
        if (u == null || u.username != null) {
            u = newUser();
        }
        u.services.put(service, accountData(service, serviceId, serviceId, serviceId));
        ok(r, payload(u, ACCOUNT, u.uid));
    }

    private void login(Req r) throws IOException {
        String username = r.get("username"), password = r.get("password");
        User target = username == null ? null : findByName(username);
        if (target == null || password == null || !password.equals(target.password)) {
            fail(r, ERR_BAD_LOGIN, "Wrong username or password");
            return;
        }
        User current = users.get(r.uid);
        boolean forget = r.flag("forgetCurrentAccount"), migrate = r.flag("migrateCurrentAccount");
        if (current != null && current != target && current.username == null && current.revision > 1 && !forget && !migrate) {
            // this device's unsaved temporary user has its own sections: the app asks whether to move them
            fail(r, ERR_SWITCH, "This device has sections of its own");
            return;
        }
        if (migrate && current != null && current != target) {
            target.data = deepCopy(current.data);
            target.revision++;
        }
        ok(r, payload(target, ACCOUNT, target.uid));
    }

    private void checkUsername(Req r) throws IOException {
        String username = r.get("username");
        String problem = usernameProblem(username);
        if (problem == null && findByName(username) != null) {
            problem = "That username is already taken";
        }
        // the check itself succeeds either way; "available" is there only for a name that can be had
        if (problem != null) {
            status(r, true, "errormessage", problem, "errorcode", Long.valueOf(problem.contains("taken") ? ERR_TAKEN : ERR_INVALID));
        } else {
            status(r, true, "available", Boolean.TRUE);
        }
    }

    private void updateProfile(Req r) throws IOException {
        User u = users.get(r.uid);
        if (u == null || u.username == null) {
            fail(r, ERR_NOT_SIGNED_IN, "Not signed in");
            return;
        }
        if (r.get("realName") != null) {
            u.realName = r.get("realName");
        }
        if (r.get("image") != null) {
            u.image = r.get("image");
        }
        ok(r, payload(u, ACCOUNT, u.uid));
    }

    private void removeService(Req r) throws IOException {
        User u = users.get(r.uid);
        String service = r.get("service");
        if (u == null || service == null || u.services.remove(service) == null) {
            status(r, false, "errormessage", "No such service on this account");
        } else {
            status(r, true, "result", service);
        }
    }

    private Map<String, Object> accountData(String service, String serviceId, String userId, String screenName) {
        // The access token is a random hex string made here, not one issued by the outside
        // service. Nothing ever checks or refreshes it, and the profile image is always the same
        // generated gray square.
        return obj("service", service, "serviceId", serviceId, "userId", userId, "name", screenName,
                "screenName", screenName, "accessLevel", "all", "trial", Boolean.FALSE, "autoSync", Boolean.TRUE,
                "shareTargets", new ArrayList<>(), "usePlatform", Boolean.FALSE,
                "token", Long.toHexString(Double.doubleToLongBits(Math.random())),
                "image", base + "/img/gray-48x48.png", "profile", base + "/article/profile-" + screenName);
    }

    private List<Map<String, Object>> configServices() {
        return list(map(data("services.json")).get("services"));
    }

    private Map<String, Object> serviceByLoginPath(String route) {
        for (Map<String, Object> s : configServices()) {
            if (route.equals(s.get("loginPath"))) {
                return s;
            }
        }
        return null;
    }

    private Map<String, Object> configService(String id) {
        for (Map<String, Object> s : configServices()) {
            if (id != null && (id.equals(s.get("id")) || id.equals(s.get("serviceName")))) {
                return s;
            }
        }
        return null;
    }

    private boolean hasService(User u, String service) {
        if (service.equals(ACCOUNT)) {
            return u.username != null;
        }
        Map<String, Object> cfg = configService(service);
        return cfg == null || u.services.containsKey(service); // services not in the list need no account
    }

    /**
     * Native sign-in to an outside service (xauthLogin, or the service's own loginPath). The first
     * sign-in of a name sets its password; later ones must give the same one.
     * @return an error message, or null when signed in
     */
    private String linkService(Req r, Map<String, Object> cfg, Map<String, List<String>> fields, User[] out) {
        if (cfg == null) {
            return "Unknown service";
        }
        if (!Boolean.TRUE.equals(cfg.get("enabled"))) {
            return "That service is not available";
        }
        String service = (String) cfg.get("id");
        String key = cfg.get("usernameKey") != null ? (String) cfg.get("usernameKey") : "username";
        List<String> names = fields.get(key);
        List<String> passwords = fields.get("password");
        String username = names == null || names.isEmpty() ? null : names.get(0);
        String password = passwords == null || passwords.isEmpty() ? null : passwords.get(0);
        if (username == null || username.isEmpty()) {
            return "Missing " + key;
        }
        if (password == null || password.isEmpty()) {
            return "Missing password";
        }
        String known = servicePasswords.get(service + "\n" + username);
        if (known != null && !known.equals(password)) {
            return "Wrong " + key + " or password";
        }
        for (User other : users.values()) {
            Map<String, Object> acc = other.services.get(service);
            if (acc != null && username.equals(acc.get("userId")) && !other.uid.equals(r.uid)) {
                out[0] = other;
                return "linked";
            }
        }
        servicePasswords.put(service + "\n" + username, password);
        User u = users.get(r.uid);
        if (u == null) {
            u = newUser();
        }
        u.services.put(service, accountData(service, service + "-" + username, username, username));
        out[0] = u;
        return null;
    }

    private void serviceLogin(Req r, Map<String, Object> byPath) throws IOException {
        Map<String, Object> cfg = byPath != null ? byPath : configService(r.get("loginService"));
        User[] out = new User[1];
        String problem = linkService(r, cfg, r.params, out);
        if ("linked".equals(problem)) {
            fail(r, ERR_LINKED, "That account is already linked to another user");
        } else if (problem != null) {
            fail(r, ERR_BAD_LOGIN, problem);
        } else {
            ok(r, payload(out[0], (String) cfg.get("id"), (String) out[0].services.get(cfg.get("id")).get("userId")));
        }
    }

    /**
     * Web sign-in to an outside service: a plain form posting back to the same URL; a sign-in that
     * works is sent on to the success page.
     */
    private void webLogin(Req r) throws IOException {
        Map<String, Object> cfg = configService(r.get("loginService"));
        if (cfg == null) {
            html(r, 404, "Unknown service", "<p>No such service.</p>");
            return;
        }
        String title = esc(String.valueOf(cfg.get("title")));
        String message = "";
        if ("POST".equals(r.method)) {
            User[] out = new User[1];
            String problem = linkService(r, cfg, r.params, out);
            if (problem == null) {
                r.ex.getResponseHeaders().set("Location", "/v1/users/services/success/" + out[0].uid
                        + "?loginService=" + enc(String.valueOf(cfg.get("id"))));
                send(r.ex, 303, "text/plain", new byte[0]);
                return;
            }
            message = "<p id=\"error\">" + esc("linked".equals(problem) ? "That account is already linked to another user" : problem) + "</p>";
        }
        String key = cfg.get("usernameKey") != null ? (String) cfg.get("usernameKey") : "username";
        String action = "/v1/users/services/" + r.uid + "?loginService=" + enc(String.valueOf(cfg.get("id")))
                + (r.flag("subscribe") ? "&subscribe=true" : "");
        html(r, 200, "Sign in to " + title, message
                + "<form method=\"post\" action=\"" + esc(action) + "\">"
                + "<label>Name <input name=\"" + esc(key) + "\"></label><br>"
                + "<label>Password <input type=\"password\" name=\"password\"></label><br>"
                + "<button type=\"submit\">Sign in</button></form>");
    }

    /** The page a web sign-in ends on once the service's account is linked. */
    private void webLoginDone(Req r) throws IOException {
        Map<String, Object> cfg = configService(r.get("loginService"));
        User u = users.get(r.uid);
        Map<String, Object> acc = cfg == null || u == null ? null : u.services.get(cfg.get("id"));
        if (acc == null) {
            html(r, 404, "Not signed in", "<p id=\"error\">No sign-in to finish.</p>");
            return;
        }
        html(r, 200, "Signed in", "<p id=\"success\">Signed in to " + esc(String.valueOf(cfg.get("title"))) + " as "
                + esc(String.valueOf(acc.get("userId"))) + ".</p>");
    }

    /** Subscription sign-in callback: the url parameter is the query of the service's success page. */
    private void subscriptionCallback(Req r) throws IOException {
        User u = users.get(r.uid);
        Map<String, List<String>> q = parseForm(r.get("url"));
        String token = null;
        for (Map.Entry<String, List<String>> e : q.entrySet()) {
            if (e.getKey().endsWith("-S") && !e.getValue().isEmpty() && !e.getValue().get(0).isEmpty()) {
                token = e.getValue().get(0);
            }
        }
        if (u == null || token == null) {
            html(r, 400, "Not signed in", "<p id=\"error\">The sign-in could not be completed.</p>");
            return;
        }
        Map<String, Object> acc = accountData("nytimes", "nytimes-" + u.uid, u.uid, u.username != null ? u.username : u.uid);
        acc.put("token", token);
        u.services.put("nytimes", acc);
        html(r, 200, "Signed in", "<p id=\"success\">Subscription linked.</p>");
    }

    private void userInfo(Req r) throws IOException {
        User u = users.get(r.uid);
        if (u == null) {
            notFound(r);
            return;
        }
        List<Object> services = new ArrayList<>();
        if (u.username != null) {
            Map<String, Object> own = accountData(ACCOUNT, u.uid, u.uid, u.username);
            own.put("name", u.realName != null ? u.realName : u.username);
            own.put("email", u.email);
            if (u.image != null) {
                own.put("image", u.image);
            }
            services.add(own);
        }
        services.addAll(u.services.values());
        Map<String, Object> values = obj("tocSectionPages", map(map(u.sectionState.get("meta")).get("values")).get("_tocSectionPages"));
        lines(r, Collections.singletonList(obj("uid", Long.valueOf(u.uid), "services", services,
                "otherServices", new ArrayList<>(), "entries", Collections.singletonList(obj("type", "user",
                        "revision", Long.valueOf(u.revision), "meta", obj("values", values))))));
    }

    // ---------------------------------------------------------------- user state

    private Map<String, Object> stateOf(User u) {
        return obj("revision", Long.valueOf(u.revision), "data", u.data, "sectionState", u.sectionState, "info", u.info);
    }

    @SuppressWarnings("unchecked")
    private List<Map<String, Object>> stateSections(User u) {
        Object sl = u.data.get("sectionList");
        return sl instanceof Map ? list(((Map<String, Object>) sl).get("sections")) : Collections.<Map<String, Object>>emptyList();
    }

    /**
     * getState returns the user's state. putState applies the uploaded state when the client's
     * revision is the current one (or 0, from a device that had no state, while the user has no saved
     * sections) and bumps the revision; a stale revision changes nothing and gets the current state back.
     */
    @SuppressWarnings("unchecked")
    private void state(Req r, boolean put) throws IOException {
        if ("0".equals(r.uid)) {
            notFound(r);
            return;
        }
        User u = users.get(r.uid);
        if (u == null) {
            u = addUser(r.uid);
        }
        boolean unsaved = "0".equals(r.get("revision")) && stateSections(u).isEmpty();
        if (put && (unsaved || String.valueOf(u.revision).equals(r.get("revision")))) {
            String text = r.get("data");
            if (text == null) {
                status(r, false, "errormessage", "Missing data");
                return;
            }
            Object value;
            try {
                value = Json.parse(text);
            } catch (IllegalArgumentException e) {
                value = text;
            }
            u.info = obj("meta", value);
            if (value instanceof Map) {
                Map<String, Object> m = (Map<String, Object>) value;
                if (m.get("data") instanceof Map) {
                    u.data = new LinkedHashMap<>((Map<String, Object>) m.get("data"));
                } else {
                    // the app uploads the state's data part itself: section list, settings, mutes, blocks
                    for (Map.Entry<String, Object> e : m.entrySet()) {
                        if (!e.getKey().equals("sectionState")) {
                            u.data.put(e.getKey(), e.getValue());
                        }
                    }
                }
                if (m.get("sectionState") instanceof Map) {
                    u.sectionState = (Map<String, Object>) m.get("sectionState");
                }
                u.data.put("partial", Boolean.FALSE);
            }
            u.revision++;
        }
        lines(r, Collections.singletonList(stateOf(u)));
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> deepCopy(Map<String, Object> m) {
        return (Map<String, Object>) Json.parse(Json.write(m));
    }

    // ---------------------------------------------------------------- social

    private User actor(Req r) {
        User u = users.get(r.uid);
        return u != null ? u : "0".equals(r.uid) ? null : addUser(r.uid);
    }

    private String displayName(User u) {
        return u.realName != null ? u.realName : u.username != null ? u.username : "Reader " + u.uid;
    }

    private Activity act(String oid) {
        return activity.computeIfAbsent(oid, k -> new Activity());
    }

    private Map<String, Object> entry(User u, String type, String service, String text) {
        return obj("id", "c" + nextId++, "type", type, "service", service != null ? service : ACCOUNT,
                "serviceId", u.uid, "authorDisplayName", displayName(u), "authorUsername", u.username != null ? u.username : u.uid,
                "authorImageUrl", u.image != null ? u.image : base + "/img/gray-48x48.png",
                "dateCreated", Long.valueOf(System.currentTimeMillis() / 1000), "text", text);
    }

    /**
     * The entry of a social action on an item: made by the user's account on the item's service
     * when the user has one (as that service records it), else by the user.
     */
    private Map<String, Object> entryOn(User u, String oid, String type, String text) {
        Map<String, Object> e = entry(u, type, null, text);
        for (Map<String, Object> s : list(map(data("sections.json")).get("sections"))) {
            for (Map<String, Object> it : list(s.get("items"))) {
                Map<String, Object> account = oid.equals(it.get("id")) ? u.services.get(it.get("service")) : null;
                if (account != null) {
                    e.put("service", account.get("service"));
                    e.put("serviceId", account.get("serviceId"));
                    e.put("authorDisplayName", account.get("name"));
                    e.put("authorUsername", account.get("screenName"));
                }
            }
        }
        return e;
    }

    /** Social actions need a user (uid other than 0) and the named item. */
    private boolean checkActor(Req r, User u, String oid) throws IOException {
        if (u == null) {
            status(r, false, "errormessage", "Sign in first");
            return false;
        }
        if (oid == null || oid.isEmpty()) {
            status(r, false, "errormessage", "Missing oid");
            return false;
        }
        return true;
    }

    private void like(Req r, boolean on) throws IOException {
        User u = actor(r);
        String oid = r.get("oid");
        if (!checkActor(r, u, oid)) {
            return;
        }
        Activity a = act(oid);
        Map<String, Object> like = entryOn(u, oid, "like", null);
        if (on && a.likers.add(u.uid)) {
            a.entries.add(like);
        } else if (!on && a.likers.remove(u.uid)) {
            a.entries.removeIf(e -> "like".equals(e.get("type")) && like.get("serviceId").equals(e.get("serviceId")));
        }
        a.last = System.currentTimeMillis();
        status(r, true, "result", Long.valueOf(a.likers.size()));
    }

    private void reply(Req r) throws IOException {
        User u = actor(r);
        String oid = r.get("oid"), text = r.get("text");
        if (!checkActor(r, u, oid)) {
            return;
        }
        if (text == null || text.trim().isEmpty()) {
            status(r, false, "errormessage", "Missing text");
            return;
        }
        Activity a = act(oid);
        Map<String, Object> e = r.get("service") != null ? entry(u, "comment", r.get("service"), text) : entryOn(u, oid, "comment", text);
        a.entries.add(e);
        a.comments++;
        a.last = System.currentTimeMillis();
        status(r, true, "result", e.get("id"));
    }

    /** compose posts a status to the user's own feed (section "user/<uid>"); shareWithComment shares an item with text. */
    private void compose(Req r, boolean withItem) throws IOException {
        User u = actor(r);
        String text = withItem ? r.get("text") : r.get("message");
        String service = r.get("service");
        if (u == null) {
            status(r, false, "errormessage", "Sign in first");
            return;
        }
        if (text == null || text.trim().isEmpty() || service == null) {
            status(r, false, "errormessage", "Missing text or service");
            return;
        }
        if (!hasService(u, service)) {
            status(r, false, "errormessage", "Not signed in to " + service);
            return;
        }
        String oid = r.get("oid");
        if (withItem) {
            if (oid == null || oid.isEmpty()) {
                status(r, false, "errormessage", "Missing oid");
                return;
            }
            Activity a = act(oid);
            a.entries.add(entry(u, "share", service, text));
            a.shares++;
            a.last = System.currentTimeMillis();
        }
        Map<String, Object> post = obj("type", "status", "id", "post-" + nextId++, "text", text,
                "sourceURL", r.get("url"), "authorDisplayName", displayName(u),
                "authorUsername", u.username != null ? u.username : u.uid, "service", service, "socialKey", service,
                "dateCreated", Long.valueOf(System.currentTimeMillis() / 1000), "sharedItemId", oid,
                "targets", r.all("target").isEmpty() ? null : new ArrayList<Object>(r.all("target")));
        u.composed.add(post);
        status(r, true, "result", post.get("id"));
    }

    private void share(Req r) throws IOException {
        User u = actor(r);
        String oid = r.get("oid"), service = r.get("service");
        if (!checkActor(r, u, oid)) {
            return;
        }
        if (service != null && !hasService(u, service)) {
            status(r, false, "errormessage", "Not signed in to " + service);
            return;
        }
        Activity a = act(oid);
        a.entries.add(entry(u, "share", service, null));
        a.shares++;
        a.last = System.currentTimeMillis();
        status(r, true, "result", Long.valueOf(a.shares));
    }

    private void follow(Req r) throws IOException {
        User u = actor(r);
        String service = r.get("service");
        String who = r.get("serviceUserid") != null ? r.get("serviceUserid") : r.get("username");
        if (u == null || service == null || who == null || who.isEmpty()) {
            status(r, false, "errormessage", u == null ? "Sign in first" : "Missing service or user");
            return;
        }
        if (!hasService(u, service)) {
            status(r, false, "errormessage", "Not signed in to " + service);
            return;
        }
        for (Map<String, Object> f : u.follows) {
            if (service.equals(f.get("service")) && who.equals(f.get("serviceUserid"))) {
                status(r, true, "result", "already following");
                return;
            }
        }
        u.follows.add(obj("service", service, "serviceUserid", who, "username", r.get("username")));
        status(r, true, "result", Long.valueOf(u.follows.size()));
    }

    private void flagItem(Req r) throws IOException {
        User u = actor(r);
        String oid = r.get("oid");
        if (!checkActor(r, u, oid)) {
            return;
        }
        u.flagged.add(oid);
        flags.add(obj("uid", u.uid, "oid", oid, "section", r.get("section"), "url", r.get("url"), "type", r.get("type")));
        status(r, true, "result", oid);
    }

    private void save(Req r) throws IOException {
        User u = actor(r);
        String url = r.get("url"), service = r.get("service");
        if (u == null || url == null || url.isEmpty()) {
            status(r, false, "errormessage", u == null ? "Sign in first" : "Missing url");
            return;
        }
        if (service != null && !hasService(u, service)) {
            status(r, false, "errormessage", "Not signed in to " + service);
            return;
        }
        u.saved.add(obj("url", url, "service", service, "title", r.get("title"), "oid", r.get("oid")));
        status(r, true, "result", Long.valueOf(u.saved.size()));
    }

    private void markRead(Req r, boolean read) throws IOException {
        User u = actor(r);
        List<String> oids = r.all("oid");
        if (u == null || oids.isEmpty()) {
            status(r, false, "errormessage", u == null ? "Sign in first" : "Missing oid");
            return;
        }
        for (String oid : oids) {
            if (read) {
                u.read.add(oid);
            } else {
                u.read.remove(oid);
            }
        }
        status(r, true, "result", Long.valueOf(oids.size()));
    }

    /** commentary and activity: counts and entries (comments, likes, shares) of each oid, in one line. */
    private void commentary(Req r) throws IOException {
        List<Object> counts = new ArrayList<>();
        long now = System.currentTimeMillis();
        for (String oid : r.all("oid")) {
            Activity a = activity.get(oid);
            if (a == null) {
                a = new Activity();
            }
            counts.add(obj("id", oid, "commentCount", Long.valueOf(a.comments), "likeCount", Long.valueOf(a.likers.size()),
                    "shareCount", Long.valueOf(a.shares), "repostCount", Long.valueOf(0), "reshareCount", Long.valueOf(0),
                    "ageSeconds", Long.valueOf(a.last == 0 ? 0 : (now - a.last) / 1000),
                    "comments", new ArrayList<Object>(a.entries)));
        }
        lines(r, Collections.singletonList(obj("counts", counts)));
    }

    private void notification(Req r, boolean register) throws IOException {
        User u = actor(r);
        String id = r.get("registrationId");
        if (u == null || id == null || id.isEmpty()) {
            status(r, false, "errormessage", u == null ? "Sign in first" : "Missing registrationId");
        } else if (register) {
            // Registration ids are only recorded, and can be read back through getRegistrations.
            // Nothing in this server ever sends a push message to them, so a test that waits for a
            // notification gets none.
            u.registrations.add(id);
            status(r, true, "result", id);
        } else if (u.registrations.remove(id)) {
            status(r, true, "result", id);
        } else {
            status(r, false, "errormessage", "Not registered");
        }
    }

    private void usage(Req r) throws IOException {
        String text = new String(r.body, StandardCharsets.UTF_8).trim();
        // Usage events are only kept in memory and counted, so they can be read back through
        // getUsageEventCount; nothing is done with their contents. A line that is not JSON is kept
        // as plain text, and a JSON array adds one event for each of its elements.
        int before = usageEvents.size();
        if (text.isEmpty() && r.get("event") != null) {
            usageEvents.add(new LinkedHashMap<String, Object>(r.params));
        }
        for (String line : text.isEmpty() ? new String[0] : text.split("\n")) {
            if (line.trim().isEmpty()) {
                continue;
            }
            Object v;
            try {
                v = Json.parse(line);
            } catch (IllegalArgumentException e) {
                v = line;
            }
            if (v instanceof List) {
                usageEvents.addAll((List<?>) v);
            } else {
                usageEvents.add(v);
            }
        }
        status(r, true, "result", Long.valueOf(usageEvents.size() - before));
    }

    // ---------------------------------------------------------------- urls and uploads

    private String token() {
        return Long.toString(nextId++, 36) + Long.toString((long) (Math.random() * 1e9), 36);
    }

    private void uploadImage(Req r, boolean avatar) throws IOException {
        User u = actor(r);
        if (u == null) {
            status(r, false, "errormessage", "Sign in first");
            return;
        }
        if (r.body.length == 0) {
            status(r, false, "errormessage", "No image data");
            return;
        }
        String type = r.ex.getRequestHeaders().getFirst("Content-Type");
        String token;
        String reservedUrl = r.get("reserved");
        if (!avatar && reservedUrl != null && !reservedUrl.isEmpty()) {
            token = reservedUrl.substring(reservedUrl.lastIndexOf('/') + 1);
            if (!reserved.remove(token)) {
                status(r, false, "errormessage", "Unknown reserved URL");
                return;
            }
        } else {
            token = token();
        }
        uploads.put(token, new Upload(r.body, type != null ? type : "application/octet-stream",
                intParam(r, "width", 0), intParam(r, "height", 0)));
        String url = base + (avatar ? "/uploads/" : "/u/") + token;
        if (avatar) {
            u.image = url;
        }
        status(r, true, "result", url);
    }

    private void reserve(Req r) throws IOException {
        if (actor(r) == null) {
            status(r, false, "errormessage", "Sign in first");
            return;
        }
        String token = token();
        reserved.add(token);
        status(r, true, "result", base + "/u/" + token);
    }

    private void uploaded(Req r, String token) throws IOException {
        Upload up = uploads.get(token);
        if (up == null) {
            notFound(r);
        } else {
            send(r.ex, 200, up.type, up.bytes);
        }
    }

    private void shorten(Req r) throws IOException {
        String url = r.get("url");
        if (url == null || !url.matches("(?i)https?://\\S+")) {
            status(r, false, "errormessage", "Not a web address");
            return;
        }
        String code = null;
        for (Map.Entry<String, String> e : shortUrls.entrySet()) {
            if (e.getValue().equals(url)) {
                code = e.getKey();
            }
        }
        if (code == null) {
            code = token();
            shortUrls.put(code, url);
        }
        status(r, true, "result", base + "/s/" + code, "meta", obj("url", url));
    }

    /** The magazine of a link is the section that carries the item with that source URL. */
    private void sourceMagazine(Req r) throws IOException {
        String url = r.get("url");
        if (url != null) {
            for (Map<String, Object> s : list(map(data("sections.json")).get("sections"))) {
                for (Map<String, Object> it : list(s.get("items"))) {
                    if (url.equals(it.get("sourceURL"))) {
                        String mag = base + "/section/" + enc((String) s.get("id"));
                        status(r, true, "result", mag, "sourceMagazineURL", mag);
                        return;
                    }
                }
            }
        }
        status(r, false, "errormessage", "No magazine for that link");
    }

    private void article(Req r, String oid) throws IOException {
        for (Map<String, Object> s : list(map(data("sections.json")).get("sections"))) {
            for (Map<String, Object> it : list(s.get("items"))) {
                if (oid.equals(it.get("id"))) {
                    // a picture's title is its address (the app's FeedItem.getBestText), its words its caption
                    Object title = it.get("caption") != null ? it.get("caption") : it.get("title") != null ? it.get("title") : it.get("authorDisplayName");
                    html(r, 200, esc((String) title), "<p>" + esc(String.valueOf(it.get("text"))) + "</p>");
                    return;
                }
            }
        }
        notFound(r);
    }

    private void sectionPage(Req r, String sid) throws IOException {
        Map<String, Object> s = section(sid);
        if (s == null) {
            notFound(r);
            return;
        }
        StringBuilder sb = new StringBuilder("<ul>");
        for (Map<String, Object> it : list(s.get("items"))) {
            Object t = it.get("caption") != null ? it.get("caption") : it.get("title") != null ? it.get("title") : it.get("text");
            sb.append("<li><a href=\"").append(esc(String.valueOf(it.get("sourceURL")))).append("\">")
                    .append(esc(String.valueOf(t))).append("</a></li>");
        }
        html(r, 200, esc((String) s.get("title")), sb.append("</ul>").toString());
    }

    // ---------------------------------------------------------------- replies

    private void ok(Req r, Map<String, Object> result) throws IOException {
        lines(r, Collections.singletonList(obj("success", Boolean.TRUE, "result", result)));
    }

    /** A failed account request: both spellings of the code and message, as the readers differ. */
    private void fail(Req r, int code, String message) throws IOException {
        lines(r, Collections.singletonList(obj("success", Boolean.FALSE, "errorcode", Long.valueOf(code),
                "errorCode", Long.valueOf(code), "errormessage", message, "errorMessage", message)));
    }

    private void status(Req r, boolean success, Object... kv) throws IOException {
        Map<String, Object> m = obj("success", Boolean.valueOf(success));
        m.putAll(obj(kv));
        lines(r, Collections.singletonList(m));
    }

    /** One JSON value a line, each line ended by a newline. */
    private void lines(Req r, List<?> values) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (Object v : values) {
            sb.append(Json.write(v)).append('\n');
        }
        send(r.ex, 200, "application/json; charset=utf-8", sb.toString().getBytes(StandardCharsets.UTF_8));
    }

    private void html(Req r, int code, String title, String body) throws IOException {
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1>" + body + "</body></html>\n";
        send(r.ex, code, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    private void notFound(Req r) throws IOException {
        send(r.ex, 404, "text/plain", ("not found: /" + r.route + "\n").getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        if (type != null) {
            ex.getResponseHeaders().set("Content-Type", type);
        }
        if (body == null || code == 304 || code == 204 || "HEAD".equals(ex.getRequestMethod())) {
            ex.sendResponseHeaders(code, -1);
            return;
        }
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(body);
            }
        }
    }

    // ---------------------------------------------------------------- helpers

    private static byte[] readBody(HttpExchange ex) throws IOException {
        byte[] raw;
        try (InputStream in = ex.getRequestBody()) {
            raw = in.readAllBytes();
        }
        String enc = ex.getRequestHeaders().getFirst("Content-Encoding");
        if (raw.length == 0 || enc == null || !enc.equalsIgnoreCase("deflate")) {
            return raw;
        }
        try {
            return inflate(raw, false);
        } catch (DataFormatException e) {
            try {
                return inflate(raw, true); // raw deflate without the zlib header
            } catch (DataFormatException e2) {
                throw new IOException("bad deflate body", e2);
            }
        }
    }

    private static byte[] inflate(byte[] raw, boolean nowrap) throws DataFormatException {
        Inflater inf = new Inflater(nowrap);
        inf.setInput(raw);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        try {
            while (!inf.finished()) {
                int n = inf.inflate(buf);
                if (n == 0 && (inf.needsInput() || inf.needsDictionary())) {
                    if (!nowrap) {
                        throw new DataFormatException("truncated");
                    }
                    break;
                }
                out.write(buf, 0, n);
            }
        } finally {
            inf.end();
        }
        return out.toByteArray();
    }

    static Map<String, List<String>> parseForm(String raw) {
        Map<String, List<String>> m = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return m;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                m.computeIfAbsent(URLDecoder.decode(k, StandardCharsets.UTF_8), x -> new ArrayList<>())
                        .add(URLDecoder.decode(v, StandardCharsets.UTF_8));
            } catch (IllegalArgumentException e) {
                m.computeIfAbsent(k, x -> new ArrayList<>()).add(v); // not percent-encoded: keep as sent
            }
        }
        return m;
    }

    private static List<String> splitList(List<String> values) {
        List<String> out = new ArrayList<>();
        for (String v : values) {
            for (String s : v.split(",")) {
                if (!s.trim().isEmpty()) {
                    out.add(s.trim());
                }
            }
        }
        return out;
    }

    private static int intParam(Req r, String k, int dflt) {
        try {
            return r.get(k) == null ? dflt : Integer.parseInt(r.get(k).trim());
        } catch (NumberFormatException e) {
            return dflt;
        }
    }

    private static long num(Object o) {
        return o instanceof Number ? ((Number) o).longValue() : 0;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> map(Object o) {
        return o instanceof Map ? (Map<String, Object>) o : new LinkedHashMap<>();
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> list(Object o) {
        return o instanceof List ? (List<Map<String, Object>>) o : new ArrayList<>();
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    /** A data file's text with "{base}" replaced by this server's base URL. */
    private String dataText(String name) throws IOException {
        return new String(Files.readAllBytes(dataDir.resolve(name)), StandardCharsets.UTF_8).replace("{base}", base);
    }

    /** A data file parsed, cached until the file changes. */
    private Object data(String name) {
        synchronized (dataCache) {
            try {
                Path f = dataDir.resolve(name);
                long mtime = Files.getLastModifiedTime(f).toMillis();
                Cached c = dataCache.get(name);
                if (c == null || c.mtime != mtime) {
                    c = new Cached(mtime, Json.parse(dataText(name)));
                    dataCache.put(name, c);
                }
                return c.value;
            } catch (IOException e) {
                throw new IllegalStateException("cannot read data file " + name, e);
            }
        }
    }
}
