/*
 * Rx action that POSTs a binary payload to the ping endpoint on a scheduler worker and passes the
 * outcome to a native callback. A response is delivered as the body's UTF-8 bytes with the status
 * code and the error flag false. Any exception is delivered as a null body, status 0, the error
 * flag true and the exception text. The worker is unsubscribed after either outcome, so each
 * action serves one request.
 */
package com.pspdfkit.framework;

import com.pspdfkit.framework.jni.NativeResponseCallback;

import java.io.BufferedOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

import rx.Scheduler;
import rx.functions.Action0;

/**
 * Posts the given payload to the ping endpoint and reports the response to the native callback.
 */
public final class ServerPingAction implements Action0 {
    final Scheduler.Worker worker;
    final byte[] payload;
    final NativeResponseCallback callback;
    public ServerPingAction(byte payload[], NativeResponseCallback callback, Scheduler.Worker worker){
        this.payload=payload;
        this.callback=callback;
        this.worker=worker;
    }

    @Override
    public final void call(){
            try {
                ServerInfo.HttpResult result;
                HttpURLConnection connection;
                OutputStream out;
                if (payload == null) {
                    result = null;
                } else {
                    connection = HttpClient2.openConnection("/api/v1/ping");
                    connection.setDoOutput(true);
                    connection.setDoInput(true);
                    connection.setUseCaches(false);
                    connection.setRequestMethod("POST");
                    connection.setRequestProperty("Content-Type", "application/octet-stream");
                    connection.connect();
                    // The payload is written and flushed before the response code is requested.
                    out = new BufferedOutputStream(connection.getOutputStream());
                    out.write(payload);
                    out.flush();
                    // getResponseCode blocks until the server answers.
                    final int statusCode = connection.getResponseCode();
                    final String body = HttpClient2.readBody(connection);
                    // The body is read before disconnecting, because disconnect closes the
                    // connection's streams.
                    connection.disconnect();
                    result = new ServerInfo.HttpResult(statusCode, body);
                }
                if (this.callback != null) {
                    this.callback.didReceiveResponse(result.body.getBytes("UTF-8"), result.statusCode, false, null);
                }
            } catch (final Exception e) {
                if (this.callback != null) {
                    this.callback.didReceiveResponse(null, 0, true, e.toString());
                }
            }
            // Runs after both the success and the error path, releasing the worker that scheduled
            // this action.
            this.worker.unsubscribe();
    }
}
