package com.pspdfkit.framework;

import android.support.annotation.NonNull;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Connections to the product server. Its address comes from the system property
 * {@code pspdfkit.serverUrl} (scheme, host and port); without it no request is made.
 */
final class HttpClient2 {

    private HttpClient2() {
    }

    @NonNull
    static HttpURLConnection openConnection(@NonNull String path) throws IOException {
        // Read on every call, so a change to the property applies to the next connection.
        String server = System.getProperty("pspdfkit.serverUrl");
        if (server == null || server.isEmpty()) {
            throw new IOException("No product server set (system property pspdfkit.serverUrl)");
        }
        // Plain concatenation, so the path or the server value must supply the slash between them.
        return (HttpURLConnection) new URL(server + path).openConnection();
    }

    /** The response body as UTF-8 text; an error status gives the error body. */
    @NonNull
    static String readBody(@NonNull HttpURLConnection connection) throws IOException {
        // getResponseCode sends the request. For a status of 400 or above the body comes from the
        // error stream, which may be null. A null stream gives an empty string.
        InputStream in = connection.getResponseCode() >= 400 ? connection.getErrorStream() : connection.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (in != null) {
            try {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) >= 0; ) {
                    out.write(buffer, 0, n);
                }
            } finally {
                in.close();
            }
        }
        return out.toString("UTF-8");
    }
}
