/*
 * Serves a canned reply for matching requests without contacting the server. Its intercept checks
 * whether the request url's text contains debugUrl. If it does, the raw resource is returned as a
 * 200 JSON response; otherwise the request is passed down the chain unchanged.
 */
package com.dramevel.kooclassandroidcommonmodule.net.interceptors;

import com.dramevel.kooclassandroidcommonmodule.app.Jqh;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Answers every request whose url holds the key with the raw resource's text (200, JSON) instead
 * of asking the server; other requests go on.
 */
public class DebugInterceptor implements Interceptor {

    private final String debugUrl;
    private final int debugRawId;

    public DebugInterceptor(String debugUrl, int rawId) {
        this.debugUrl = debugUrl;
        this.debugRawId = rawId;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        // This is a substring match on the whole url, query included. A key such as "list" matches
        // every url containing it.
        if (!chain.request().url().toString().contains(debugUrl)) {
            return chain.proceed(chain.request());
        }
        return new Response.Builder()
                .request(chain.request())
                .protocol(Protocol.HTTP_1_1)
                .code(200)
                .message("OK")
                .body(ResponseBody.create(MediaType.parse("application/json; charset=utf-8"), rawBytes()))
                .build();
    }

    /**
     * Reads the whole raw resource into memory each time a request matches. The try-with-resources
     * closes the stream even when a read fails.
     */
    private byte[] rawBytes() throws IOException {
        try (InputStream in = Jqh.getApplicationContext().getResources().openRawResource(debugRawId)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        }
    }
}
