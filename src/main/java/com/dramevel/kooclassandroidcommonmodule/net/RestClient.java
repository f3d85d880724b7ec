package com.dramevel.kooclassandroidcommonmodule.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.dramevel.kooclassandroidcommonmodule.app.Jqh;
import com.dramevel.kooclassandroidcommonmodule.app.SignHandler;
import com.dramevel.kooclassandroidcommonmodule.net.calback.IError;
import com.dramevel.kooclassandroidcommonmodule.net.calback.IFailure;
import com.dramevel.kooclassandroidcommonmodule.net.calback.ISuccess;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * One HTTP request on okhttp, built with builder(): a url (a relative one is joined to the API host
 * given to Jqh.withApiHost), params (the query of a GET, the form of a POST) and the callbacks,
 * which run on the main thread. The session cookies live in cookieStore from init on. A 401 reply
 * (the session is gone) is also handed to SignHandler, which signs the user out.
 */
public class RestClient {

    /** Set by init; null before. */
    public static PersistentCookieStore cookieStore;

    /**
     * okhttp calls back on its own threads, so every callback below is posted through this
     * main-looper Handler.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /**
     * Created lazily in client() under the class lock; it carries the 10 s connect and 20 s read
     * timeouts.
     */
    private static OkHttpClient baseClient;

    private final String url;
    private final Map<String, Object> params;
    private final ISuccess success;
    private final IError error;
    private final IFailure failure;

    /**
     * Uses the application context so the store does not hold an activity. Requests sent before
     * init get no cookie jar, so they neither send nor keep cookies.
     */
    public static void init(Context context) {
        cookieStore = new PersistentCookieStore(context.getApplicationContext());
    }

    public static RestClientBuilder builder() {
        return new RestClientBuilder();
    }

    RestClient(RestClientBuilder builder) {
        this.url = builder.url;
        // Takes the builder's map itself, not a copy, so params put on that builder later also
        // reach this client.
        this.params = builder.params;
        this.success = builder.success;
        this.error = builder.error;
        this.failure = builder.failure;
    }

    /**
     * HttpUrl.get throws on a url it cannot parse. As an example, url "user/list" with params
     * page=2 becomes the API host + "user/list?page=2". Each value goes through String.valueOf, so
     * a null value is sent as "null".
     */
    public void get() {
        HttpUrl.Builder urlBuilder = HttpUrl.get(fullUrl()).newBuilder();
        for (Map.Entry<String, Object> param : params.entrySet()) {
            urlBuilder.addQueryParameter(param.getKey(), String.valueOf(param.getValue()));
        }
        send(new Request.Builder().url(urlBuilder.build()).get().build());
    }

    /**
     * Sends the params as a url-encoded form body, in the order they were added.
     */
    public void post() {
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, Object> param : params.entrySet()) {
            form.add(param.getKey(), String.valueOf(param.getValue()));
        }
        send(new Request.Builder().url(fullUrl()).post(form.build()).build());
    }

    /**
     * The prefix check is case-sensitive, and nothing is added between the host and the path. A
     * relative url "/user" becomes the host + "/user", so the host and the path must agree on
     * where the slash goes.
     */
    private String fullUrl() {
        String trimmed = url.trim();
        if (trimmed.startsWith("http://") || trimmed.startsWith("https://")) {
            return trimmed;
        }
        return Jqh.getApiHost() + trimmed;
    }

    /**
     * Builders from newBuilder share the base client's connection pool and dispatcher. Building a
     * fresh client per request therefore stays cheap while still picking up the current
     * interceptors.
     */
    private static synchronized OkHttpClient client() {
        if (baseClient == null) {
            baseClient = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(20, TimeUnit.SECONDS)
                    .build();
        }
        // The interceptors are read per request, as Jqh holds them now.
        OkHttpClient.Builder builder = baseClient.newBuilder();
        // Interceptors are added in the order Jqh returns them, so they run in that order.
        for (Interceptor interceptor : Jqh.getInterceptors()) {
            builder.addInterceptor(interceptor);
        }
        if (cookieStore != null) {
            builder.cookieJar(cookieStore);
        }
        return builder.build();
    }

    private void send(Request request) {
        client().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        if (failure != null) {
                            failure.onFailure();
                        }
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) {
                // Code, message and body are all read here, on the okhttp thread, because the body
                // can be read only once.
                final int code = response.code();
                final String message = response.message();
                final String body;
                try {
                    body = response.body() == null ? "" : response.body().string();
                } catch (IOException e) {
                    // A body that fails to read is reported through the failure callback, like a
                    // network error, and not through error; the return skips the post below.
                    onFailure(call, e);
                    return;
                } finally {
                    // Closes the response on every path, including a successful read.
                    response.close();
                }
                // isSuccessful means a status from 200 to 299; any other status goes to the error
                // callback.
                final boolean ok = response.isSuccessful();
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        if (ok && success != null) {
                            success.onSuccess(body);
                        } else if (!ok && error != null) {
                            error.onError(code, message);
                        }
                        // This runs whether or not an error callback is set, and only after that
                        // callback.
                        if (code == 401) {
                            SignHandler.onSignOut();
                        }
                    }
                });
            }
        });
    }

    /**
     * params is a LinkedHashMap, so the query or form follows the order of the params() calls.
     * Putting the same key twice keeps only the later value.
     */
    public static class RestClientBuilder {
        private String url;
        private final Map<String, Object> params = new LinkedHashMap<>();
        private ISuccess success;
        private IError error;
        private IFailure failure;

        public RestClientBuilder url(String url) {
            this.url = url;
            return this;
        }

        public RestClientBuilder params(String key, Object value) {
            params.put(key, value);
            return this;
        }

        public RestClientBuilder success(ISuccess success) {
            this.success = success;
            return this;
        }

        public RestClientBuilder error(IError error) {
            this.error = error;
            return this;
        }

        public RestClientBuilder failure(IFailure failure) {
            this.failure = failure;
            return this;
        }

        /**
         * Every build() makes a new client that shares this builder's params map.
         */
        public RestClient build() {
            return new RestClient(this);
        }
    }
}
