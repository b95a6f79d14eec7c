package com.renvolia.framework.model;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * An HTTP server on 127.0.0.1 for the feed tests: serves set bodies by path (404 otherwise) and
 * records each request.
 */
public class LoopbackServer implements AutoCloseable {

    public static class Served {
        public final String path;
        public final String method;
        public final Headers headers;
        public final String body;

        Served(String path, String method, Headers headers, String body) {
            this.path = path;
            this.method = method;
            this.headers = headers;
            this.body = body;
        }
    }

    private final HttpServer server;
    private final Map<String, Integer> statuses = new ConcurrentHashMap<>();
    private final Map<String, String> bodies = new ConcurrentHashMap<>();
    private final Map<String, String> responseHeaders = new ConcurrentHashMap<>();
    public final List<Served> requests = new CopyOnWriteArrayList<>();

    public LoopbackServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            requests.add(new Served(path, exchange.getRequestMethod(), exchange.getRequestHeaders(), read(exchange.getRequestBody())));
            Integer status = statuses.get(path);
            byte[] body = bodies.getOrDefault(path, "").getBytes(StandardCharsets.UTF_8);
            responseHeaders.forEach((name, value) -> exchange.getResponseHeaders().set(name, value));
            exchange.sendResponseHeaders(status != null ? status : 404, body.length == 0 ? -1 : body.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(body);
            }
        });
        server.start();
    }

    public void serve(String path, int status, String body) {
        statuses.put(path, status);
        bodies.put(path, body);
    }

    public void setResponseHeader(String name, String value) {
        responseHeaders.put(name, value);
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public int hits(String path) {
        int hits = 0;
        for (Served s : requests) {
            if (s.path.equals(path)) {
                hits++;
            }
        }
        return hits;
    }

    /**
     * A URL on a loopback port nothing listens on.
     */
    public static String refusedUrl(String path) throws IOException {
        int port;
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = socket.getLocalPort();
        }
        return "http://127.0.0.1:" + port + path;
    }

    private static String read(InputStream is) throws IOException {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int n;
        while ((n = is.read(buffer)) != -1) {
            os.write(buffer, 0, n);
        }
        return os.toString("UTF-8");
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
