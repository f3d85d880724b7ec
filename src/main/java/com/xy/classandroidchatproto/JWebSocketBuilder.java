/*
 * Chained builder for JWebSocket. build() passes the stored values straight to the constructor, so
 * a malformed URL surfaces there as a URISyntaxException and a null URL as an exception from URI.
 */
package com.xy.classandroidchatproto;

import java.net.URISyntaxException;

public class JWebSocketBuilder {
    private String url;
    /**
     * This 3000 ms connect timeout applies when withTimeOut is never called.
     */
    private int timeout = 3 * 1000;
    private JWebSocket.OnJWebSocketListener listener;

    public JWebSocketBuilder withUrl(String url) {
        this.url = url;
        return this;
    }

    public JWebSocketBuilder withTimeOut(int timeout) {
        this.timeout = timeout;
        return this;
    }

    public JWebSocketBuilder withListener(JWebSocket.OnJWebSocketListener listener) {
        this.listener = listener;
        return this;
    }

    public static JWebSocketBuilder newBuilder() {
        return new JWebSocketBuilder();
    }

    public JWebSocket build() throws URISyntaxException {
        return new JWebSocket(url, timeout, listener);
    }
}
