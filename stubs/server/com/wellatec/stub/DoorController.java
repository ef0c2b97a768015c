// Stand-in for the LLing door controller: a WebSocket server on this machine (path /lling) that takes
// an open command {"type","keys":[..],"recode":[..]} and answers {"result":bool,"recode":".."}. It
// opens the first of the store's doors (table "doors": key as listKey hands it out, in unicode escapes, and
// recode) whose code was sent together with its key, and keeps every command and opening it saw.
package com.wellatec.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class DoorController extends WebSocketServer {

    /** Every command received, as sent. */
    public final List<JsonObject> commands = new CopyOnWriteArrayList<>();
    /** The codes of the doors opened, in order. */
    public final List<String> opened = new CopyOnWriteArrayList<>();

    private final Store store;
    private final CountDownLatch started = new CountDownLatch(1);

    private DoorController(Store store, int port) {
        super(new InetSocketAddress("127.0.0.1", port));
        this.store = store;
        setReuseAddr(true);
    }

    /** Starts a controller on the port given (0: a free one) and waits until it listens. */
    public static DoorController start(Store store, int port) throws InterruptedException {
        DoorController controller = new DoorController(store, port);
        controller.start();
        if (!controller.started.await(10, TimeUnit.SECONDS)) {
            throw new IllegalStateException("door controller did not start");
        }
        return controller;
    }

    public void close() throws InterruptedException {
        stop(1000);
    }

    @Override
    public void onStart() {
        started.countDown();
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        JsonObject command = JsonParser.parseString(message).getAsJsonObject();
        commands.add(command);
        JsonObject answer = new JsonObject();
        answer.addProperty("result", false);
        synchronized (store) {
            for (JsonObject door : store.table("doors")) {
                String recode = door.get("recode").getAsString();
                // the key as the app decodes it: the stored text read as a JSON string
                String key = JsonParser.parseString("\"" + door.get("key").getAsString() + "\"").getAsString();
                if (contains(command.getAsJsonArray("recode"), recode) && contains(command.getAsJsonArray("keys"), key)) {
                    opened.add(recode);
                    answer.addProperty("result", true);
                    answer.addProperty("recode", recode);
                    break;
                }
            }
        }
        conn.send(answer.toString());
    }

    private static boolean contains(JsonArray values, String value) {
        if (values != null) {
            for (JsonElement element : values) {
                if (!element.isJsonNull() && value.equals(element.getAsString())) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        ex.printStackTrace();
        started.countDown();
    }
}
