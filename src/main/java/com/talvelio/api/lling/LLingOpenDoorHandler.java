package com.talvelio.api.lling;

import android.content.Context;
import android.content.Intent;

import com.talvelio.api.lling.network.WifiAdmin;
import com.talvelio.api.lling.network.WsClient;
import com.talvelio.api.lling.network.WsListener;
import com.talvelio.api.lling.utils.Logger;
import com.wellatec.network.Host;

import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.URI;
import java.nio.ByteBuffer;

/**
 * Sends an open command to the door controller and reports the answer.
 * <p>
 * The phone keeps Wi-Fi on (WifiAdmin holds the lock and scans for the door's network) and talks
 * to the controller over a WebSocket at ws://{Host.HOST}:{PORT}/lling. It sends one text frame
 * {"type":openType,"keys":[...],"recode":[...]}; the controller answers one text frame
 * {"result":true|false,"recode":"door code that opened"}. The outcome is broadcast as
 * {@link #ACTION_RESULT} with the extras "result" (boolean) and "recode"; a failed connection
 * is broadcast as result false.
 */
public class LLingOpenDoorHandler {

    public static final String ACTION_RESULT = "com.aplus.door";
    public static final String EXTRA_RESULT = "result";
    public static final String EXTRA_RECODE = "recode";
    private static final String TAG = "LLingOpenDoorHandler";

    public static int PORT = 8081;

    private static LLingOpenDoorHandler single;

    private final Context context;
    private LLingOpenDoorConfig config;

    private LLingOpenDoorHandler(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized LLingOpenDoorHandler getSingle(Context context) {
        if (single == null) {
            single = new LLingOpenDoorHandler(context);
        }
        return single;
    }

    public synchronized void initConfig(LLingOpenDoorConfig config) {
        this.config = config;
    }

    public synchronized void start() {
        WifiAdmin wifiAdmin = WifiAdmin.getInstance(context);
        wifiAdmin.openWifi();
        wifiAdmin.startScan();
        new Command(config).client.connect();
    }

    /** One open command on its own connection; it reports once. */
    private class Command implements WsListener {
        private final LLingOpenDoorConfig config;
        private final WsClient client;
        private boolean reported;

        Command(LLingOpenDoorConfig config) {
            this.config = config;
            client = new WsClient(URI.create("ws://" + Host.HOST + ":" + PORT + "/lling"), this);
        }

        @Override
        public void onOpen(ServerHandshake handshake) {
            JSONObject command = new JSONObject();
            try {
                command.put("type", config.openType);
                command.put("keys", toArray(config.keys));
                command.put("recode", toArray(config.recode));
            } catch (JSONException e) {
                Logger.log(TAG, e.toString());
            }
            client.send(command.toString());
        }

        @Override
        public void onMessage(String message) {
            boolean result = false;
            String recode = null;
            try {
                JSONObject answer = new JSONObject(message);
                result = answer.optBoolean("result");
                recode = answer.optString("recode", null);
            } catch (JSONException e) {
                Logger.log(TAG, "bad answer " + message);
            }
            report(result, recode);
            client.close();
        }

        @Override
        public void onMessage(ByteBuffer bytes) {
        }

        @Override
        public void onClose(int code, String reason, boolean remote) {
            report(false, null);
        }

        @Override
        public void onError(Exception ex) {
            Logger.log(TAG, "door controller: " + ex);
            report(false, null);
        }

        private synchronized void report(boolean result, String recode) {
            if (reported) {
                return;
            }
            reported = true;
            Intent intent = new Intent(ACTION_RESULT);
            intent.setPackage(context.getPackageName());
            intent.putExtra(EXTRA_RESULT, result);
            intent.putExtra(EXTRA_RECODE, recode);
            context.sendBroadcast(intent);
        }
    }

    private static JSONArray toArray(String[] values) {
        JSONArray array = new JSONArray();
        if (values != null) {
            for (String value : values) {
                array.put(value);
            }
        }
        return array;
    }
}
