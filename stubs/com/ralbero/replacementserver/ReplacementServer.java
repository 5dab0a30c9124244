/*
 * Stand-in for the app's backend server, which cannot be had: a small working replacement that
 * answers every endpoint the live app (com.zenmeria, com.ralbero) calls, from data kept in memory.
 * It listens on 127.0.0.1 only. DOMAIN is http://127.0.0.1:<port>/api/, DOMAIN_API is
 * http://127.0.0.1:<port>/dbapi/ (every endpoint answers under both prefixes), uploaded files are
 * served back under /files/, and plain document pages (about, privacy, terms, FAQ, contact...)
 * under /doc/. SMS and e-mail are not sent: Outbox keeps and prints them; an activation e-mail's
 * link (/activate) activates its account. /weibo/2/ stands in for Weibo's open API:
 * friendships/friends/bilateral.json answers a uid's friends from data/weibo_friends.json.
 * Start alone, from the project root after a build (android-all gives android.util.Base64 to the
 * app's EncryptionUtil, which reads the field "p"; data files are read from stubs/.../data/):
 *   java -cp target/classes:$HOME/.m2/repository/com/google/code/gson/gson/2.10.1/gson-2.10.1.jar:\
 *     $HOME/.m2/repository/org/robolectric/android-all/15-robolectric-14663667-2/android-all-15-robolectric-14663667-2.jar \
 *     com.ralbero.replacementserver.ReplacementServer [port]
 * Start in a test: ReplacementServer.start(18080) ... ReplacementServer.stop(); lastCode() gives the
 * last activation code or new password sent, useData()/stored() let a test set a data file or read
 * what the server keeps for a user.
 */
