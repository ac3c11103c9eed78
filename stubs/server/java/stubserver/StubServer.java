/*
 * Runs an HTTP and WebSocket server on the loopback address with okhttp's MockWebServer, keeping
 * all data in a Store that is built from a seed JSON file once the port is known. Each request
 * goes through the dispatcher to serve, which splits off and decodes the path and query and then
 * branches on the method. GET returns either a stored file or a generated H5 page. PUT stores the
 * body under its path and replies with an uppercase-hex MD5 ETag. POST bodies are read as
 * multipart or as a JSON object; an "ep" value is RSA-decrypted into parameters for Store.handle,
 * and only such requests get an encrypted reply. A single shared instance comes from get(), and
 * the app.baseUrl and app.uploadUrl properties are set only once it is constructed; stop() clears
 * that instance so the next get() starts a fresh server.
 */
package stubserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static stubserver.Store.Rec;
import static stubserver.Store.rec;

/**
 * Stand-in for the app's backend server (notes/api.md): HTTP and WebSocket on 127.0.0.1, state in
 * memory ({@link Store}, {@link Live}), operator data from stubs/server/seed.json.
 * <pre>
 * POST /api/..., /pay/...         the app's calls: body {"ep": RSA (see Rsa)}, or multipart with a part "ep" (a JSON
 *                                 string) and files in "image" / "images". Reply: Base64 of the RSA-encrypted envelope
 *                                 {code, msg, data}. A plain JSON object without "ep" (tests, curl) gets a plain reply.
 * POST /upload/video              multipart, one part "file" (video or cover; used by the ugckit publish stand-in).
 *                                 Reply: plain (not encrypted) JSON {"url": "http://127.0.0.1:PORT/files/video/ID.ext"}.
 * PUT  /&lt;bucket&gt;/&lt;objectKey&gt;      OSS path-style object upload (UploadUtil with endpoint app.uploadUrl). 200 + ETag;
 *                                 the object is then served at app.uploadUrl + "/&lt;bucket&gt;/&lt;objectKey&gt;".
 * GET  /files/..., /&lt;bucket&gt;/...    uploaded files; /files/seed/* answers placeholder media for the seed data.
 * GET  /h5/&lt;page&gt;                  minimal H5 pages (the URLs of api/vlsdHomePage/shopH5Url and the share links).
 * GET  /appIm?_t=&lt;token&gt;           the live-room WebSocket (section 3).
 * </pre>
 * System properties: sets app.baseUrl ("http://127.0.0.1:PORT/") and app.uploadUrl ("http://127.0.0.1:PORT");
 * reads stub.seed (seed file, default stubs/server/seed.json in the working directory).
 */
public final class StubServer {
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");
    private static final Logger LOG = Logger.getLogger(MockWebServer.class.getName());
    private static StubServer instance;

    static final class Part {
        String name, filename;
        byte[] data;
    }

    final MockWebServer server = new MockWebServer();
    public final Store store;

