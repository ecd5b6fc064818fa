/*
 * Stand-in for the tracking server, which can't be had here: a small HTTP server on this machine
 * that takes the tracking client's POST at <log URL><client key>, un-gzips and parses its JSON,
 * and keeps and prints each page view it received.
 */
package trackingserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrackingServer {

    private static final String PATH = "/els/m/";

    private final HttpServer server;

    private final List<JSONObject> pageViews = new ArrayList<>();

    private TrackingServer(HttpServer server) {
        this.server = server;
        server.createContext(PATH, this::handle);
        server.start();
    }

    /** Starts a server on the loopback address; port 0 takes a free one. */
    public static TrackingServer start(int port) throws IOException {
        return new TrackingServer(HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0));
    }

    /** The log URL the client appends its client key to. */
    public String getLogUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + PATH;
    }

    public void stop() {
        server.stop(0);
    }

    /** Each page view received so far, with "clientKey", "emvid" and "emhost" of its request added. */
    public synchronized List<JSONObject> getPageViews() {
        return new ArrayList<>(pageViews);
    }

    /** Waits until at least count page views have come, or the timeout has passed. */
    public synchronized List<JSONObject> awaitPageViews(int count, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (pageViews.size() < count && System.currentTimeMillis() < end) {
            wait(Math.max(1, end - System.currentTimeMillis()));
        }
        return getPageViews();
    }

    private void handle(HttpExchange exchange) throws IOException {
        List<JSONObject> received = new ArrayList<>();
        int status = 200;
        try {
            if (!"POST".equals(exchange.getRequestMethod())) {
                status = 405;
            } else {
                String clientKey = exchange.getRequestURI().getPath().substring(PATH.length());
                InputStream in = exchange.getRequestBody();
                if ("gzip".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
                    in = new GZIPInputStream(in);
                }
                JSONObject request = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                JSONArray items = request.getJSONArray("req");
                for (int i = 0; i < items.length(); i++) {
                    JSONObject pageView = items.getJSONObject(i);
                    pageView.put("clientKey", clientKey);
                    pageView.put("emvid", request.getString("emvid"));
                    pageView.put("emhost", request.getString("emhost"));
                    received.add(pageView);
                }
            }
        } catch (IOException | JSONException e) {
            status = 400;
        }
        // Answered before the page views are kept, so that a waiting caller may stop the server.
        exchange.sendResponseHeaders(status, -1);
        exchange.close();
        keep(received);
    }

    private synchronized void keep(List<JSONObject> received) {
        for (JSONObject pageView : received) {
            System.out.println("tracking server received: " + pageView);
        }
        pageViews.addAll(received);
        notifyAll();
    }
}
