/*
 * Keeps one process-wide AsyncHttpClient and posts form parameters through it, with the reply
 * going to the caller's TextHttpResponseHandler.
 */
package com.wellatec.net;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

/** Form and multipart posts (the upload route) through android-async-http. */
public class APIManager {

    private static APIManager manager;
    private final AsyncHttpClient client = new AsyncHttpClient();
    private final Context context;

    private APIManager(Context context) {
        // Only the application context is held, since the singleton lives as long as the process.
        this.context = context.getApplicationContext();
    }

    public static synchronized APIManager getInstance(Context context) {
        if (manager == null) {
            manager = new APIManager(context);
        }
        return manager;
    }

    public void post(String url, RequestParams params, TextHttpResponseHandler handler) {
        client.post(context, url, params, handler);
    }
}
