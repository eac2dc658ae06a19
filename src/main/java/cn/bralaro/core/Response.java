/*
 * Writes one HTTP answer onto a connection's stream. The constructors fix the status, type and
 * body; handlers may add headers and choose chunked transfer, and the server fills requestMethod
 * before calling sendResponse. sendResponse picks a chunked body or a Content-Length body and
 * closes the body stream in every case. Its protected send* hooks let a subclass change the
 * default headers, the length header or how body bytes are copied.
 */
package cn.bralaro.core;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * An answer: status, MIME type, extra headers and a body stream, sent with a content length or
 * chunked. A HEAD request gets the headers only.
 */
public class Response {
    private final Status status;
    private final String mimeType;
    protected InputStream data;
    /**
     * Insertion order is kept, so headers go out in the order added; adding a name a second time
     * replaces its earlier value.
     */
    protected Map<String, String> headers = new LinkedHashMap<String, String>();
    private boolean chunkedTransfer;
    /**
     * Package-visible so the server can fill it in; null is treated like any method other than
     * HEAD.
     */
    HttpMethod requestMethod;

    public Response(Status status, String mimeType, InputStream data) {
        this.status = status;
        this.mimeType = mimeType;
        this.data = data;
    }

    public Response(Status status, String mimeType, String text) {
        // The text is sent as UTF-8 bytes, so the length reflects bytes rather than characters.
        this(status, mimeType, new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)));
    }

    /** A 200 text/html page. */
    public Response(String html) {
        this(Status.OK, "text/html", html);
    }

    /** A 200 answer that keeps the request's method, so a HEAD request gets no body. */
    public Response(Session session, String mimeType, InputStream data) {
        this(Status.OK, mimeType, data);
        this.requestMethod = session.getMethod();
    }

    public void addHeader(String name, String value) {
        headers.put(name, value);
    }

    public void setChunkedTransfer(boolean chunkedTransfer) {
        this.chunkedTransfer = chunkedTransfer;
    }

    public boolean isChunkedTransfer() {
        return chunkedTransfer;
    }

    public String getMimeType() {
        return mimeType;
    }

    public Status getStatus() {
        return status;
    }

    public InputStream getData() {
        return data;
    }

    public HttpMethod getRequestMethod() {
        return requestMethod;
    }

    /**
     * Writes the status line, the headers and the body. The length is what the body stream reports
     * as available.
     */
    protected void sendResponse(OutputStream outputStream) {
        // A fresh formatter on each call keeps concurrent sends on executor threads from sharing
        // one SimpleDateFormat, which is not thread-safe.
        SimpleDateFormat gmtFrmt = new SimpleDateFormat("E, d MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        gmtFrmt.setTimeZone(TimeZone.getTimeZone("GMT"));
        try {
            PrintWriter pw = new PrintWriter(outputStream);
            pw.print("HTTP/1.1 " + status.getDescription() + " \r\n");
            if (mimeType != null) {
                pw.print("Content-Type: " + mimeType + "\r\n");
            }
            // The lookup uses the exact name "Date", so a handler's own Date header replaces the
            // generated one only when spelled that way.
            if (headers.get("Date") == null) {
                pw.print("Date: " + gmtFrmt.format(new Date()) + "\r\n");
            }
            for (Map.Entry<String, String> header : headers.entrySet()) {
                pw.print(header.getKey() + ": " + header.getValue() + "\r\n");
            }
            sendDefaultHeaders(pw, headers);
            // A HEAD request always takes the length branch, even with chunking on, so it gets a
            // Content-Length header and no body.
            if (requestMethod != HttpMethod.HEAD && chunkedTransfer) {
                sendChunked(outputStream, pw);
            } else {
                // For a body built from a String this is the remaining byte count; for example,
                // "hello" gives 5, and a null body gives 0.
                int pending = data != null ? data.available() : 0;
                sendContentLengthHeader(pw, headers, pending);
                pw.print("\r\n");
                // The PrintWriter buffers text, so it must be flushed before raw body bytes go
                // straight to outputStream; otherwise body bytes could precede the headers.
                pw.flush();
                sendFileData(outputStream, pending);
            }
            outputStream.flush();
        } catch (IOException ignored) {
        } finally {
            HttpServerBase.safeClose(data);
        }
    }

    /** Each connection serves one request, so every answer says it closes. */
    protected void sendDefaultHeaders(PrintWriter pw, Map<String, String> headers) {
        pw.print("Connection: close\r\n");
    }

    protected void sendContentLengthHeader(PrintWriter pw, Map<String, String> headers, int size) {
        pw.print("Content-Length: " + size + "\r\n");
    }

    /** Copies pending bytes of the body; a HEAD request gets none. */
    protected void sendFileData(OutputStream outputStream, int pending) throws IOException {
        if (requestMethod == HttpMethod.HEAD || data == null) {
            return;
        }
        byte[] buff = new byte[16 * 1024];
        while (pending > 0) {
            // Reads at most the bytes still owed. For example, pending = 40000 reads 16384, then
            // 16384, then 7232.
            int read = data.read(buff, 0, Math.min(pending, buff.length));
            // Stops early if the stream ends before the promised length has been copied.
            if (read <= 0) {
                break;
            }
            outputStream.write(buff, 0, read);
            pending -= read;
        }
    }

    protected void sendChunked(OutputStream outputStream, PrintWriter pw) throws IOException {
        pw.print("Transfer-Encoding: chunked\r\n");
        pw.print("\r\n");
        // Flushed so the headers reach the stream before the chunks written directly to
        // outputStream.
        pw.flush();
        byte[] buff = new byte[16 * 1024];
        if (data != null) {
            for (int read; (read = data.read(buff)) > 0; ) {
                // Each chunk is prefixed with its size in hex; a full buffer of 16384 bytes is
                // written as "4000".
                outputStream.write(String.format(Locale.US, "%x\r\n", read).getBytes());
                outputStream.write(buff, 0, read);
                outputStream.write("\r\n".getBytes());
            }
        }
        // A zero-size chunk followed by an empty line ends the body with no trailers.
        outputStream.write("0\r\n\r\n".getBytes());
    }
}
