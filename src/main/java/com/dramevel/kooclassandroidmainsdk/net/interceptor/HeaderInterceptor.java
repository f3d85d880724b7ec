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
        String _cookie = XYPreference.getHeaderSession();
        String _xyid = XYPreference.getHeaderXYID();
        if (_cookie != null || _xyid != null) {
            // send the request carrying the stored session headers
            okhttp3.Request.Builder requestBuilder = chain.request().newBuilder();
            requestBuilder.header("session", _cookie);
            requestBuilder.header("_xy_id", _xyid);
            return chain.proceed(requestBuilder.build());
        }

        // The request goes out without the stored headers only when neither header is stored.
        return chain.proceed(chain.request());
    }

    private void saveSessionFromHeader(String headers[]) {
        String session = null, _xy_id = null;
        // each header name is followed by its value in the next entry
        for (int i = 0; i < headers.length; i++) {
            String s = headers[i];
            if ("session".equals(s)) {
                if ((++i) < headers.length) {
                    session = headers[i];
                }
            } else if ("_xy_id".equals(s)) {
                if ((++i) < headers.length) {
                    _xy_id = headers[i];
                }
            }
        }
        if (session != null && _xy_id != null) {
            XYPreference.saveHeaders(session, _xy_id);
        }
    }
}