    public static synchronized StubServer get() {
        if (instance == null) {
            try {
                instance = new StubServer(0);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return instance;
    }

    private StubServer(int port) throws IOException {
        LOG.setLevel(Level.WARNING);
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
                server.takeRequest(0, TimeUnit.MILLISECONDS); // keeps MockWebServer's record of requests from growing
                try {
                    return serve(request);
                } catch (Exception e) {
                    e.printStackTrace();
                    return new MockResponse().setResponseCode(500);
                }
            }
        });
        server.start(InetAddress.getByName("127.0.0.1"), port);
        String base = "http://127.0.0.1:" + server.getPort() + "/";
        store = new Store(base, new String(Files.readAllBytes(Paths.get(System.getProperty("stub.seed", "stubs/server/seed.json"))), StandardCharsets.UTF_8));
        System.setProperty("app.baseUrl", base);
        System.setProperty("app.uploadUrl", "http://127.0.0.1:" + server.getPort());
    }

    public String baseUrl() {
        return store.base;
    }

    public String lastSmsCode(String phone) {
        return store.lastSmsCode(phone);
    }

    public void stop() {
        synchronized (StubServer.class) {
            if (instance == this) instance = null;
        }
        store.live.timer.shutdownNow();
        try {
            server.shutdown();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Runs the server alone (optional argument: the port) for manual checks. */
    public static void main(String[] args) throws Exception {
        if (args.length > 0) instance = new StubServer(Integer.parseInt(args[0]));
        System.out.println("[stubserver] listening on " + get().baseUrl());
        new CountDownLatch(1).await();
    }

    MockResponse serve(RecordedRequest req) throws Exception {
        String full = req.getPath();
        int q = full.indexOf('?');
        String path = decode(q < 0 ? full : full.substring(0, q));
        Map<String, String> query = new HashMap<>();
        if (q >= 0) {
            for (String kv : full.substring(q + 1).split("&")) {
                int e = kv.indexOf('=');
                if (e > 0) query.put(URLDecoder.decode(kv.substring(0, e), "UTF-8"), URLDecoder.decode(kv.substring(e + 1), "UTF-8"));
            }
        }
        byte[] body = req.getBody().readByteArray();
        if (path.equals("/appIm")) return webSocket(query.get("_t"));
        switch (req.getMethod()) {
            case "GET":
                return path.startsWith("/h5/") ? html(path.substring(4), query) : file(path);
            case "PUT": {
                synchronized (store) {
                    store.files.put(path, body);
                }
                StringBuilder md5 = new StringBuilder();
                for (byte b : MessageDigest.getInstance("MD5").digest(body)) md5.append(String.format("%02X", b));
                return new MockResponse().setHeader("ETag", "\"" + md5 + "\"").setHeader("x-oss-request-id", "stub");
            }
            case "POST":
                break;
            default:
                return new MockResponse().setResponseCode(405);
        }
        String type = req.getHeader("Content-Type");
        List<Part> parts = new ArrayList<>();
        String ep = null;
        JsonObject json = null;
        if (type != null && type.startsWith("multipart/")) {
            for (Part p : multipart(type, body)) {
                if ("ep".equals(p.name)) ep = JsonParser.parseString(new String(p.data, StandardCharsets.UTF_8)).getAsString();
                else parts.add(p);
            }
        } else if (body.length > 0) {
            json = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
            if (json.has("ep")) ep = json.get("ep").getAsString();
        }
        if (path.equals("/upload/video")) {
            if (parts.isEmpty()) return new MockResponse().setResponseCode(400);
            String url;
            synchronized (store) {
                url = store.saveFile("video", parts.get(0).filename, parts.get(0).data);
            }
            return new MockResponse().setHeader("Content-Type", "application/json").setBody(store.gson.toJson(rec("url", url)));
        }
        Rec params = ep != null ? store.gson.fromJson(Rsa.decrypt(ep), Rec.class) : json != null ? store.gson.fromJson(json, Rec.class) : new Rec();
        Rec envelope = store.handle(path.substring(1), params, parts);
        if (!"0".equals(envelope.s("code"))) System.out.println("[stubserver] " + path + " -> " + envelope.s("code") + " " + envelope.s("msg"));
        String reply = store.gson.toJson(envelope);
        return ep == null ? new MockResponse().setHeader("Content-Type", "application/json; charset=utf-8").setBody(reply)
                : new MockResponse().setHeader("Content-Type", "text/plain; charset=utf-8").setBody(Rsa.encrypt(reply));
    }

    static String decode(String path) throws IOException {
        return URLDecoder.decode(path.replace("+", "%2B"), "UTF-8");
    }

    static List<Part> multipart(String type, byte[] body) {
        Matcher bm = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
        List<Part> parts = new ArrayList<>();
        if (!bm.find()) return parts;
        byte[] boundary = ("--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        for (int i = indexOf(body, boundary, 0); i >= 0; ) {
            int start = i + boundary.length + 2;
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = headerEnd < 0 ? -1 : indexOf(body, boundary, headerEnd + 4);
            if (next < 0) break;
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            Part p = new Part();
            Matcher n = Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(headers);
            Matcher f = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
            p.name = n.find() ? n.group(1) : null;
            p.filename = f.find() ? f.group(1) : null;
            p.data = Arrays.copyOfRange(body, headerEnd + 4, next - 2);
            parts.add(p);
            i = next;
        }
        return parts;
    }

    static int indexOf(byte[] data, byte[] what, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) if (data[i + j] != what[j]) continue outer;
            return i;
        }
        return -1;
    }

    MockResponse file(String path) {
        byte[] data;
        synchronized (store) {
            data = store.files.get(path);
        }
        String ext = path.substring(path.lastIndexOf('.') + 1).toLowerCase();
        boolean image = ext.equals("png") || ext.equals("jpg") || ext.equals("jpeg") || ext.equals("gif") || ext.equals("webp");
        if (data == null && path.startsWith("/files/seed/")) data = image ? PNG : new byte[0];
        if (data == null) return new MockResponse().setResponseCode(404);
        String type = image ? "image/" + (ext.equals("jpg") ? "jpeg" : ext) : ext.equals("mp4") ? "video/mp4" : ext.equals("mp3") ? "audio/mpeg"
                : ext.equals("apk") ? "application/vnd.android.package-archive" : "application/octet-stream";
        return new MockResponse().setHeader("Content-Type", type).setBody(new Buffer().write(data));
    }

    MockResponse webSocket(String token) {
        final String userId;
        synchronized (store) {
            userId = token == null ? null : store.sessions.get(token);
        }
        return new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
            @Override
            public void onOpen(WebSocket ws, Response response) {
                if (userId == null) ws.close(1008, "not logged in");
                else synchronized (store) {
                    store.live.open(userId, ws);
                }
            }

            @Override
            public void onMessage(WebSocket ws, String text) {
                if (userId != null && text.contains("65541")) synchronized (store) {
                    store.live.heartbeat(userId, ws);
                }
            }

            @Override
            public void onClosing(WebSocket ws, int code, String reason) {
                ws.close(1000, null);
                onClosed(ws, code, reason);
            }

            @Override
            public void onClosed(WebSocket ws, int code, String reason) {
                synchronized (store) {
                    if (userId != null) store.live.closed(userId, ws);
                }
            }

            @Override
            public void onFailure(WebSocket ws, Throwable t, Response response) {
                onClosed(ws, 0, null);
            }
        });
    }

    static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** The H5 pages: goods detail (records footprints), adding goods, private chat, the mall; a plain page for the rest. */
    MockResponse html(String page, Map<String, String> q) {
        StringBuilder b = new StringBuilder();
        synchronized (store) {
            Rec me = store.userByToken(q.get("_t"));
            String t = q.get("_t") == null ? "" : esc(q.get("_t"));
            switch (page) {
                case "goodsDetail": {
                    Rec g = store.goods.get(q.get("id"));
                    if (g == null) {
                        b.append("<p>商品不存在</p>");
                        break;
                    }
                    if (me != null) {
                        Store.of(store.footprints, me.s("id")).remove(g.s("id"));
                        Store.of(store.footprints, me.s("id")).add(g.s("id"));
                    }
                    b.append("<img src=\"").append(esc(g.s("bannerUrl"))).append("\" width=\"200\"><h2>").append(esc(g.s("title")))
                            .append("</h2><p>").append(esc(g.s("price"))).append(" V点</p>");
                    break;
                }
                case "addGoods":
                    if (me == null) {
                        b.append("<a href=\"http://app-link/userlogin\">请先登录</a>");
                    } else if (q.get("title") != null) {
                        String id = store.id();
                        store.goods.put(id, rec("id", id, "userId", me.s("id"), "title", q.get("title"), "price", q.get("price"),
                                "originalPrice", q.get("price"), "bannerUrl", q.get("bannerUrl"), "classifyId", q.get("classifyId"),
                                "checkStatus", "1", "isSoldOut", "0", "sales", "0", "city", me.s("city")));
                        b.append("<p id=\"added\">已添加商品 ").append(id).append("</p>");
                    } else {
                        b.append("<form><input type=\"hidden\" name=\"_t\" value=\"").append(t).append("\">标题<input name=\"title\">价格<input name=\"price\">")
                                .append("图片<input name=\"bannerUrl\"><button>添加</button></form>");
                    }
                    break;
                case "chat": {
                    String peer = q.get("_k");
                    if (me == null || store.users.get(peer) == null) {
                        b.append("<a href=\"http://app-link/userlogin\">请先登录</a>");
                        break;
                    }
                    String mine = me.s("id");
                    for (Rec c : store.chats) if (peer.equals(c.s("from")) && mine.equals(c.s("to"))) c.put("read", "1");
                    if (q.get("text") != null && !q.get("text").isEmpty()) {
                        store.chats.add(rec("from", mine, "to", peer, "text", q.get("text"), "createTime", Store.now()));
                    }
                    b.append("<h2>").append(esc(store.users.get(peer).s("name"))).append("</h2>");
                    for (Rec c : store.chats) {
                        if (mine.equals(c.s("from")) && peer.equals(c.s("to")) || peer.equals(c.s("from")) && mine.equals(c.s("to"))) {
                            b.append("<p>").append(esc(store.users.get(c.s("from")).s("name"))).append(": ").append(esc(c.s("text"))).append("</p>");
                        }
                    }
                    b.append("<form><input type=\"hidden\" name=\"_t\" value=\"").append(t).append("\"><input type=\"hidden\" name=\"_k\" value=\"")
                            .append(esc(peer)).append("\"><input name=\"text\"><button>发送</button></form>");
                    break;
                }
                case "mall":
                case "myShop":
                    for (Rec g : store.onSale(page.equals("myShop") && me != null ? me.s("id") : null)) {
                        b.append("<p><a href=\"").append(esc(store.goodsUrl(g))).append("&_t=").append(t).append("\">").append(esc(g.s("title")))
                                .append("</a> ").append(esc(g.s("price"))).append(" V点</p>");
                    }
                    break;
                default:
                    b.append("<p>").append(esc(page)).append("</p>");
            }
        }
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(page) + "</title></head><body>"
                + "<a href=\"http://app-link/backclick\">返回</a>" + b + "</body></html>";
        return new MockResponse().setHeader("Content-Type", "text/html; charset=utf-8").setBody(html);
    }
}
