/*
 * Replacement for the app's own server, which can't be had: a small HTTP server on this machine,
 * written from the app's callers (remote.AppServerClient, remote.PaymentClient and the editor's
 * download of a shared timetable). It serves, in the reply format entity.HttpResult parses:
 * - app/cacheShare: stores the shared content (multipart form) until it expires and answers the
 *   URL where a GET fetches it; a data: URI is served as the bytes and type it holds.
 * - app/feedback: stores the feedback and answers success.
 * - app/ad: the ad-configuration service is not rebuilt: it answers that it has no configuration.
 * - app/alipay/createOrder, app/orderPayStatus: billing is not rebuilt: orders are created but
 *   never paid.
 * Runs start it with `main` (optional port argument); tests with start(0).
 */
package appserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class AppServerReplacement {

    private static final long DAY = 24 * 60 * 60 * 1000L;

    private final HttpServer server;
    private final Map<String, String[]> shares = new ConcurrentHashMap<>(); // id -> content, expiry
    private final Map<String, JSONObject> orders = new ConcurrentHashMap<>();
    public final List<Map<String, String>> feedback = new CopyOnWriteArrayList<>();
    private final AtomicInteger ids = new AtomicInteger();

    private AppServerReplacement(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/app/", this::handle);
        server.start();
    }

    public static AppServerReplacement start(int port) throws IOException {
        return new AppServerReplacement(port);
    }

    public static void main(String[] args) throws IOException {
        AppServerReplacement server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("app server replacement at " + server.url());
    }

    /** The base address the app takes as its server (system property classschedule.server). */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            if (path.startsWith("/app/share/")) {
                serveShare(exchange, path.substring("/app/share/".length()));
                return;
            }
            byte[] body = exchange.getRequestBody().readAllBytes();
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            Map<String, String> form = type != null && type.startsWith("multipart/form-data")
                    ? parseMultipart(body, type.substring(type.indexOf("boundary=") + 9))
                    : parseForm(new String(body, StandardCharsets.UTF_8));
            JSONObject reply = new JSONObject();
            switch (path) {
                case "/app/cacheShare": {
                    String id = String.valueOf(ids.incrementAndGet());
                    int days = form.containsKey("expire") ? Integer.parseInt(form.get("expire")) : 1;
                    shares.put(id, new String[]{form.get("content"), String.valueOf(System.currentTimeMillis() + days * DAY)});
                    reply.put("flag", true).put("map", new JSONObject().put("url", url() + "app/share/" + id));
                    break;
                }
                case "/app/feedback":
                    feedback.add(form);
                    reply.put("flag", true).put("message", "提交成功").put("data", new JSONObject().put("id", feedback.size()));
                    break;
                case "/app/ad":
                    reply.put("flag", false).put("message", "no configuration");
                    break;
                case "/app/alipay/createOrder": {
                    JSONObject order = new JSONObject().put("orderId", "order" + ids.incrementAndGet())
                            .put("subject", form.get("subject")).put("amount", form.get("amount"))
                            .put("status", 0).put("createTime", System.currentTimeMillis());
                    order.put("orderInfo", "out_trade_no=" + order.getString("orderId") + "&total_amount=" + form.get("amount"));
                    orders.put(order.getString("orderId"), order);
                    reply.put("flag", true).put("data", order);
                    break;
                }
                case "/app/orderPayStatus": {
                    JSONObject order = orders.get(form.get("orderId"));
                    reply.put("flag", order != null).put("message", order != null ? "未支付" : "订单不存在");
                    if (order != null) reply.put("data", order);
                    break;
                }
                default:
                    send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                    return;
            }
            send(exchange, 200, "application/json;charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private void serveShare(HttpExchange exchange, String id) throws IOException {
        String[] share = shares.get(id);
        if (share == null || Long.parseLong(share[1]) < System.currentTimeMillis()) {
            shares.remove(id);
            send(exchange, 404, "text/plain", "expired".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String content = share[0];
        if (content.startsWith("data:") && content.contains(";base64,")) {
            int comma = content.indexOf(',');
            send(exchange, 200, content.substring(5, content.indexOf(';')), Base64.getDecoder().decode(content.substring(comma + 1)));
        } else {
            send(exchange, 200, "text/plain;charset=utf-8", content.getBytes(StandardCharsets.UTF_8));
        }
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    /** The text fields of a multipart/form-data body (file parts are kept as text too). */
    private static Map<String, String> parseMultipart(byte[] body, String boundary) {
        Map<String, String> form = new HashMap<>();
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + boundary)) {
            int headerEnd = part.indexOf("\r\n\r\n");
            int nameStart = part.indexOf("name=\"");
            if (headerEnd < 0 || nameStart < 0 || nameStart > headerEnd) continue;
            String name = part.substring(nameStart + 6, part.indexOf('"', nameStart + 6));
            String value = part.substring(headerEnd + 4);
            if (value.endsWith("\r\n")) value = value.substring(0, value.length() - 2);
            form.put(name, new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
        }
        return form;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] data) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, data.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(data);
        }
    }
}
