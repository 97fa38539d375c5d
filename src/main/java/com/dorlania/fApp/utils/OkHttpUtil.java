/*
 * Sends JSON bodies by asynchronous POST through one shared OkHttp client.
 */
package com.dorlania.fApp.utils;

import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

public class OkHttpUtil {

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * One client for every call, so all requests share its connection pool and dispatcher threads.
     */
    private static final OkHttpClient client = new OkHttpClient();

    /**
     * 异步POST json, 结果交给callback(在OkHttp的线程上)
     */
    public static void doPost(String url, String json, Callback callback) {
        RequestBody body = RequestBody.create(json, JSON);
        Request request = new Request.Builder().url(url).post(body).build();
        // enqueue returns at once; the callback runs on an OkHttp worker thread, so any UI work
        // must be posted back to the main thread.
        client.newCall(request).enqueue(callback);
    }
}