package com.ralbero.replacementserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.zenmeria.walking.common.util.EncryptionUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public final class ReplacementServer {

    public static final int DEFAULT_PORT = 18080;

    private static HttpServer server;
    private static ExecutorService executor;
    private static int port;
    static Store store;

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    /**
     * The keys the app's calling code passes to EncryptionUtil.encrypt for the field "p", per path.
     * The form variant of bindSnsInLogin.do (BaseAPI) and the multipart one use different keys.
     */
    private static final Map<String, String[]> P_KEYS = new LinkedHashMap<String, String[]>();

    static {
        P_KEYS.put("v2/login.do", new String[] { "YOUR_LOGIN_KEY" });
        P_KEYS.put("login.do", new String[] { "YOUR_ENCRYPTION_KEY" });
        P_KEYS.put("register.do", new String[] { "YOUR_ENCRYPTION_KEY" });
        P_KEYS.put("updateGuestUserProfile.do", new String[] { "YOUR_ENCRYPTION_KEY" });
        P_KEYS.put("guestregister.do", new String[] { "<ENCRYPTION_KEY>" });
        P_KEYS.put("bindSnsInLogin.do", new String[] { "<ENCRYPTION_KEY>", "YOUR_ENCRYPT_KEY" });
        P_KEYS.put("logout.do", new String[] { "ENCRYPTION_KEY_PLACEHOLDER" });
    }

    /**
     * Endpoints whose "result" is an object, list or text: their error replies carry no "result",
     * so the caller's Gson model still parses and the caller reads errorCode. Every other error
     * reply carries "result":0 (callers test result == 1 on an Integer).
     */
    private static final Set<String> OBJECT_RESULT = new HashSet<String>(Arrays.asList("register.do",
            "guestregister.do", "checkLogin.do", "getDetails.do", "getOtherUserProfile.do", "getFriendList.do",
            "getFriendsByNickName.do", "getContactFriendList.do", "getSnsFriendList.do", "getGroupList.do",
            "getGroupDetail.do", "getGroupMemberDetail.do", "getGroupFeedDetail.do", "addGroupComment.do",
            "searchGroupMember.do", "getGroupInfo.do", "getRequesterApprovalList.do", "getUserGroupInfo.do",
            "getMissions.do", "countdownMission.do", "getChallengers.do", "getCompletedMissions.do",
            "getGroupReward.do", "getAlarm.do", "getRouteTracking.do", "getRouteFriends.do",
            "getLatestSleepDailyDataTime.do", "saveSleepDailyData.do", "downloadDB.do", "v2/banner.do",
            "getAppProperty.do", "getFirmwareInfo.do", "addUserNian.do", "getUserNianList.do",
            "getNianFriendList.do", "inviteFriendNian.do", "getAllReceivedFriendList.do", "checkShareStatus.do"));

    private ReplacementServer() {
    }

    public static void main(String[] args) throws IOException, InterruptedException {
        int p = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        start(p);
        System.out.println("[replacement server] listening on " + baseUrl() + "  DOMAIN=" + baseUrl() + "api/  DOMAIN_API="
                + baseUrl() + "dbapi/  docs=" + baseUrl() + "doc/  (Ctrl-C stops it)");
        Thread.currentThread().join();
    }

    /** Starts the server on 127.0.0.1:port with empty data; a second call while running does nothing. */
    public static synchronized void start(int p) throws IOException {
        if (server != null) {
            return;
        }
        port = p;
        store = new Store();
        Outbox.clear();
        HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", p), 0);
        s.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        executor = Executors.newFixedThreadPool(4, new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "replacement-server");
                t.setDaemon(true);
                return t;
            }
        });
        s.setExecutor(executor);
        s.start();
        server = s;
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
            executor.shutdownNow();
            executor = null;
        }
    }

    /** Data files a test put in place of the shipped ones (see useData). */
    private static final Map<String, String> DATA_OVERRIDES = new LinkedHashMap<String, String>();

    /**
     * While json is non-null, data file NAME (e.g. "app_property.json") answers this text instead
     * of the shipped data/NAME; null restores the shipped file.
     */
    public static synchronized void useData(String name, String json) {
        if (json == null) {
            DATA_OVERRIDES.remove(name);
        } else {
            DATA_OVERRIDES.put(name, json);
        }
    }

    /**
     * Read-only JSON of what the server keeps for a user: its stored fields, plus "questions" (its
     * support questions) and "reports" (its uploadFile.do uploads); null for an unknown user.
     */
    public static String stored(String userId) {
        Store s = store;
        if (s == null) {
            return null;
        }
        synchronized (s) {
            Store.User u = s.users.get(userId);
            if (u == null) {
                return null;
            }
            JsonObject o = GSON.toJsonTree(u).getAsJsonObject();
            com.google.gson.JsonArray questions = new com.google.gson.JsonArray();
            for (Map<String, Object> q : s.questions) {
                if (userId.equals(q.get("userId"))) {
                    questions.add(GSON.toJsonTree(q));
                }
            }
            com.google.gson.JsonArray reports = new com.google.gson.JsonArray();
            for (Map<String, Object> r : s.reports) {
                if (userId.equals(r.get("userId"))) {
                    reports.add(GSON.toJsonTree(r));
                }
            }
            o.add("questions", questions);
            o.add("reports", reports);
            return GSON.toJson(o);
        }
    }

    /** Days added to the server's clock (today, mission dates, now), for tests over several days; 0 is real time. */
    static volatile int dayOffset;

    public static void setDayOffset(int days) {
        dayOffset = days;
    }

    /** Outbox's last message (SMS or e-mail), or null. */
    public static Outbox.Message lastMessage() {
        return Outbox.last();
    }

    /** Code of the last message that carried one (activation code or new password), or null. */
    public static String lastCode() {
        return Outbox.lastCode();
    }

    static String baseUrl() {
        return "http://127.0.0.1:" + port + "/";
    }

    // ------------------------------------------------------------------ transport

    /** One request: its fields (query, form, multipart text parts, JSON top level merged), files, JSON body. */
    static final class Req {
        final String path;
        final Map<String, String> fields = new LinkedHashMap<String, String>();
        final Map<String, Upload> files = new LinkedHashMap<String, Upload>();
        JsonElement json;

        Req(String path) {
            this.path = path;
        }

        String get(String key) {
            String v = fields.get(key);
            return v == null ? "" : v.trim();
        }

        boolean has(String key) {
            return fields.containsKey(key);
        }

        int getInt(String key, int def) {
            try {
                return Integer.parseInt(get(key));
            } catch (NumberFormatException e) {
                return def;
            }
        }

        void put(String key, String value) {
            // Duplicates (caller's own userId/lang next to the ones the client adds) keep the
            // last non-empty value.
            if (value == null || (value.length() == 0 && fields.containsKey(key))) {
                return;
            }
            fields.put(key, value);
        }
    }

    static final class Upload {
        final String fileName;
        final byte[] data;

        Upload(String fileName, byte[] data) {
            this.fileName = fileName == null ? "" : fileName;
            this.data = data;
        }
    }

    /** A logical error: answered with HTTP 200 and the JSON envelope. */
    static final class ApiError extends Exception {
        private static final long serialVersionUID = 1L;
        final int code;

        ApiError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private static void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        try {
            if (path.startsWith("/files/")) {
                byte[] data = store.file(path.substring("/files/".length()));
                if (data == null) {
                    send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(ex, 200, contentType(path), data);
                }
                return;
            }
            if (path.startsWith("/doc/")) {
                String page = Docs.page(path.substring("/doc/".length()));
                send(ex, page == null ? 404 : 200, "text/html; charset=utf-8",
                        (page == null ? "not found" : page).getBytes(StandardCharsets.UTF_8));
                return;
            }
            if (path.equals("/activate")) {
                Req req = read(ex, "activate");
                boolean done;
                synchronized (store) {
                    done = AccountApi.activateByLink(store, req);
                }
                send(ex, done ? 200 : 404, "text/html; charset=utf-8", Docs.html(done ? "Account activated"
                        : "Link not valid", done ? "Your account is activated. Go back to the app to go on."
                        : "This activation link is not valid or was used already.").getBytes(StandardCharsets.UTF_8));
                return;
            }
            if (path.equals("/weibo/2/friendships/friends/bilateral.json")) {
                Req req = read(ex, "friendships/friends/bilateral.json");
                String users = CommunityApi.weiboFriends(req);
                System.out.println("[replacement server] weibo " + req.path + " " + req.fields.keySet() + " -> "
                        + (users == null ? "invalid_access_token" : "ok"));
                send(ex, users == null ? 400 : 200, "application/json; charset=utf-8", (users == null
                        ? "{\"error\":\"invalid_access_token\",\"error_code\":21332}" : users).getBytes(StandardCharsets.UTF_8));
                return;
            }
            String endpoint;
            if (path.startsWith("/api/")) {
                endpoint = path.substring("/api/".length());
            } else if (path.startsWith("/dbapi/")) {
                endpoint = path.substring("/dbapi/".length());
            } else {
                send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            Req req = read(ex, endpoint);
            Object reply;
            synchronized (store) {
                reply = dispatch(req);
            }
            System.out.println("[replacement server] " + endpoint + " " + req.fields.keySet() + " -> " + errorCodeOf(reply));
            send(ex, 200, "application/json; charset=utf-8", GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException | LinkageError e) {
            e.printStackTrace();
            send(ex, 200, "application/json; charset=utf-8",
                    GSON.toJson(err(-1, "Server error: " + e)).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static Object errorCodeOf(Object reply) {
        return reply instanceof Map ? ((Map<?, ?>) reply).get("errorCode") : "?";
    }

    static Object dispatch(Req req) {
        Object reply = answer(req);
        if (reply instanceof Map && !Integer.valueOf(0).equals(((Map<?, ?>) reply).get("errorCode"))
                && !OBJECT_RESULT.contains(req.path)) {
            @SuppressWarnings("unchecked")
            Map<String, Object> m = (Map<String, Object>) reply;
            if (!m.containsKey("result")) {
                m.put("result", 0);
            }
        }
        return reply;
    }

    private static Object answer(Req req) {
        try {
            decryptP(req);
            Object r = AccountApi.handle(req);
            if (r == null) {
                r = CommunityApi.handle(req);
            }
            if (r == null) {
                r = RecordApi.handle(req);
            }
            if (r == null) {
                r = NianApi.handle(req);
            }
            if (r == null) {
                return err(-404, "Unknown endpoint " + req.path);
            }
            return r;
        } catch (ApiError e) {
            return err(e.code, e.getMessage());
        }
    }

    /** Reads the encrypted field "p" of the account calls with the keys the app's code passes. */
    private static void decryptP(Req req) throws ApiError {
        String[] keys = P_KEYS.get(req.path);
        String cipher = req.fields.get("p");
        if (keys == null || cipher == null || cipher.length() == 0) {
            return;
        }
        String plain = null;
        for (String key : keys) {
            try {
                plain = EncryptionUtil.decrypt(cipher.replace(' ', '+'), key);
            } catch (Exception e) {
                plain = null;
            }
            if (plain != null && plain.indexOf('=') > 0) {
                break;
            }
            plain = null;
        }
        if (plain == null) {
            throw new ApiError(-1, "The request could not be read");
        }
        // The client joins the values without URL encoding: split on '&' and the first '='.
        for (String pair : plain.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                req.fields.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
    }

    private static Req read(HttpExchange ex, String endpoint) throws IOException {
        Req req = new Req(endpoint);
        String query = ex.getRequestURI().getRawQuery();
        if (query != null) {
            parseForm(req, query);
        }
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        type = type == null ? "" : type;
        String lower = type.toLowerCase();
        if (lower.startsWith("multipart/form-data")) {
            parseMultipart(req, body, boundaryOf(type));
        } else if (lower.startsWith("application/json") || (body.length > 0 && body[0] == '{')) {
            try {
                req.json = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
                if (req.json.isJsonObject()) {
                    for (Map.Entry<String, JsonElement> e : req.json.getAsJsonObject().entrySet()) {
                        if (e.getValue().isJsonPrimitive()) {
                            req.put(e.getKey(), e.getValue().getAsString());
                        }
                    }
                }
            } catch (RuntimeException e) {
                req.json = null;
            }
        } else if (body.length > 0) {
            parseForm(req, new String(body, StandardCharsets.UTF_8));
        }
        return req;
    }

    private static void parseForm(Req req, String text) {
        for (String pair : text.split("&")) {
            if (pair.length() == 0) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                req.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
            } catch (IllegalArgumentException e) {
                req.put(k, v);
            } catch (java.io.UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private static String boundaryOf(String type) {
        for (String part : type.split(";")) {
            part = part.trim();
            if (part.toLowerCase().startsWith("boundary=")) {
                String b = part.substring("boundary=".length());
                if (b.startsWith("\"") && b.endsWith("\"") && b.length() > 1) {
                    b = b.substring(1, b.length() - 1);
                }
                return b;
            }
        }
        return "";
    }

    /** multipart/form-data: text parts become fields, parts with a filename become files. */
    private static void parseMultipart(Req req, byte[] body, String boundary) {
        if (boundary.length() == 0) {
            return;
        }
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            // skip CRLF after the delimiter
            if (start + 1 < body.length && body[start] == '\r' && body[start + 1] == '\n') {
                start += 2;
            }
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headerEnd < 0) {
                break;
            }
            int next = indexOf(body, delim, headerEnd + 4);
            if (next < 0) {
                break;
            }
            int dataEnd = next;
            if (dataEnd >= 2 && body[dataEnd - 2] == '\r' && body[dataEnd - 1] == '\n') {
                dataEnd -= 2;
            }
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            byte[] data = new byte[Math.max(0, dataEnd - (headerEnd + 4))];
            System.arraycopy(body, headerEnd + 4, data, 0, data.length);
            String name = null;
            String fileName = null;
            for (String line : headers.split("\r\n")) {
                if (line.toLowerCase().startsWith("content-disposition")) {
                    name = attr(line, "name");
                    fileName = attr(line, "filename");
                }
            }
            if (name != null) {
                if (fileName != null) {
                    req.files.put(name, new Upload(fileName, data));
                } else {
                    req.put(name, new String(data, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    private static String attr(String header, String key) {
        for (String part : header.split(";")) {
            part = part.trim();
            if (part.startsWith(key + "=")) {
                String v = part.substring(key.length() + 1);
                if (v.startsWith("\"") && v.endsWith("\"") && v.length() > 1) {
                    v = v.substring(1, v.length() - 1);
                }
                return v;
            }
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        OutputStream out = ex.getResponseBody();
        out.write(data);
        out.close();
    }

    private static String contentType(String path) {
        String p = path.toLowerCase();
        if (p.endsWith(".png")) {
            return "image/png";
        }
        if (p.endsWith(".jpg") || p.endsWith(".jpeg")) {
            return "image/jpeg";
        }
        if (p.endsWith(".json")) {
            return "application/json; charset=utf-8";
        }
        if (p.endsWith(".zip")) {
            return "application/zip";
        }
        return "application/octet-stream";
    }

    // ------------------------------------------------------------------ replies

    static Map<String, Object> ok() {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("errorCode", 0);
        m.put("errorMessage", "");
        return m;
    }

    static Map<String, Object> ok(Object result) {
        Map<String, Object> m = ok();
        m.put("result", result);
        return m;
    }

    static Map<String, Object> err(int code, String message) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("errorCode", code);
        m.put("errorMessage", message == null ? "" : message);
        return m;
    }

    /** A JSON object built from key/value pairs; null values become "". */
    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1] == null ? "" : kv[i + 1]);
        }
        return m;
    }

    static Gson gson() {
        return GSON;
    }

    static JsonObject parseObject(String text) {
        try {
            JsonElement e = JsonParser.parseString(text);
            return e.isJsonObject() ? e.getAsJsonObject() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    static String md5(byte[] data) {
        try {
            MessageDigest d = MessageDigest.getInstance("MD5");
            byte[] h = d.digest(data);
            StringBuilder sb = new StringBuilder();
            for (byte b : h) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A data file shipped beside this class (stubs/com/ralbero/replacementserver/data/NAME). */
    static byte[] dataFile(String name) {
        synchronized (ReplacementServer.class) {
            if (DATA_OVERRIDES.containsKey(name)) {
                return DATA_OVERRIDES.get(name).getBytes(StandardCharsets.UTF_8);
            }
        }
        try {
            InputStream in = ReplacementServer.class.getResourceAsStream("data/" + name);
            if (in == null) {
                File f = new File("stubs/com/ralbero/replacementserver/data/" + name);
                if (!f.exists()) {
                    return null;
                }
                in = new FileInputStream(f);
            }
            try {
                return readAll(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            return null;
        }
    }

    static JsonObject dataJson(String name) {
        byte[] b = dataFile(name);
        return b == null ? null : parseObject(new String(b, StandardCharsets.UTF_8));
    }
}
