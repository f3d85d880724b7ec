/*
 * Starts one background thread per request. The thread downloads each page image in turn, decodes
 * only its bounds to get width and height, and collects the sizes. The results are then posted to
 * the main looper, so listener methods run on the UI thread. Pages that fail to download or decode
 * are left out of the map.
 */
package com.dramevel.kooclassandroidboardsdk.http;

import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;

import com.dramevel.kooclassandroidwhiteboardview.whiteboard.utils.LoadImageUtils;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Measures the page images of a static document. The answer comes on the main thread: the sizes by
 * page id ("0001"), then the size of the first page; onError when no page could be measured.
 */
public class HttpReqUtils {
    /**
     * A single client serves all requests so its connections can be reused.
     */
    private static final OkHttpClient client = new OkHttpClient();
    private static final Handler mainHandle = new Handler(Looper.getMainLooper());

    public static void reqDocSize(final String docId, final String bkFile, final int pageCount, final OnHttpReqUtilsListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Map<String, Point> sizes = new HashMap<>();
                // Pages are numbered from 1, so a pageCount of 0 or less measures nothing and ends
                // in onError.
                for (int i = 1; i <= pageCount; i++) {
                    Point size = measure(LoadImageUtils.getPageNum(bkFile, i));
                    if (size != null) {
                        sizes.put(LoadImageUtils.getPageId(i), size);
                    }
                }
                mainHandle.post(new Runnable() {
                    @Override
                    public void run() {
                        if (sizes.isEmpty()) {
                            listener.onError();
                            return;
                        }
                        listener.onDocSize(sizes);
                        // Falls back to any measured page when page one failed. The map cannot be
                        // empty here because of the check above.
                        Point first = sizes.containsKey("0001") ? sizes.get("0001") : sizes.values().iterator().next();
                        listener.onOneSize(first.x, first.y);
                    }
                });
            }
        }, "doc-size-" + docId).start();
    }

    private static Point measure(String url) {
        try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                return null;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            // inJustDecodeBounds fills outWidth and outHeight without allocating the bitmap.
            options.inJustDecodeBounds = true;
            try (InputStream in = response.body().byteStream()) {
                BitmapFactory.decodeStream(in, null, options);
            }
            // A body that does not decode as an image leaves outWidth and outHeight non-positive,
            // which counts as a failed page.
            return options.outWidth > 0 && options.outHeight > 0 ? new Point(options.outWidth, options.outHeight) : null;
        } catch (Exception e) {
            return null;
        }
    }

    public interface OnHttpReqUtilsListener {
        void onDocSize(Map<String, Point> sizes);

        void onOneSize(int width, int height);

        void onError();
    }
}
