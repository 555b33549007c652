/*
 * Stand-in for the app's server: a real HTTP server on the loopback address. Members are posted
 * to /api/<member>; every reply is HTTP 200 with {"s":{"c":code,"m":message},"data":...}.
 * Pictures are served under /image/..., article pages under /article/<id>.html.
 * Start: java -cp <classes>:<seed dir>:<gson> server.StandInServer [port]
 */
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

public class StandInServer {
    static final String API_KEY = "htyyapp";
    static final String DES_KEY = "htyy2017";
    static final String COOKIE = "HTYYSESSION";

    private final HttpServer http;
    private final Store store;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final Map<String, Function<Req, Object>> members = new HashMap<>();
    private final Map<String, Req.Session> sessions = new HashMap<>();

    private StandInServer(int port) throws Exception {
        store = Store.load();
        new Accounts(store).register(members);
        new Doctors(store).register(members);
        new Orders(store).register(members);
        new Circles(store).register(members);
        new Content(store).register(members);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public static StandInServer start(int port) throws Exception {
        return new StandInServer(port);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    // ---------------------------------------------------------------- test hooks

    /** The last SMS code made for the phone, or null. */
    public String lastCode(String phone) {
        synchronized (store) {
            return store.codes.get(phone);
        }
    }

    /** What the payment service reports for a paid top-up: the card's balance rises. */
    public boolean confirmPayment(String orderNo) {
        synchronized (store) {
            for (Store.Payment p : store.payments) {
                if (p.orderNo.equals(orderNo) && !p.paid) {
                    p.paid = true;
                    store.card(p.cardid).bill("充值", p.money);
                    return true;
                }
            }
            return false;
        }
    }

    /** The store, for reading the server's state (synchronize on it while the server runs). */
    public Store store() {
        return store;
    }

    public static void main(String[] args) throws Exception {
        StandInServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8088);
        System.out.println("stand-in server at " + s.url());
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/api/")) {
                api(ex, path.substring(5));
            } else if (path.startsWith("/image/")) {
                image(ex, path.substring(1));
            } else if (path.startsWith("/article/")) {
                article(ex, path.substring(9).replace(".html", ""));
            } else {
                send(ex, 404, "text/plain", new byte[0]);
            }
        } finally {
            ex.close();
        }
    }

    private void api(HttpExchange ex, String name) throws IOException {
        Map<String, String> params = new HashMap<>();
        form(ex.getRequestURI().getRawQuery(), params);
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        Req r;
        synchronized (store) {
            r = new Req(params, session(ex), store, "http://" + ex.getRequestHeaders().getFirst("Host") + "/");
        }
        if (type != null && type.startsWith("multipart/form-data")) {
            multipart(body, type.substring(type.indexOf("boundary=") + 9).split(";")[0], r);
        } else {
            form(new String(body, StandardCharsets.UTF_8), params);
        }
        Map<String, Object> reply;
        synchronized (store) {
            try {
                if (!API_KEY.equals(r.p("api"))) throw new Fail(400, "InvalidApi");
                Function<Req, Object> member = members.get(name);
                if (member == null) throw new Fail(404, "NoSuchApi");
                Object data = member.apply(r);
                reply = Store.m("s", Store.m("c", 1, "m", "ok"), "data", data);
                if (r.token != null) reply.put("token", r.token);
            } catch (Fail f) {
                reply = Store.m("s", Store.m("c", f.code, "m", f.getMessage()), "data", Map.of());
            } catch (RuntimeException e) {
                reply = Store.m("s", Store.m("c", 500, "m", String.valueOf(e)), "data", Map.of());
            }
            if (!sessions.containsKey(r.session.id) && r.session.used()) {
                sessions.put(r.session.id, r.session);
                ex.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + r.session.id + "; Path=/");
            }
        }
        send(ex, 200, "application/json; charset=utf-8", gson.toJson(reply).getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The session named by the cookie, or a new one. A new session is kept (and its cookie sent)
     * only once a member uses it: the app sends several requests at once before it logs in, and
     * their cookies would otherwise replace the login's.
     */
    private Req.Session session(HttpExchange ex) {
        List<String> cookies = ex.getRequestHeaders().getOrDefault("Cookie", List.of());
        for (String header : cookies) {
            for (String c : header.split(";")) {
                String[] kv = c.trim().split("=", 2);
                if (kv[0].equals(COOKIE) && kv.length == 2 && sessions.containsKey(kv[1])) return sessions.get(kv[1]);
            }
        }
        return new Req.Session(UUID.randomUUID().toString().replace("-", ""));
    }

    private static void form(String text, Map<String, String> params) {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            String[] kv = pair.split("=", 2);
            params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
    }

    /** Form fields go to the parameters; the "pic" file part becomes the request's file. */
    private static void multipart(byte[] body, String boundary, Req r) {
        byte[] mark = ("--" + boundary.replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, mark, 0);
        while (at >= 0) {
            int start = at + mark.length + 2;
            int next = indexOf(body, mark, start);
            if (next < 0) break;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, headEnd + 4, next - 2);
            String name = attribute(head, "name");
            if (attribute(head, "filename") != null) {
                if ("pic".equals(name)) {
                    r.file = content;
                    for (String line : head.split("\r\n")) {
                        if (line.toLowerCase().startsWith("content-type:")) r.fileType = line.substring(13).trim();
                    }
                }
            } else if (name != null) {
                r.params.put(name, new String(content, StandardCharsets.UTF_8));
            }
            at = next;
        }
    }

    private static String attribute(String head, String name) {
        int i = head.indexOf(" " + name + "=\"");
        if (i < 0) i = head.indexOf(";" + name + "=\"");
        if (i < 0) return null;
        int from = i + name.length() + 3;
        return head.substring(from, head.indexOf('"', from));
    }

    private static int indexOf(byte[] data, byte[] part, int from) {
        outer:
        for (int i = from; i <= data.length - part.length; i++) {
            for (int j = 0; j < part.length; j++) if (data[i + j] != part[j]) continue outer;
            return i;
        }
        return -1;
    }

    /** Uploaded pictures as stored; seeded ones as a small solid-colour PNG (any size variant). */
    private void image(HttpExchange ex, String path) throws IOException {
        String seeded = path.replace("_150x150", "");
        Store.Upload upload;
        boolean known;
        synchronized (store) {
            upload = store.uploads.get(path);
            known = store.pictures.contains(seeded);
        }
        if (upload != null) {
            send(ex, 200, upload.type, upload.bytes);
        } else if (known) {
            BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
            java.awt.Graphics g = img.getGraphics();
            g.setColor(new Color(seeded.hashCode() & 0xFFFFFF));
            g.fillRect(0, 0, 64, 64);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            send(ex, 200, "image/png", out.toByteArray());
        } else {
            send(ex, 404, "text/plain", new byte[0]);
        }
    }

    private void article(HttpExchange ex, String id) throws IOException {
        Store.Article a = null;
        synchronized (store) {
            for (Store.Article x : store.articles) if (x.articleId.equals(id)) a = x;
        }
        if (a == null) {
            send(ex, 404, "text/plain", new byte[0]);
            return;
        }
        String html = "<html><head><meta charset=\"utf-8\"><title>" + a.title + "</title></head><body><h3>"
                + a.title + "</h3><p>" + a.content + "</p></body></html>";
        send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** DES/ECB/PKCS5Padding with the app's key, Base64: the fields the protocol encrypts. */
    static String des(String text) {
        try {
            Cipher c = Cipher.getInstance("DES/ECB/PKCS5Padding");
            c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Arrays.copyOf(DES_KEY.getBytes(StandardCharsets.UTF_8), 8), "DES"));
            return Base64.getEncoder().encodeToString(c.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
