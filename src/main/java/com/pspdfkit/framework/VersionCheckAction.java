/*
 * Rx action that GETs the library's version endpoint on a scheduler worker and reports the
 * response to a native callback, with the same result and error reporting as ServerPingAction. No
 * request body is sent, so output is disabled. The worker is unsubscribed once the call finishes,
 * whether the request succeeded or threw.
 */
package com.pspdfkit.framework;

import com.pspdfkit.framework.jni.NativeResponseCallback;

import java.net.HttpURLConnection;

import rx.Scheduler;
import rx.functions.Action0;

/**
 * Checks for updates.
 */
public final class VersionCheckAction implements Action0 {
    final NativeResponseCallback callback;
    final Scheduler.Worker worker;
    public VersionCheckAction(NativeResponseCallback callback, Scheduler.Worker worker){
        this.callback=callback;
        this.worker=worker;
    }

    @Override
    public final void call(){
            try {
                HttpURLConnection connection = HttpClient2.openConnection("/api/v1/products/pspdfkit-android/version");
                connection.setDoOutput(false);
                connection.setDoInput(true);
                connection.setUseCaches(false);
                connection.setRequestMethod("GET");
                connection.connect();
                // Blocks until the server responds; the body is then read while the connection is
                // still open.
                final int statusCode = connection.getResponseCode();
                final String body = HttpClient2.readBody(connection);
                connection.disconnect();
                ServerInfo.HttpResult result = new ServerInfo.HttpResult(statusCode, body);
                if (this.callback != null) {
                    this.callback.didReceiveResponse(result.body.getBytes("UTF-8"), result.statusCode, false, null);
                }
            } catch (final Exception e) {
                if (this.callback != null) {
                    // Any failure, such as a connection or read error, arrives as a null body with
                    // status 0 and the exception text.
                    this.callback.didReceiveResponse(null, 0, true, e.toString());
                }
            }
            this.worker.unsubscribe();
    }
}
