package com.dramevel.kooclassandroidmainsdk.net.interceptor;

import com.dramevel.kooclassandroidcommonmodule.utils.storage.XYPreference;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * If either stored header exists, the call proceeds once with both headers set.
 */
public class HeaderInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        String session = XYPreference.getHeaderSession();
        String xyId = XYPreference.getHeaderXYID();
        if (session != null || xyId != null) {
            // send the request carrying the stored session headers
            okhttp3.Request.Builder requestBuilder = chain.request().newBuilder();
            requestBuilder.header("session", session);
            requestBuilder.header("_xy_id", xyId);
            return chain.proceed(requestBuilder.build());
        }

        // The request goes out without the stored headers only when neither header is stored.
        return chain.proceed(chain.request());
    }

    private void saveSessionFromHeader(String headers[]) {
        String session = null, xyId = null;
        // each header name is followed by its value in the next entry
        for (int i = 0; i < headers.length; i++) {
            String name = headers[i];
            if ("session".equals(name)) {
                if ((++i) < headers.length) {
                    session = headers[i];
                }
            } else if ("_xy_id".equals(name)) {
                if ((++i) < headers.length) {
                    xyId = headers[i];
                }
            }
        }
        if (session != null && xyId != null) {
            XYPreference.saveHeaders(session, xyId);
        }
    }
}
