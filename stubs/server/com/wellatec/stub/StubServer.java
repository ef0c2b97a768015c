// Stand-in for the app's servers (the main "aplus" API with its upload route and stored images, the
// SMS gateways): one JDK HttpServer on this machine, an in-memory Store seeded from seed*.json that
// keeps what the app sends and answers from it. Tests start it in-process; `main` starts it for a try.
package com.wellatec.stub;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class StubServer {

    /** One route: the request's parameters (query, form or multipart text parts) in, the reply out. */
    public interface Route {
        Object answer(Request request) throws Exception;
    }

    public static class Request {
        public final Map<String, String> params = new LinkedHashMap<>();
        public final Map<String, byte[]> files = new LinkedHashMap<>();
        public final Map<String, String> headers = new LinkedHashMap<>();
        public String method;
        public String path;
        public byte[] body;
        /** The HTTP status of the reply, 200 unless the route sets another. */
        public int code = 200;

        public String get(String name) {
            return params.get(name);
        }
    }

    public static final String API = "/aplus/api";
    static final Gson GSON = new Gson();

    public final Store store;
    /** The last text message the SMS gateways took, per phone number. */
    public final Map<String, String> lastSms = new ConcurrentHashMap<>();
    private final Map<String, Route> routes = new ConcurrentHashMap<>();
    private final File uploads;
    private final HttpServer http;

    public StubServer(int port) throws IOException {
        store = new Store();
        uploads = Files.createTempDirectory("aplus-upload").toFile();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        // each area's routes, with its seed data
        StartRoutes.register(this);
        NeighborRoutes.register(this);
        ShopRoutes.register(this);
        MeRoutes.register(this);
        ManagerRoutes.register(this);
        DoorRoutes.register(this);
        TechRoutes.register(this);
        LoveRoutes.register(this);
        SportRoutes.register(this);
    }

    public static StubServer start(int port) throws IOException {
        StubServer server = new StubServer(port);
        server.http.start();
        return server;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** Adds a main-API route, path relative to /aplus/api. */
    public void api(String path, Route route) {
        routes.put(API + path, route);
    }

    public void route(String path, Route route) {
        routes.put(path, route);
    }

    public static JsonObject ok(Object data) {
        JsonObject reply = reply(0, "成功");
        if (data != null) {
            reply.add("data", data instanceof JsonElement ? (JsonElement) data : GSON.toJsonTree(data));
        }
        return reply;
    }

    public static JsonObject fail(String message) {
        return reply(1, message);
    }

    private static JsonObject reply(int status, String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", status);
        reply.addProperty("message", message);
        return reply;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Route route = routes.get(path);
            // a route registered as "/prefix/*" answers every path below the prefix
            for (int cut = path.lastIndexOf('/'); route == null && cut > 0; cut = path.lastIndexOf('/', cut - 1)) {
                route = routes.get(path.substring(0, cut + 1) + "*");
            }
            if (route == null && path.startsWith("/aplus/upload/")) {
                File file = new File(uploads, path.substring("/aplus/upload/".length()));
                if (file.isFile() && file.getParentFile().equals(uploads)) {
                    send(exchange, 200, Files.readAllBytes(file.toPath()), "application/octet-stream");
                    return;
                }
            }
            if (route == null) {
                send(exchange, 404, "not found".getBytes(StandardCharsets.UTF_8), "text/plain");
                return;
            }
            Request request = read(exchange);
            Object answer;
            synchronized (store) {
                answer = route.answer(request);
            }
            byte[] body = (answer instanceof String ? (String) answer : GSON.toJson(answer)).getBytes(StandardCharsets.UTF_8);
            send(exchange, request.code, body, "application/json; charset=utf-8");
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8), "text/plain");
        }
    }

    private static void send(HttpExchange exchange, int code, byte[] body, String type) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Request read(HttpExchange exchange) throws IOException {
        Request request = new Request();
        request.method = exchange.getRequestMethod();
        request.path = exchange.getRequestURI().getPath();
        exchange.getRequestHeaders().forEach((k, v) -> request.headers.put(k.toLowerCase(), v.get(0)));
        parseForm(exchange.getRequestURI().getRawQuery(), request.params);
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            in.transferTo(buffer);
        }
        request.body = buffer.toByteArray();
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            parseForm(new String(request.body, StandardCharsets.UTF_8), request.params);
        } else if (type != null && type.startsWith("multipart/form-data")) {
            Multipart.parse(type, request.body, request);
        }
        return request;
    }

    static void parseForm(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    /** Stores an uploaded file and answers the path it is served under, relative to /aplus. */
    String keep(String name, byte[] content) throws IOException {
        String stored = store.nextId() + "_" + new File(name).getName().replaceAll("[^A-Za-z0-9._-]", "_");
        Files.write(new File(uploads, stored).toPath(), content);
        return "/upload/" + stored;
    }

    /** Starts the servers on the port given (8080 by default) until the process is stopped. */
    public static void main(String[] args) throws Exception {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("stand-in servers on http://127.0.0.1:" + server.port());
        Thread.currentThread().join();
    }
}
