package com.pspdfkit.document.providers;

import android.content.Context;
import android.support.annotation.NonNull;

import com.pspdfkit.framework.GlobalState;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Base of the providers that read their PDF from a stream opened with the app context (assets,
 * content resolver): the bytes are read once, on first use.
 */
abstract class StreamDataProvider implements DataProvider {
    private byte[] data;

    @NonNull
    abstract InputStream open(@NonNull Context context) throws IOException;

    /**
     * Synchronized so that concurrent first reads open the stream only once; every later call
     * returns the cached array.
     */
    private synchronized byte[] data() {
        if (data == null) {
            Context context = GlobalState.getAppContext();
            // A provider can be read only after the app context has been set.
            if (context == null) {
                throw new IllegalStateException("No app context: open documents through PSPDFKit.openDocument.");
            }
            try (InputStream in = open(context)) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                // Copies in 8 KB chunks until the stream reports its end.
                for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
                data = out.toByteArray();
            } catch (IOException e) {
                throw new IllegalStateException("Could not read " + this, e);
            }
        }
        return data;
    }

    @NonNull
    @Override
    public byte[] read(long count, long offset) {
        // Example: read(4, 10) returns a new array holding bytes 10 to 13. Both values are cast to
        // int, matching the size of a Java array.
        byte[] result = new byte[(int) count];
        System.arraycopy(data(), (int) offset, result, 0, (int) count);
        return result;
    }

    @Override
    public long getSize() {
        return data().length;
    }

    @Override
    public synchronized void release() {
        // The next read or getSize opens the stream and reads it all again.
        data = null;
    }

    /** Drops the bytes read, so the next read sees what was written. */
    synchronized void invalidate() {
        data = null;
    }
}
