/*
 * Stand-in for the lanbefen address service (tv.lanbefen.netmodule.model.APIModel talks to it):
 * POST /lanbefen/lyaddress/select with {"channelId": ...} answers {"address": [{"address": ...}]},
 * the MAC prefixes of the devices sold through that channel. The prefixes live in memory, seeded
 * from lyaddress.json ({channelId: [prefix, ...]}) or by add(); every request is kept.
 * Run alone: java tv.lanbefen.stub.AddressServer [port] [seed.json]
 */
package tv.lanbefen.stub;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddressServer {

    private final Gson gson = new Gson();
    private final Map<String, List<String>> prefixes = new HashMap<>();
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private HttpServer server;

    public synchronized AddressServer add(String channelId, String prefix) {
        prefixes.computeIfAbsent(channelId, k -> new ArrayList<>()).add(prefix);
        return this;
    }

    public AddressServer seed(Reader json) {
        Map<String, List<String>> seed = gson.fromJson(json, new TypeToken<Map<String, List<String>>>() {}.getType());
        for (Map.Entry<String, List<String>> e : seed.entrySet()) {
            for (String p : e.getValue()) {
                add(e.getKey(), p);
            }
        }
        return this;
    }

    /** The request bodies received so far. */
    public List<String> requests() {
        return new ArrayList<>(requests);
    }

    /** Starts on port (0 picks a free one) of 127.0.0.1 and returns the port. */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/lanbefen/lyaddress/select", this::select);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void select(HttpExchange ex) throws IOException {
        if (!"POST".equals(ex.getRequestMethod())) {
            answer(ex, 405, "{}");
            return;
        }
        String body = read(ex.getRequestBody());
        requests.add(body);
        JsonObject request = gson.fromJson(body, JsonObject.class);
        String channel = request != null && request.has("channelId") && !request.get("channelId").isJsonNull()
                ? request.get("channelId").getAsString() : null;
        List<Map<String, String>> address = new ArrayList<>();
        synchronized (this) {
            for (String p : prefixes.getOrDefault(channel, Collections.<String>emptyList())) {
                address.add(Collections.singletonMap("address", p));
            }
        }
        answer(ex, 200, gson.toJson(Collections.singletonMap("address", address)));
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toString("UTF-8");
    }

    private static void answer(HttpExchange ex, int code, String json) throws IOException {
        byte[] b = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, b.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(b);
        }
    }

    public static void main(String[] args) throws IOException {
        AddressServer s = new AddressServer();
        String seed = args.length > 1 ? args[1] : "stubs/server/lyaddress.json";
        try (Reader r = Files.newBufferedReader(Paths.get(seed), StandardCharsets.UTF_8)) {
            s.seed(r);
        }
        int port = s.start(args.length > 0 ? Integer.parseInt(args[0]) : 8081);
        System.out.println("lanbefen address service on 127.0.0.1:" + port);
    }
}
