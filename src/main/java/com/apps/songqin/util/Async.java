package com.apps.songqin.util;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/** The course server's requests; answers come back on the looper of the thread that made the handler. */
public class Async {
    /** Where the course server is: the stand-in on this machine unless a start or test points it elsewhere. */
    public static String BASE_URL = "http://127.0.0.1:8090/";
    public static final AsyncHttpClient client = new AsyncHttpClient();

    public static void get(String url, RequestParams params, AsyncHttpResponseHandler handler) {
        client.get(BASE_URL + url, params, handler);
    }

    public static void post(String url, RequestParams params, AsyncHttpResponseHandler handler) {
        client.post(BASE_URL + url, params, handler);
    }
}
