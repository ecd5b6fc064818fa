package com.pspdfkit.framework.jni;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the native engine's page rendition cache: rendered pixels kept by key, least
 * recently used first out when the size (in bytes) is passed. Removing a key removes every
 * rendition whose key starts with it.
 */
public final class NativePageCache {
    private final LinkedHashMap<String, int[]> renditions = new LinkedHashMap<>(16, 0.75f, true);
    private long size;
    private long usedBytes;

    private NativePageCache(long size) {
        this.size = size;
    }

    @NonNull
    public static NativePageCache create(long size) {
        return new NativePageCache(size);
    }

    public synchronized void setSize(long size) {
        this.size = size;
        trim();
    }

    @Nullable
    synchronized int[] get(@NonNull String key) {
        return renditions.get(key);
    }

    synchronized void put(@NonNull String key, @NonNull int[] pixels) {
        int[] old = renditions.put(key, pixels);
        usedBytes += 4L * pixels.length - (old != null ? 4L * old.length : 0);
        trim();
    }

    public synchronized void remove(@NonNull String keyPrefix) {
        for (Iterator<Map.Entry<String, int[]>> it = renditions.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, int[]> entry = it.next();
            if (entry.getKey().startsWith(keyPrefix)) {
                usedBytes -= 4L * entry.getValue().length;
                it.remove();
            }
        }
    }

    public synchronized void clear() {
        renditions.clear();
        usedBytes = 0;
    }

    private void trim() {
        for (Iterator<int[]> it = renditions.values().iterator(); usedBytes > size && it.hasNext(); ) {
            usedBytes -= 4L * it.next().length;
            it.remove();
        }
    }
}
