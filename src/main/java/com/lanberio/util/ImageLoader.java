/*
 * A lazily created singleton. loadSlide returns a cached bitmap at once or enqueues a request, and
 * both request outcomes go through deliver. deliver caches a decoded bitmap, logs failures,
 * reports the elapsed time and posts the result to the main thread. Cancellation by
 * destroyImageLoader stops delivery at two checkpoints.
 */
package com.lanberio.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import com.lanberio.analysis.AnalysisCollectUtils;
import com.lanberio.util.log.LogUtils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 课件图片加载：按文档 uuid 和页码从 Constants.SLIDE_URL 下载（前缀 + uuid + "/" + 页码 + ".png"），
 * 在 OkHttp 的线程上解码，结果在主线程交付；图片按地址缓存在内存中，加载时间交给课程事件采集。
 */
public class ImageLoader {
    private static ImageLoader instance;
    private final OkHttpClient client = new OkHttpClient();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Capacity is one eighth of the maximum heap, in bytes, since sizeOf counts each bitmap's
     * bytes; a 256 MB heap gives a 32 MB cache.
     */
    private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(
            (int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE)) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };
    /**
     * volatile because deliver reads it on OkHttp threads.
     */
    private volatile AnalysisCollectUtils collector;

    public interface SlideCallback {
        /** 主线程调用；bitmap 为 null 表示加载失败 */
        void onSlide(String url, Bitmap bitmap);
    }

    public static synchronized ImageLoader getInstance() {
        if (instance == null) {
            instance = new ImageLoader();
        }
        return instance;
    }

    public void setAnalysisCollectUtils(AnalysisCollectUtils collector) {
        this.collector = collector;
    }

    public static String getSlideUrl(String uuid, int page) {
        return Constants.SLIDE_URL + uuid + "/" + page + ".png";
    }

    /**
     * 在主线程调用。缓存中已有的图片直接交付，否则后台下载。
     */
    public void loadSlide(String uuid, int page, final SlideCallback callback) {
        final String url = getSlideUrl(uuid, page);
        // Keyed by full URL, so a changed SLIDE_URL fills separate entries.
        Bitmap cached = cache.get(url);
        if (cached != null) {
            // A hit calls back synchronously inside loadSlide.
            callback.onSlide(url, cached);
            return;
        }
        // Timing starts before enqueue, so the reported time includes queueing.
        final long start = System.currentTimeMillis();
        client.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(call, url, null, start, e.toString(), callback);
            }

            @Override
            public void onResponse(Call call, Response response) {
                Bitmap bitmap = null;
                // The body is closed either way. A non-2xx response, or data decodeStream cannot
                // decode, leaves bitmap null, which counts as failure.
                try (ResponseBody body = response.body()) {
                    if (response.isSuccessful()) {
                        bitmap = BitmapFactory.decodeStream(body.byteStream());
                    }
                }
                deliver(call, url, bitmap, start, "HTTP " + response.code(), callback);
            }
        });
    }

    private void deliver(final Call call, final String url, final Bitmap bitmap, long start, String error,
                         final SlideCallback callback) {
        // Calls cancelled by destroyImageLoader skip caching, logging and the statistics.
        if (call.isCanceled()) {
            return;
        }
        if (bitmap != null) {
            cache.put(url, bitmap);
        } else {
            LogUtils.e("ImageLoader", "课件图片加载失败 ", url, " : ", error);
        }
        AnalysisCollectUtils c = collector;
        if (c != null) {
            c.collect(bitmap != null ? "slideLoad" : "slideLoadFailed", System.currentTimeMillis() - start, url);
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Checked again because cancelAll can run after the post but before this runs.
                if (!call.isCanceled()) {
                    callback.onSlide(url, bitmap);
                }
            }
        });
    }

    /**
     * 取消未完成的下载，清空缓存；之后 getInstance 得到新的实例。
     */
    public void destroyImageLoader() {
        // Clears the static only if it still points here, so destroying an old instance leaves a
        // newer one in place.
        synchronized (ImageLoader.class) {
            if (instance == this) {
                instance = null;
            }
        }
        client.dispatcher().cancelAll();
        // Shutting down the executor means this client cannot run further calls; callers use
        // getInstance for a new one.
        client.dispatcher().executorService().shutdown();
        mainHandler.removeCallbacksAndMessages(null);
        cache.evictAll();
        collector = null;
    }
}
