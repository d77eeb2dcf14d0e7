/*
 * Static file helpers: a path builder under external storage, saving an OkHttp response body,
 * reading its ETag, and copying a file. The two writers share one copy loop.
 */
package com.lanberio.util;

import android.os.Environment;

import com.lanberio.util.log.LogUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Response;

/**
 * 文件工具。
 */
public class FileUtil {

    /**
     * 外部存储下 dir 目录中 name 文件的路径，目录不存在时创建。
     */
    public static String getFilePath(String dir, String name) {
        File folder = new File(Environment.getExternalStorageDirectory(), dir);
        // mkdirs returns false when the folder already exists, so its result is not checked.
        folder.mkdirs();
        return new File(folder, name).getAbsolutePath();
    }

    /**
     * 把响应体写入 file，写完关闭响应。
     */
    public static void writeFile(File file, Response response) {
        // Resources close in reverse order: output, then input, then response. An IOException is
        // only logged, so the method returns normally even when the file is partly written.
        try (Response r = response; InputStream in = r.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
            copy(in, out);
        } catch (IOException e) {
            LogUtils.e("FileUtil", "writeFile failed: ", e.toString());
        }
    }

    /**
     * 响应的 ETag，没有时为 null（此时缓存不会被复用）。
     */
    public static String getTag(Response response) {
        return response.header("ETag");
    }

    public static void fileCopy(File src, File dest) throws IOException {
        // Unlike writeFile, failures propagate to the caller.
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dest)) {
            copy(in, out);
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        // Each pass writes only the n bytes just read.
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
    }
}
