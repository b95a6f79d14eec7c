// Stand-in for the servers this project talks to and cannot reach here (the app's config and
// content API, the SDKs' back ends): one HTTP server on a loopback port (JDK com.sun.net.httpserver).
// Each back end is a Routes class beside this one, registered in the constructor; it computes its
// answers from its own data file in stubs/server/ and from what it is sent.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

public final class StandInServer {

    /** One back end's paths. */
    public interface Routes {
        void register(StandInServer server);
    }

    /** The port the app's bundled config (res/raw/bauer_cly_android_config_8_0.xml) names. */
    public static final int DEFAULT_PORT = 8642;

    private final HttpServer http;

    /** Binds the loopback address; port 0 takes a free one. */
    public StandInServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        // each back end's routes, one line each: new XRoutes().register(this);
        new WelredorRoutes().register(this);
        new OblenoRoutes().register(this);
        new NorrilorRoutes().register(this);
        new ListenRoutes().register(this);
    }

    public StandInServer start() {
        http.start();
        return this;
    }

    public void stop() {
        http.stop(0);
    }

    /** The base address, e.g. http://127.0.0.1:PORT */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void handle(String path, HttpHandler handler) {
        http.createContext(path, exchange -> {
            try {
                handler.handle(exchange);
            } catch (RuntimeException e) {
                respond(exchange, 500, "text/plain", String.valueOf(e));
            } finally {
                exchange.close();
            }
        });
    }

    /** A data file of stubs/server/ as text. */
    public static String data(String name) throws IOException {
        return Files.readString(Path.of("stubs", "server", name));
    }

    public static String body(HttpExchange exchange) throws IOException {
        return new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    public static void respond(HttpExchange exchange, int status, String contentType, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
    }

    /** Runs the server until the process ends: {@code StandInServer [port]}, by default the config's port. */
    public static void main(String[] args) throws IOException {
        StandInServer server = new StandInServer(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT).start();
        System.out.println("stand-in server at " + server.url());
    }
}
