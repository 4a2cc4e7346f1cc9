/*
 * Stands in for the game's server: the "facedance" HTTP API that HttpManager calls, the host of
 * the files that API names (songs, face-track bundles, face zips, example videos and covers, the
 * update APK) and the Aliyun OSS bucket the app uploads into (the object-store calls of the OSS
 * SDK's resumable upload: initiate, list parts, upload part, complete, abort; objects are kept in
 * a folder and served back).
 *
 * One server on 127.0.0.1 with an ephemeral port, its data in stubs/server-data (examples.json,
 * songs.json, faces.json, update.json and files/; "{base}" in them becomes the base URL). Paths:
 * api/facedance/... the API, files/... the data files, bucket/key the object store.
 *
 * Tests and the start command start it and point the app's settings at it:
 * <pre>
 *     GameServer.start();
 *     GameServer.settings().forEach(System::setProperty);
 * </pre>
 * fail(path, code) makes a path answer with an error code (the API: that header code; files and
 * the object store: that HTTP status) until clearFaults() or stop().
 */
package com.yx.stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class GameServer {

    private static final String BUCKET = "shakeface";
    private static final Pattern PART = Pattern.compile(
            "<PartNumber>(\\d+)</PartNumber>\\s*<ETag>([^<]*)</ETag>");

    private static ServerSocket server;
    private static ExecutorService pool;
    private static String base;
    private static Path data;
    private static Path store;
    private static JsonArray examples;
    private static JsonArray songs;
    private static JsonArray faces;
    private static JsonObject update;
    private static final Map<String, Integer> faults = new ConcurrentHashMap<>();
    private static final Map<String, Long> keys = new ConcurrentHashMap<>();
    private static final Map<Long, Map<String, String>> videos = new ConcurrentHashMap<>();
    private static final Map<Long, String> statuses = new ConcurrentHashMap<>();
    private static final AtomicLong nextDid = new AtomicLong(2001);

    private GameServer() {
    }

    /** Starts the server (once) and gives its base URL, ending with "/". */
    public static synchronized String start() throws IOException {
        if (server != null) {
            return base;
        }
        data = Paths.get("stubs/server-data").toAbsolutePath();
        store = Files.createTempDirectory("shakeface-oss");
        server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        base = "http://127.0.0.1:" + server.getLocalPort() + "/";
        examples = read("examples.json").getAsJsonArray();
        songs = read("songs.json").getAsJsonArray();
        faces = read("faces.json").getAsJsonArray();
        update = read("update.json").getAsJsonObject();
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "game-server");
            t.setDaemon(true);
            return t;
        });
        ServerSocket listening = server;
        pool.execute(() -> {
            while (!listening.isClosed()) {
                try {
                    Socket socket = listening.accept();
                    pool.execute(() -> serve(socket));
                } catch (IOException closed) {
                    // stop() closed the socket
                }
            }
        });
        return base;
    }

    public static synchronized void stop() {
        if (server != null) {
            try {
                server.close();
            } catch (IOException ignored) {
                // already closed
            }
            pool.shutdownNow();
            server = null;
            faults.clear();
        }
    }

    /** The app's settings (Java system properties) that point it at this server. */
    public static Map<String, String> settings() {
        Map<String, String> s = new LinkedHashMap<>();
        s.put("shakeface.api.base", base + "api/");
        s.put("shakeface.image.base", base);
        s.put("shakeface.oss.endpoint", base.substring(0, base.length() - 1));
        return s;
    }

    /** Makes requests whose path (after the base, e.g. "api/facedance/token", "files/",
     * "shakeface/") starts with prefix fail with code. */
    public static void fail(String prefix, int code) {
        faults.put(prefix, code);
    }

    public static void clearFaults() {
        faults.clear();
    }

    /** The status last set for a did (by create or setStatus), or null. */
    public static String status(long did) {
        return statuses.get(did);
    }

    private static JsonElement read(String name) throws IOException {
        String text = new String(Files.readAllBytes(data.resolve(name)), StandardCharsets.UTF_8);
        return JsonParser.parseString(text.replace("{base}", base));
    }

    private static void handle(Exchange ex) throws IOException {
        try {
            String path = ex.path.replaceAll("/+", "/").substring(1);
            for (Map.Entry<String, Integer> f : faults.entrySet()) {
                if (path.startsWith(f.getKey())) {
                    if (path.startsWith("api/")) {
                        reply(ex, f.getValue(), null);
                    } else {
                        ossError(ex, f.getValue(), "InjectedFault");
                    }
                    return;
                }
            }
            Map<String, String> q = params(ex.query);
            if (path.startsWith("api/")) {
                if ("POST".equals(ex.method)) {
                    q.putAll(params(new String(ex.body, StandardCharsets.UTF_8)));
                }
                api(ex, path.substring(4), q);
            } else if (path.startsWith("files/")) {
                file(ex, data.resolve("files"), path.substring(6));
            } else {
                oss(ex, path, q);
            }
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    // ---- the facedance API: replies {"h":{"code":..},"b":..}

    private static void api(Exchange ex, String call, Map<String, String> q) throws IOException {
        Object body = null;
        int code = 200;
        if (call.equals("facedance/checkUpdate")) {
            body = update;
        } else if (call.equals("facedance/token") && "8".equals(q.get("type"))) {
            body = token();
        } else if (call.equals("facedance/getMaterielList") && "15".equals(q.get("type"))) {
            body = list("data", songs);
        } else if (call.equals("facedance/getMaterielList") && "16".equals(q.get("type"))) {
            body = list("data", faces);
        } else if (call.startsWith("facedance/leaderboard/")) {
            body = board(call.substring(22), q);
            code = body == null ? 400 : 200;
        } else if (call.equals("facedance/create")) {
            body = create(q);
            code = body == null ? 404 : 200;
        } else if (call.equals("facedance/setStatus")) {
            long did = Long.parseLong(q.getOrDefault("did", "0"));
            code = videos.containsKey(did) || example(did) ? 200 : 404;
            if (code == 200) {
                statuses.put(did, q.get("status"));
            }
        } else {
            code = 400;
        }
        reply(ex, code, body);
    }

    private static void reply(Exchange ex, int code, Object body) throws IOException {
        JsonObject reply = new JsonObject();
        JsonObject h = new JsonObject();
        h.addProperty("code", code);
        reply.add("h", h);
        if (body != null && code == 200) {
            reply.add("b", new Gson().toJsonTree(body));
        }
        send(ex, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static JsonObject list(String name, JsonArray items) {
        JsonObject b = new JsonObject();
        b.add(name, items);
        return b;
    }

    /** Temporary credentials for the bucket; the object store accepts only keys it issued. */
    private static Map<String, Object> token() {
        String id = "STS." + UUID.randomUUID().toString().replace("-", "");
        long expires = System.currentTimeMillis() + 3600_000L;
        keys.put(id, expires);
        Map<String, Object> b = new LinkedHashMap<>();
        b.put("expiration", java.time.Instant.ofEpochMilli(expires).toString());
        b.put("accessKeyId", id);
        b.put("accessKeySecret", UUID.randomUUID().toString());
        b.put("securityToken", UUID.randomUUID().toString());
        b.put("bucketName", BUCKET);
        b.put("faceDanceVideoPath", "facedance/video");
        b.put("faceDancePicPath", "facedance/pic");
        return b;
    }

    private static boolean example(long did) {
        for (JsonElement e : examples) {
            if (e.getAsJsonObject().get("did").getAsLong() == did) {
                return true;
            }
        }
        return false;
    }

    /** universal: all by score; music: one song's (musicId); selected: the featured ones. */
    private static JsonObject board(String which, Map<String, String> q) {
        String musicId = q.get("musicId");
        if (which.equals("music") && musicId == null || !which.matches("universal|music|selected")) {
            return null;
        }
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : examples) {
            JsonObject x = e.getAsJsonObject();
            if (which.equals("selected") && !x.get("selected").getAsBoolean()
                    || which.equals("music") && !x.get("musicId").getAsString().equals(musicId)) {
                continue;
            }
            rows.add(x);
        }
        rows.sort((a, b) -> b.get("score").getAsInt() - a.get("score").getAsInt());
        int size = Integer.parseInt(q.getOrDefault("pageSize", "20"));
        int from = Math.max(0, (Integer.parseInt(q.getOrDefault("pageNo", "1")) - 1) * size);
        JsonArray page = new JsonArray();
        for (JsonObject x : rows.subList(Math.min(from, rows.size()), Math.min(from + size, rows.size()))) {
            JsonObject song = song(x.get("musicId").getAsInt());
            JsonObject p = new JsonObject();
            p.add("did", x.get("did"));
            p.add("musicId", x.get("musicId"));
            p.addProperty("url", base + "files/examples/" + x.get("video").getAsInt() + ".mp4");
            p.addProperty("cover", "files/examples/" + x.get("video").getAsInt() + ".png");
            p.add("title", song.get("title"));
            p.add("singer", song.getAsJsonObject("info").get("singer"));
            p.add("score", x.get("score"));
            page.add(p);
        }
        return list("pageData", page);
    }

    private static JsonObject song(int id) {
        for (JsonElement e : songs) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) {
                return e.getAsJsonObject();
            }
        }
        throw new IllegalStateException("no song " + id);
    }

    /** Keeps a video whose file is in the bucket: a new did, the object URLs. */
    private static Map<String, Object> create(Map<String, String> q) {
        String url = q.get("url");
        if (url == null || !Files.isRegularFile(store.resolve(BUCKET).resolve(url).normalize())) {
            return null;
        }
        long did = nextDid.getAndIncrement();
        videos.put(did, new HashMap<>(q));
        statuses.put(did, "0");
        Map<String, Object> b = new LinkedHashMap<>();
        b.put("did", did);
        b.put("url", base + BUCKET + "/" + url);
        b.put("cover", base + BUCKET + "/" + q.get("cover"));
        b.put("backCover", q.containsKey("backCover") ? base + BUCKET + "/" + q.get("backCover") : "");
        return b;
    }

    // ---- files

    private static void file(Exchange ex, Path root, String name) throws IOException {
        Path f = root.resolve(name).normalize();
        if (!f.startsWith(root) || !Files.isRegularFile(f)) {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(ex, 200, "application/octet-stream", Files.readAllBytes(f));
    }

    // ---- the object store (path style: bucket/key)

    private static void oss(Exchange ex, String path, Map<String, String> q) throws IOException {
        int slash = path.indexOf('/');
        String method = ex.method;
        if (slash < 0 || !path.substring(0, slash).equals(BUCKET)) {
            ossError(ex, 404, "NoSuchBucket");
            return;
        }
        String key = path.substring(slash + 1);
        if (method.equals("GET") && !q.containsKey("uploadId")) {
            file(ex, store.resolve(BUCKET), key); // objects are public-read
            return;
        }
        String auth = ex.headers.get("authorization");
        String id = auth == null ? "" : auth.replaceFirst("^OSS ([^:]*):.*$", "$1");
        Long expires = keys.get(id);
        // Only the access key id in the Authorization header and its expiry are checked, unlike
        // OSS, which also verifies the request signature and the security token.
        if (expires == null || expires < System.currentTimeMillis()) {
            ossError(ex, 403, "InvalidAccessKeyId");
            return;
        }
        String uploadId = q.get("uploadId");
        Path parts = uploadId == null ? null : store.resolve(".uploads").resolve(uploadId);
        if (uploadId != null && (!uploadId.matches("[0-9a-f]{32}") || !Files.isDirectory(parts))) {
            ossError(ex, 404, "NoSuchUpload");
        } else if (method.equals("POST") && q.containsKey("uploads")) {
            String newId = UUID.randomUUID().toString().replace("-", "");
            Files.createDirectories(store.resolve(".uploads").resolve(newId));
            xml(ex, 200, "<InitiateMultipartUploadResult><Bucket>" + BUCKET + "</Bucket><Key>" + key
                    + "</Key><UploadId>" + newId + "</UploadId></InitiateMultipartUploadResult>");
        } else if (method.equals("PUT") && uploadId != null && q.containsKey("partNumber")) {
            byte[] bytes = ex.body;
            // Any part number is taken, unlike OSS, which accepts only 1 to 10000.
            Files.write(parts.resolve(Integer.parseInt(q.get("partNumber")) + ""), bytes);
            ex.replyHeaders.put("ETag", "\"" + md5(bytes) + "\"");
            send(ex, 200, "application/xml", new byte[0]);
        } else if (method.equals("GET")) {
            StringBuilder list = new StringBuilder("<ListPartsResult><Bucket>" + BUCKET + "</Bucket><Key>" + key
                    + "</Key><UploadId>" + uploadId + "</UploadId><PartNumberMarker>0</PartNumberMarker>"
                    + "<MaxParts>1000</MaxParts><IsTruncated>false</IsTruncated>");
            try (java.util.stream.Stream<Path> s = Files.list(parts)) {
                // Parts sort by file name as text, so part 10 comes before part 2, unlike OSS,
                // which lists them by number.
                for (Path p : (Iterable<Path>) s.sorted()::iterator) {
                    byte[] bytes = Files.readAllBytes(p);
                    list.append("<Part><PartNumber>").append(p.getFileName()).append("</PartNumber><ETag>\"")
                            .append(md5(bytes)).append("\"</ETag><Size>").append(bytes.length).append("</Size></Part>");
                }
            }
            xml(ex, 200, list.append("</ListPartsResult>").toString());
        } else if (method.equals("POST") && uploadId != null) {
            ByteArrayOutputStream whole = new ByteArrayOutputStream();
            Matcher m = PART.matcher(new String(ex.body, StandardCharsets.UTF_8));
            // Parts are joined in the order the request lists them; unlike OSS, neither ascending
            // order nor a minimum part size is checked.
            while (m.find()) {
                Path p = parts.resolve(m.group(1));
                byte[] bytes = Files.exists(p) ? Files.readAllBytes(p) : null;
                if (bytes == null || !m.group(2).replaceAll("&quot;|\"", "").equals(md5(bytes))) {
                    ossError(ex, 400, "InvalidPart");
                    return;
                }
                whole.write(bytes);
            }
            Path target = store.resolve(BUCKET).resolve(key).normalize();
            Files.createDirectories(target.getParent());
            Files.write(target, whole.toByteArray());
            // The parts folder stays, so the upload id still works after completion, unlike OSS,
            // which ends the upload; the ETag here is the MD5 of the whole object, where OSS gives
            // a multipart object an ETag that is not its content MD5.
            xml(ex, 200, "<CompleteMultipartUploadResult><Location>" + base + BUCKET + "/" + key
                    + "</Location><Bucket>" + BUCKET + "</Bucket><Key>" + key + "</Key><ETag>\""
                    + md5(whole.toByteArray()) + "\"</ETag></CompleteMultipartUploadResult>");
        } else if (method.equals("DELETE") && uploadId != null) {
            // Abort answers 204 but keeps the parts, unlike OSS, which deletes them and then
            // answers NoSuchUpload for that id.
            send(ex, 204, "application/xml", null);
        } else {
            ossError(ex, 400, "InvalidRequest");
        }
    }

    private static void ossError(Exchange ex, int status, String code) throws IOException {
        xml(ex, status, "<Error><Code>" + code + "</Code><Message>" + code + "</Message><RequestId>"
                + UUID.randomUUID() + "</RequestId><HostId>127.0.0.1</HostId></Error>");
    }

    private static void xml(Exchange ex, int status, String xml) throws IOException {
        send(ex, status, "application/xml", xml.getBytes(StandardCharsets.UTF_8));
    }

    // ---- plumbing

    /** One request read off a connection, and the headers of its reply. */
    private static final class Exchange {
        String method;
        String path;
        String query;
        final Map<String, String> headers = new HashMap<>(); // names in lower case
        byte[] body;
        final Map<String, String> replyHeaders = new LinkedHashMap<>(); // names as written
        OutputStream out;
    }

    /** Plain HTTP/1.1, one request a connection (the OSS SDK reads header names such as
     * "ETag" case-sensitively, so the server writes them itself). */
    private static void serve(Socket socket) {
        try (Socket s = socket) {
            InputStream in = new BufferedInputStream(s.getInputStream());
            String[] line = readLine(in).split(" ");
            Exchange ex = new Exchange();
            ex.method = line[0];
            int qm = line[1].indexOf('?');
            ex.path = URLDecoder.decode((qm < 0 ? line[1] : line[1].substring(0, qm)).replace("+", "%2B"), "UTF-8");
            ex.query = qm < 0 ? null : line[1].substring(qm + 1);
            for (String h = readLine(in); !h.isEmpty(); h = readLine(in)) {
                int colon = h.indexOf(':');
                ex.headers.put(h.substring(0, colon).trim().toLowerCase(), h.substring(colon + 1).trim());
            }
            ex.body = in.readNBytes(Integer.parseInt(ex.headers.getOrDefault("content-length", "0")));
            ex.out = s.getOutputStream();
            handle(ex);
        } catch (IOException e) {
            // the client went away
        }
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        for (int c = in.read(); c != '\n'; c = in.read()) {
            if (c < 0) {
                throw new IOException("connection closed");
            }
            if (c != '\r') {
                line.append((char) c);
            }
        }
        return line.toString();
    }

    private static void send(Exchange ex, int status, String type, byte[] bytes) throws IOException {
        byte[] body = bytes == null ? new byte[0] : bytes;
        ex.replyHeaders.put("Content-Type", type);
        ex.replyHeaders.put("Content-Length", String.valueOf(body.length));
        ex.replyHeaders.put("x-oss-request-id", UUID.randomUUID().toString());
        ex.replyHeaders.put("Connection", "close");
        StringBuilder head = new StringBuilder("HTTP/1.1 " + status + (status < 300 ? " OK" : " Error") + "\r\n");
        for (Map.Entry<String, String> h : ex.replyHeaders.entrySet()) {
            head.append(h.getKey()).append(": ").append(h.getValue()).append("\r\n");
        }
        ex.out.write(head.append("\r\n").toString().getBytes(StandardCharsets.ISO_8859_1));
        ex.out.write(body);
        ex.out.flush();
    }

    private static Map<String, String> params(String raw) throws IOException {
        Map<String, String> map = new HashMap<>();
        if (raw != null && !raw.isEmpty()) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String k = eq < 0 ? pair : pair.substring(0, eq);
                map.put(URLDecoder.decode(k, "UTF-8"), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return map;
    }

    private static String md5(byte[] bytes) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
                hex.append(String.format("%02X", b));
            }
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
