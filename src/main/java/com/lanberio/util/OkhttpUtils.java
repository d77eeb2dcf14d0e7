/*
 * get and post each build a request on one shared client and pass it to enqueue, which turns each
 * outcome into a single onSuccess or onFail call.
 */
package com.lanberio.util;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 异步 HTTP 请求。成功时 JSON 或文本响应交给回调的是正文文本，其它响应交给回调的是
 * 未读取的 Response（由回调读取并关闭）。回调在 OkHttp 的线程上执行。
 */
public class OkhttpUtils {
    /**
     * Created once at class load; every call shares one client and its connection pool.
     */
    private static final OkhttpUtils INSTANCE = new OkhttpUtils();
    private final OkHttpClient client = new OkHttpClient();

    public interface ResultCallback<T> {
        void onSuccess(T object);

        void onFail(Exception e);
    }

    public static OkhttpUtils getInstance() {
        return INSTANCE;
    }

    public void get(String url, ResultCallback<Object> callback) {
        enqueue(new Request.Builder().url(url).build(), callback);
    }

    public void post(String url, RequestBody body, ResultCallback<Object> callback) {
        enqueue(new Request.Builder().url(url).post(body).build(), callback);
    }

    private void enqueue(Request request, final ResultCallback<Object> callback) {
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFail(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is closed before reporting, and the status becomes the error text, such
                // as "HTTP 404".
                if (!response.isSuccessful()) {
                    response.close();
                    callback.onFail(new IOException("HTTP " + response.code()));
                    return;
                }
                MediaType type = response.body().contentType();
                // application/json; charset=utf-8 and text/plain take the text route;
                // application/octet-stream, or no content type, hands over the raw Response.
                if (type != null && (type.type().equals("text") || type.subtype().contains("json"))) {
                    String text;
                    try {
                        // string() reads the whole body and closes it.
                        text = response.body().string();
                    } catch (IOException e) {
                        callback.onFail(e);
                        return;
                    }
                    callback.onSuccess(text);
                } else {
                    callback.onSuccess(response);
                }
            }
        });
    }
}
