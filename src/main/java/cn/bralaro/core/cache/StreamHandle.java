/*
 * Pairs an output stream with the path it writes to, which a strategy may have changed from the
 * request. The handle has no close method of its own.
 */
package cn.bralaro.core.cache;

import java.io.OutputStream;

public class StreamHandle {
    final CachePathManager owner;
    private String path;
    private OutputStream stream;

    public StreamHandle(CachePathManager owner, String path, OutputStream stream) {
        this.owner = owner;
        this.path = path;
        this.stream = stream;
    }

    public String getPath() {
        return path;
    }

    public OutputStream getStream() {
        return stream;
    }
}
