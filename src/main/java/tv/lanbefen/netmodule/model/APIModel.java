/*
 * Posts a LyaddressRequest as JSON to the address endpoint under Host.base() and parses the reply
 * into a LyaddressResult with one shared Gson. getInstance creates the single shared object on
 * first use, under a lock. lyaddressSelect writes the body, checks the status, reads the whole
 * reply into memory and disconnects in finally.
 */
package tv.lanbefen.netmodule.model;

import com.google.gson.Gson;
import com.wellatec.network.Host;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import tv.lanbefen.netmodule.bean.LyaddressRequest;
import tv.lanbefen.netmodule.bean.LyaddressResult;

/**
 * Calls of the lanbefen address service, on the app's host setting. Each call is synchronous:
 * run it off the main thread.
 */
public class APIModel {

    private static APIModel instance;
    private final Gson gson = new Gson();

    public static synchronized APIModel getInstance() {
        if (instance == null) {
            instance = new APIModel();
        }
        return instance;
    }

    private static String lyaddressUrl() {
        return Host.base() + "/lanbefen/lyaddress/select";
    }

    /**
     * The MAC prefixes of the devices sold through request.channelId.
     */
    public LyaddressResult lyaddressSelect(LyaddressRequest request) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(lyaddressUrl()).openConnection();
        try {
            conn.setRequestMethod("POST");
            // Connecting and reading each give up after 10 seconds with an IOException subclass,
            // so a dead host fails the call instead of hanging it.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = conn.getOutputStream();
            out.write(gson.toJson(request).getBytes("UTF-8"));
            out.close();
            // Any status other than 200, including other 2xx codes, becomes an IOException
            // carrying that code.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("lyaddress: HTTP " + conn.getResponseCode());
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                body.write(buf, 0, n);
            }
            in.close();
            // Gson returns null for an empty body, so callers can receive null.
            return gson.fromJson(body.toString("UTF-8"), LyaddressResult.class);
        } finally {
            conn.disconnect();
        }
    }
}
