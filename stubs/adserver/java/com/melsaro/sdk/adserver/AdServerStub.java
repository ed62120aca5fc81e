package com.melsaro.sdk.adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the ad server, which is not rebuilt: a plain HTTP server on the JDK's
 * com.sun.net.httpserver, bound to a loopback port. The JVM reaches it as its HTTP proxy
 * (http.proxyHost / http.proxyPort), so the hosts that the SDK names stay as they are.
 * <ul>
 * <li>/raddus answers the ads kept for the request's adspotid in the inventory folder
 * (ADSPOTID.json, the "ads" list in the format AdModel parses), at most impsize of them; an unknown
 * adspot id gets the no-ad answer.</li>
 * <li>/cache answers the inventory's cache.json; /gdt answers the dstlink and clickid of a GDT
 * link; /redirect?to=URL answers 302; /media/NAME serves the inventory's media files; every other
 * URL (/sdkevent, the tracking URLs) answers 200.</li>
 * <li>Every hit is recorded (method, path, query, body) for a run to read; answer(path, status)
 * makes a path answer only that status.</li>
 * </ul>
 */
public class AdServerStub {

    public static final String HOST = "http://raddus.ads.example";

    /** One request as the server saw it. */
    public static class Hit {
        public final String method;
        public final String path;
        public final String query;
        public final String body;

        Hit(String method, String path, String query, String body) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.body = body;
        }

        @Override
        public String toString() {
            return method + " " + path + (query == null ? "" : "?" + query) + (body.isEmpty() ? "" : " " + body);
        }
    }

    private static final Pattern ADSPOT = Pattern.compile("\"adspotid\"\\s*:\\s*\"([^\"]*)\"");
    private static final Pattern IMPSIZE = Pattern.compile("\"impsize\"\\s*:\\s*(\\d+)");

    private final File inventory;
    private final HttpServer server;
    private final List<Hit> hits = Collections.synchronizedList(new ArrayList<Hit>());
    private final Map<String, Integer> statuses = new ConcurrentHashMap<>();

    private AdServerStub(File inventory) throws IOException {
        this.inventory = inventory;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts the server on a free loopback port and makes it the JVM's HTTP proxy. */
    public static AdServerStub start(File inventory) throws IOException {
        AdServerStub stub = new AdServerStub(inventory);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(stub.server.getAddress().getPort()));
        System.setProperty("http.nonProxyHosts", "localhost|127.*|[::1]");
        return stub;
    }

    public void stop() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.stop(0);
    }

    /** From now on the path answers only this status, with no body. */
    public void answer(String path, int status) {
        statuses.put(path, status);
    }

    /** The hits so far, in order. */
    public List<Hit> hits() {
        synchronized (hits) {
            return new ArrayList<>(hits);
        }
    }

    /** The hits whose path starts with the prefix. */
    public List<Hit> hits(String pathPrefix) {
        List<Hit> found = new ArrayList<>();
        for (Hit hit : hits()) {
            if (hit.path.startsWith(pathPrefix)) {
                found.add(hit);
            }
        }
        return found;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        hits.add(new Hit(exchange.getRequestMethod(), path, query, body));
        try {
            if (statuses.containsKey(path)) {
                send(exchange, statuses.get(path), new byte[0]);
            } else if (path.equals("/raddus")) {
                send(exchange, 200, ads(body).getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/cache")) {
                send(exchange, 200, Files.readAllBytes(new File(inventory, "cache.json").toPath()));
            } else if (path.startsWith("/gdt")) {
                JSONObject data = new JSONObject().put("dstlink", HOST + "/media/app.apk").put("clickid", "gdt-click-1");
                send(exchange, 200, new JSONObject().put("ret", 0).put("data", data).toString().getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/redirect") && query != null && query.startsWith("to=")) {
                exchange.getResponseHeaders().add("Location", java.net.URLDecoder.decode(query.substring(3), "UTF-8"));
                send(exchange, 302, new byte[0]);
            } else if (path.startsWith("/media/")) {
                File file = new File(new File(inventory, "media"), path.substring("/media/".length()));
                if (file.isFile()) {
                    send(exchange, 200, Files.readAllBytes(file.toPath()));
                } else {
                    send(exchange, 404, new byte[0]);
                }
            } else {
                send(exchange, 200, new byte[0]);
            }
        } catch (Exception e) {
            send(exchange, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The answer to an ad request: the adspot's ads, at most impsize of them, or no ad. */
    private String ads(String requestBody) throws Exception {
        Matcher spot = ADSPOT.matcher(requestBody);
        Matcher size = IMPSIZE.matcher(requestBody);
        int count = size.find() ? Integer.parseInt(size.group(1)) : 1;
        File file = spot.find() ? new File(inventory, spot.group(1) + ".json") : null;
        if (file == null || !file.isFile()) {
            return new JSONObject().put("code", 204).put("msg", "no ad").toString();
        }
        JSONObject answer = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        JSONArray all = answer.optJSONArray("ads");
        JSONArray kept = new JSONArray();
        for (int i = 0; all != null && i < all.length() && i < count; i++) {
            kept.put(all.get(i));
        }
        return answer.put("ads", kept).toString();
    }

    private static void send(HttpExchange exchange, int code, byte[] bytes) throws IOException {
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
