/*
 * Serves HTTP/1.1 on loopback from a cached thread pool, one task per connection, answering its
 * requests in turn. Each request is routed first by exact path, then by the first registered
 * prefix it starts with. A route that throws is answered with status 500 and a JSON error.
 */
package stubserver;

import com.alibaba.fastjson.JSONObject;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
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

    private final ServerSocket server;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final Map<String, Route> routes = new HashMap<>();
    private final Map<String, Route> prefixRoutes = new LinkedHashMap<>();

    public HttpServer(int port) throws IOException {
        server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
    }

    public void start() {
        pool.execute(new Runnable() {
            @Override
            public void run() {
                while (!server.isClosed()) {
                    try {
                        final Socket socket = server.accept();
                        pool.execute(new Runnable() {
                            @Override
                            public void run() {
                                serve(socket);
                            }
                        });
                    } catch (IOException closed) {
                        return;
                    }
                }
            }
        });
    }

    public void stop() {
        try {
            server.close();
        } catch (IOException ignored) {
        }
        pool.shutdownNow();
    }

    public int getPort() {
        return server.getLocalPort();
    }

    /** Answers the path exactly. */
    public void route(String path, Route route) {
        routes.put(path, route);
    }

    /** Answers every path under the prefix. */
    public void routePrefix(String prefix, Route route) {
        prefixRoutes.put(prefix, route);
    }

    /**
     * Answers the requests of one connection in turn. The request target is taken as the client
     * sends it, with any character a real server takes (the rooms' tokens hold '|').
     */
    private void serve(Socket socket) {
        try (Socket connection = socket) {
            InputStream in = new BufferedInputStream(connection.getInputStream());
            OutputStream out = connection.getOutputStream();
            Request request;
            // A client's "Connection: close" is not acted on here, whereas a real server closes
            // after answering such a request; this loop waits for the client to hang up.
            while ((request = parse(in)) != null) {
                Response response = answer(request);
                StringBuilder head = new StringBuilder("HTTP/1.1 ").append(response.status).append(" \r\n");
                head.append("Content-Type: ").append(response.contentType).append("\r\n");
                for (Map.Entry<String, String> header : response.headers.entrySet()) {
                    head.append(header.getKey()).append(": ").append(header.getValue()).append("\r\n");
                }
                head.append("Content-Length: ").append(response.body.length).append("\r\n\r\n");
                out.write(head.toString().getBytes(StandardCharsets.UTF_8));
                if (!"HEAD".equals(request.method)) {
                    out.write(response.body);
                }
                out.flush();
            }
        } catch (IOException ignored) {
            // the client went away
        }
    }

    private Response answer(Request request) {
        try {
            Route route = routes.get(request.path);
            if (route == null) {
                for (Map.Entry<String, Route> entry : prefixRoutes.entrySet()) {
                    if (request.path.startsWith(entry.getKey())) {
                        route = entry.getValue();
                        break;
                    }
                }
            }
            return route == null ? Response.status(404) : route.handle(request);
        } catch (Exception e) {
            e.printStackTrace();
            Response response = Response.error(500, String.valueOf(e.getMessage()));
            response.status = 500;
            return response;
        }
    }

    /** The next request of the connection, or null at its end. */
    private static Request parse(InputStream in) throws IOException {
        String line = readLine(in);
        // An empty line ends the connection here, whereas HTTP/1.1 asks a server to skip an empty
        // line sent ahead of a request line.
        if (line == null || line.isEmpty()) {
            return null;
        }
        String[] parts = line.split(" ");
        Request request = new Request();
        request.method = parts[0];
        String target = parts[1];
        int query = target.indexOf('?');
        // URLDecoder turns '+' into a space, as in form data; in a URL path HTTP takes '+' as
        // itself.
        request.path = URLDecoder.decode(query < 0 ? target : target.substring(0, query), "UTF-8");
        readParams(query < 0 ? null : target.substring(query + 1), request.params);
        while ((line = readLine(in)) != null && !line.isEmpty()) {
            int colon = line.indexOf(':');
            if (colon > 0) {
                request.headers.put(line.substring(0, colon).trim().toLowerCase(), line.substring(colon + 1).trim());
            }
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
        String length = request.header("Content-Length");
        // Only Content-Length sizes the body; a chunked body, which HTTP/1.1 servers must accept,
        // is not read here.
        request.body = new byte[length == null ? 0 : Integer.parseInt(length)];
        int read = 0;
        while (read < request.body.length) {
            int n = in.read(request.body, read, request.body.length - read);
            if (n < 0) {
                return null;
            }
            read += n;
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

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != '\n') {
            if (b < 0) {
                return line.size() == 0 ? null : line.toString("UTF-8");
            }
            if (b != '\r') {
                line.write(b);
            }
        }
        return line.toString("UTF-8");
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
