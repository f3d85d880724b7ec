package stubserver;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Stand-in for the backend's HTTP API: one loopback server for every host the program names (the
 * setting of HostSetting points them all here). Each routes class registers its routes; a route
 * answers from the state the stand-ins keep (StubData).
 */
public class HttpServer {

    /** One request: its method, path, query and form parameters, headers and cookies. */
    public static class Request {
        public String method;
        public String path;
        public final Map<String, String> params = new LinkedHashMap<>();
        public final Map<String, String> headers = new HashMap<>();
        public final Map<String, String> cookies = new HashMap<>();
        public byte[] body = new byte[0];

        public String param(String name) {
            return params.get(name);
        }

        public String header(String name) {
            return headers.get(name.toLowerCase());
        }

        public String bodyText() {
            return new String(body, StandardCharsets.UTF_8);
        }
    }

    /** One answer; JSON by default. */
    public static class Response {
        public int status = 200;
        public String contentType = "application/json; charset=utf-8";
        public byte[] body = new byte[0];
        public final Map<String, String> headers = new LinkedHashMap<>();

        public static Response text(String contentType, String text) {
            Response response = new Response();
            response.contentType = contentType;
            response.body = text.getBytes(StandardCharsets.UTF_8);
            return response;
        }

        public static Response json(Object json) {
            return text("application/json; charset=utf-8", json instanceof String ? (String) json : JSONObject.toJSONString(json));
        }

        /** The usual reply: {"code":0,"msg":"ok","data":data}. */
        public static Response ok(Object data) {
            JSONObject reply = new JSONObject(true);
            reply.put("code", 0);
            reply.put("msg", "ok");
            reply.put("data", data);
            return json(reply);
        }

        /** A refused request: {"code":code,"msg":msg}. */
        public static Response error(int code, String msg) {
            JSONObject reply = new JSONObject(true);
            reply.put("code", code);
            reply.put("msg", msg);
            return json(reply);
        }

        public static Response status(int status) {
            Response response = new Response();
            response.status = status;
            return response;
        }
    }

    public interface Route {
        Response handle(Request request) throws Exception;
    }

    private final com.sun.net.httpserver.HttpServer server;
    private final Map<String, Route> routes = new HashMap<>();
    private final Map<String, Route> prefixRoutes = new LinkedHashMap<>();

    public HttpServer(int port) throws IOException {
        server = com.sun.net.httpserver.HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", this::serve);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** Answers the path exactly. */
    public void route(String path, Route route) {
        routes.put(path, route);
    }

    /** Answers every path under the prefix. */
    public void routePrefix(String prefix, Route route) {
        prefixRoutes.put(prefix, route);
    }

    private void serve(HttpExchange exchange) throws IOException {
        Response response;
        try {
            Request request = parse(exchange);
            Route route = routes.get(request.path);
            if (route == null) {
                for (Map.Entry<String, Route> entry : prefixRoutes.entrySet()) {
                    if (request.path.startsWith(entry.getKey())) {
                        route = entry.getValue();
                        break;
                    }
                }
            }
            response = route == null ? Response.status(404) : route.handle(request);
        } catch (Exception e) {
            e.printStackTrace();
            response = Response.error(500, String.valueOf(e.getMessage()));
            response.status = 500;
        }
        exchange.getResponseHeaders().set("Content-Type", response.contentType);
        for (Map.Entry<String, String> header : response.headers.entrySet()) {
            exchange.getResponseHeaders().add(header.getKey(), header.getValue());
        }
        boolean head = "HEAD".equals(exchange.getRequestMethod());
        exchange.sendResponseHeaders(response.status, head || response.body.length == 0 ? -1 : response.body.length);
        if (!head && response.body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(response.body);
            }
        }
        exchange.close();
    }

    private static Request parse(HttpExchange exchange) throws IOException {
        Request request = new Request();
        request.method = exchange.getRequestMethod();
        String rawPath = exchange.getRequestURI().getRawPath();
        request.path = URLDecoder.decode(rawPath, "UTF-8");
        readParams(exchange.getRequestURI().getRawQuery(), request.params);
        for (Map.Entry<String, java.util.List<String>> header : exchange.getRequestHeaders().entrySet()) {
            request.headers.put(header.getKey().toLowerCase(), header.getValue().get(0));
        }
        String cookie = request.header("Cookie");
        if (cookie != null) {
            for (String pair : cookie.split(";")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    request.cookies.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
                }
            }
        }
        try (InputStream in = exchange.getRequestBody()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            request.body = out.toByteArray();
        }
        String type = request.header("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            readParams(request.bodyText(), request.params);
        } else if (type != null && type.startsWith("application/json") && request.body.length > 0) {
            JSONObject json = JSONObject.parseObject(request.bodyText());
            for (String key : json.keySet()) {
                request.params.put(key, json.getString(key));
            }
        }
        return request;
    }

    private static void readParams(String raw, Map<String, String> into) throws IOException {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            into.put(key, value);
        }
    }
}
