/*
 * Stand-in for the product server that the engine pings and asks for the latest version, which
 * can't be had here: a small HTTP server on this machine. POST /api/v1/ping takes the ping payload
 * (JSON), keeps it and answers with the number of pings received; GET
 * /api/v1/products/<product>/version answers with the product and the latest version set (404
 * while none is set).
 */
package productserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductServer {

    private static final String PRODUCTS = "/api/v1/products/";

    private final HttpServer server;
    private final List<JSONObject> pings = new ArrayList<>();
    private volatile String latestVersion;

    private ProductServer(HttpServer server) {
        this.server = server;
        server.createContext("/api/v1/ping", this::ping);
        server.createContext(PRODUCTS, this::version);
        server.start();
    }

    /** Starts a server on the loopback address; port 0 takes a free one. */
    public static ProductServer start(int port) throws IOException {
        return new ProductServer(HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0));
    }

    /** The server address, as the client's setting takes it. */
    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The version the server names as the latest one. */
    public void setLatestVersion(String version) {
        latestVersion = version;
    }

    public synchronized List<JSONObject> getPings() {
        return new ArrayList<>(pings);
    }

    private void ping(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            answer(exchange, 405, "{\"error\":\"POST only\"}");
            return;
        }
        try {
            JSONObject ping = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            int count;
            synchronized (this) {
                pings.add(ping);
                count = pings.size();
            }
            answer(exchange, 200, "{\"pings\":" + count + "}");
        } catch (JSONException e) {
            answer(exchange, 400, "{\"error\":\"payload is not JSON\"}");
        }
    }

    private void version(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String product = path.endsWith("/version") ? path.substring(PRODUCTS.length(), path.length() - "/version".length()) : null;
        String version = product == null ? null : latestVersion;
        if (!"GET".equals(exchange.getRequestMethod())) {
            answer(exchange, 405, "{\"error\":\"GET only\"}");
        } else if (version == null) {
            answer(exchange, 404, "{\"error\":\"unknown product\"}");
        } else {
            answer(exchange, 200, "{\"product\":" + JSONObject.quote(product) + ",\"version\":" + JSONObject.quote(version) + "}");
        }
    }

    private static void answer(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
