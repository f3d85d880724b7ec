/*
 * Robolectric tests of RestClient against the stub HTTP server. request wires success, error and
 * failure callbacks that append "success <body>", "error <code>" or "failure" to events, and next
 * waits for the oldest entry and removes it. The tests show that relative paths and params reach
 * the API host, that a 404 becomes an error while an unreachable port becomes a failure, that
 * HeaderInterceptor adds the stored session, and that a debug path is answered from a raw file.
 */
package com.dramevel.kooclassandroidcommonmodule.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.dramevel.kooclassandroidcommonmodule.app.Jqh;
import com.dramevel.kooclassandroidcommonmodule.net.calback.IError;
import com.dramevel.kooclassandroidcommonmodule.net.calback.IFailure;
import com.dramevel.kooclassandroidcommonmodule.net.calback.ISuccess;
import com.dramevel.kooclassandroidcommonmodule.utils.storage.XYPreference;
import com.dramevel.kooclassandroidmainsdk.data.Api;
import com.dramevel.kooclassandroidmainsdk.net.interceptor.HeaderInterceptor;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.net.ServerSocket;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.Interceptor;
import stubserver.HttpServer;
import stubserver.StubServers;

@RunWith(RobolectricTestRunner.class)
public class RestClientTest {

    /**
     * JUnit creates a new instance for each test, so each test starts with an empty list.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();

    @BeforeClass
    public static void startServers() throws Exception {
        StubServers.start();
    }

    private RestClient.RestClientBuilder request(String url) {
        return RestClient.builder().url(url)
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        events.add("success " + response);
                    }
                })
                .error(new IError() {
                    @Override
                    public void onError(int code, String msg) {
                        events.add("error " + code);
                    }
                })
                .failure(new IFailure() {
                    @Override
                    public void onFailure() {
                        events.add("failure");
                    }
                });
    }

    /**
     * Waits up to 10 seconds while running the main looper, where the callbacks are delivered.
     */
    private String next() throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (events.isEmpty() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertTrue("no reply", !events.isEmpty());
        return events.remove(0);
    }

    @Test
    public void relativeGetAndPostReachTheApiHostWithTheirParams() throws Exception {
        // The signalling list answers only a request that carries its token.
        request("/rqs/mgsvr").params("token", "rest-get").build().get();
        String reply = next();
        assertTrue(reply, reply.startsWith("success "));
        assertEquals(0, JSON.parseObject(reply.substring(8)).getIntValue("code"));

        request("/rqs/mgsvr").params("token", "rest-post").build().post();
        assertEquals(0, JSON.parseObject(next().substring(8)).getIntValue("code"));

        request("/rqs/mgsvr").build().get();
        assertEquals(401, JSON.parseObject(next().substring(8)).getIntValue("code"));
    }

    @Test
    public void aStatusOutsideTwoHundredsIsAnErrorAndNoReplyAFailure() throws Exception {
        // A 404 status goes to the error callback with the status code.
        request(Api.ROOM_HOST + "/no/such/path").build().get();
        assertEquals("error 404", next());

        int closedPort;
        // The port is bound and then released at once, so nothing listens there and the request
        // must end in onFailure.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        request("http://127.0.0.1:" + closedPort + "/api/v1/user-info").build().get();
        assertEquals("failure", next());
    }

    @Test
    public void theHeaderInterceptorSendsARequestOnceWithTheStoredSession() throws Exception {
        final List<String> sessions = new CopyOnWriteArrayList<>();
        // Adds a route to the running stub server that records each request's session header.
        // String.valueOf turns a missing header into "null".
        StubServers.start().route("/api/v1/header-check", request -> {
            sessions.add(String.valueOf(request.header("session")));
            return HttpServer.Response.ok(null);
        });
        Interceptor headers = new HeaderInterceptor();
        // The session is stored and the interceptor added only for this test; finally removes both
        // so other requests go out without them.
        XYPreference.saveHeaders("s-1", "x-1");
        Jqh.getInterceptors().add(headers);
        try {
            request("/api/v1/header-check").build().post();
            assertTrue(next().startsWith("success "));
            // Exactly one entry, "s-1", shows that the request reached the server once and carried
            // the stored session.
            assertEquals(Arrays.asList("s-1"), sessions);
        } finally {
            Jqh.getInterceptors().remove(headers);
            XYPreference.cleanHeader();
        }
    }

    @Test
    public void theDebugInterceptorAnswersItsUrlsWithTheRawFile() throws Exception {
        // No route serves this path: the answer is R.raw.test.
        request("/api/v1/test/anything").build().get();
        // The body is trimmed because the raw file may end with whitespace.
        assertEquals("success {\"code\":0,\"msg\":\"\",\"data\":{}}", next().trim());
    }
}
