/*
 * Sends a batch of items to a log endpoint and saves the batch to a private file if sending fails.
 * run builds one JSON object holding a version tag, visitor ID, host and a "req" array of items in
 * relative-time form, then gzips it and posts it to logUrl + clientKey. Any exception, including a
 * non-2xx reply, switches the items to absolute-time form and writes at most the last 30 to
 * "emos.json", in the "submit-time" form that SubmitItem.getInstanceFromSaved reads.
 */
package de.dorsalin.android.tracking.impl;

import android.content.Context;
import android.os.Build;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Locale;
import java.util.zip.GZIPOutputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONObject;

public class TrackingRequestExecutor implements Runnable {

    private static final String CONTENT_TYPE_JSON = "text/plain";

    private static final String HEADER_USER_AGENT = "User-Agent";

    private static final String HEADER_ACCEPT_LANGUAGE = "Accept-Language";

    private static final String EMOS_VERSION = "droid1.0";

    private static final String GZIP = "gzip";

    private static final String CHARSET_UTF8 = "UTF-8";

    /**
     * Built once when the class loads, so the language it contains is the one that was set at that
     * moment.
     */
    private static final String USER_AGENT = buildUserAgent("EmosTrack", "1.0");

    private final List<SubmitItem> items;

    private final String visitorId;

    private final String hostname;

    private final String clientKey;

    private final String logUrl;

    private final Context context;

    public TrackingRequestExecutor(List<SubmitItem> items, String visitorId, String hostname, String clientKey,
            String logUrl, Context context) {
        this.items = items;
        this.visitorId = visitorId;
        this.hostname = hostname;
        this.clientKey = clientKey;
        this.logUrl = logUrl;
        this.context = context;
    }

    @Override
    public void run() {
        try {
            JSONObject object = new JSONObject();
            object.put("emosV", EMOS_VERSION);
            object.put("emvid", visitorId);
            object.put("emhost", hostname);

            JSONArray jsonArray = new JSONArray();
            object.put("req", jsonArray);

            // A single timestamp for the whole batch keeps every tdiff measured against the same
            // moment.
            long currentTime = System.currentTimeMillis();

            for (SubmitItem item : items) {
                // Rewrites each item's shared properties in place, and the failure path relies on
                // createJSONTimeAbsolute to reverse this.
                JSONObject poll = item.createJSONTimeDiff(currentTime);
                jsonArray.put(poll);
            }

            HttpClient httpclient = new DefaultHttpClient();
            // No separator is inserted, so logUrl must already end exactly where the key begins.
            HttpPost httppost = new HttpPost(logUrl + clientKey);

            HttpParams httpParameters = new BasicHttpParams();
            // Both timeouts are 10000 ms, one for connecting and one for waiting on data.
            HttpConnectionParams.setConnectionTimeout(httpParameters, 10000);
            HttpConnectionParams.setSoTimeout(httpParameters, 10000);
            httppost.setParams(httpParameters);

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            GZIPOutputStream gzip = new GZIPOutputStream(baos);
            gzip.write(object.toString().getBytes(CHARSET_UTF8));
            // close writes the gzip trailer, and reading baos before it would give a truncated
            // stream.
            gzip.close();

            ByteArrayEntity body = new ByteArrayEntity(baos.toByteArray());
            httppost.setEntity(body);
            body.setContentType(CONTENT_TYPE_JSON);
            body.setContentEncoding(GZIP);
            httppost.setHeader(HEADER_ACCEPT_LANGUAGE, Locale.getDefault().getLanguage());
            httppost.setHeader(HEADER_USER_AGENT, USER_AGENT);

            HttpResponse response = httpclient.execute(httppost);
            // Draining the body releases the connection before the manager is shut down.
            response.getEntity().consumeContent();

            httpclient.getConnectionManager().shutdown();

            int status = response.getStatusLine().getStatusCode();
            if (status < 200 || status >= 300) {
                // A non-2xx status is thrown so it takes the same save path as a network error.
                throw new Exception("Unexpected HTTP status " + status);
            }

        } catch (Exception e) {
            // Any failure, including a response status outside 2xx, lands here.
            try {
                // On failure keep at most the 30 newest items for a later retry
                List<SubmitItem> backup = items;
                // Example: with 45 items, a subList view keeps indices 15 to 44.
                if (items.size() > 30) {
                    backup = items.subList(items.size() - 30, items.size());
                }

                JSONArray jsonArray = new JSONArray();

                for (SubmitItem item : backup) {
                    JSONObject poll = item.createJSONTimeAbsolute();
                    jsonArray.put(poll);
                }

                // MODE_PRIVATE without append replaces any earlier file, so only this batch
                // remains.
                FileOutputStream fos = context.openFileOutput("emos.json", Context.MODE_PRIVATE);
                fos.write(jsonArray.toString().getBytes(CHARSET_UTF8));
                fos.close();

                e.printStackTrace();
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }

    /**
     * Produces e.g. "Mozilla/5.0 (Linux; U; Android <release>; <language>; <model> Build/<id>;
     * <manufacturer>; <prefix> <version>)" from the Build fields and the default locale.
     */
    public static String buildUserAgent(String prefix, String version) {

        StringBuilder sb = new StringBuilder();
        sb.append("Mozilla/5.0 "); // Mozilla compatible
        sb.append("(Linux; U; Android ").append(Build.VERSION.RELEASE);
        sb.append("; ").append(Locale.getDefault().getLanguage());
        sb.append("; ").append(Build.MODEL);
        sb.append(" Build/").append(Build.ID);
        sb.append("; ").append(Build.MANUFACTURER);
        sb.append("; ").append(prefix).append(" ").append(version).append(")"); // my app

        return sb.toString();
    }

}
