/*
 * Parses one HTTP request from a connection's stream. read takes the request line, decodes the
 * path and turns the query into parameters. It then collects header lines up to the blank one and
 * wraps the remaining stream as the body. For a url-encoded POST it reads that body into
 * parameters as well. The stream is left positioned at the body's first byte, so the body the
 * handler reads is exactly what the client sent after the headers.
 */
package cn.bralaro.core;

import org.apache.commons.io.IOUtils;
import org.apache.commons.io.input.BoundedInputStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * A request read from a connection: the request line, the headers and the parameters. The body is
 * left in the stream for the handler, except for a url-encoded form, whose fields become
 * parameters.
 */
public class Session implements HttpRequest {
    private final HttpMethod method;
    private final String uri;
    /**
     * Keys are lower-cased by read; a repeated header keeps only its last value.
     */
    private final Map<String, String> headers = new HashMap<String, String>();
    /**
     * Form fields are parsed after the query, so a form field replaces a query parameter of the
     * same name.
     */
    private final Map<String, String> parameters = new HashMap<String, String>();
    private final Cookies cookies = new Cookies();
    private InputStream inputStream;

    private Session(HttpMethod method, String uri) {
        this.method = method;
        this.uri = uri;
    }

    /**
     * Returns null when the connection closes before a request line. An unknown method or a
     * request line without a target throws.
     */
    static Session read(InputStream in, String clientIp) throws IOException {
        String line = readLine(in);
        if (line == null) {
            return null;
        }
        // The line is split on single spaces, so "GET /a?b=1 HTTP/1.1" gives the method, the
        // target and the version; the version is never checked.
        String[] parts = line.split(" ");
        HttpMethod method = HttpMethod.lookup(parts[0]);
        if (method == null || parts.length < 2) {
            throw new IOException("bad request line: " + line);
        }
        String target = parts[1];
        int query = target.indexOf('?');
        // Only the path is decoded here. The query is decoded pair by pair later, so an encoded
        // "&" or "=" inside a value does not split it.
        Session session = new Session(method, decode(query >= 0 ? target.substring(0, query) : target));
        if (query >= 0) {
            session.parseParameters(target.substring(query + 1));
        }
        // Ends at the blank line after the headers, or at end of stream if the client stops early.
        while ((line = readLine(in)) != null && !line.isEmpty()) {
            int colon = line.indexOf(':');
            // The split is at the first colon, so "Host: a:8080" gives "a:8080"; lines with no
            // name before the colon are skipped.
            if (colon > 0) {
                session.headers.put(line.substring(0, colon).trim().toLowerCase(Locale.US), line.substring(colon + 1).trim());
            }
        }
        // Put after the client's headers, so a client-sent "http-client-ip" is always overwritten
        // by the socket's address.
        session.headers.put("http-client-ip", clientIp);
        String length = session.headers.get("content-length");
        if (length != null) {
            // Bounding the stream keeps the handler from reading past the declared body into
            // whatever follows.
            session.inputStream = new BoundedInputStream(in, Long.parseLong(length));
        } else {
            // A chunked body is handed over raw, chunk-size lines included; with neither header
            // the body is empty.
            session.inputStream = "chunked".equals(session.headers.get("transfer-encoding")) ? in : new ByteArrayInputStream(new byte[0]);
        }
        String type = session.headers.get("content-type");
        if (method == HttpMethod.POST && type != null && type.startsWith("application/x-www-form-urlencoded")) {
            // This consumes the body, so a handler of a url-encoded POST finds its input stream
            // already at the end. For example, "a=1&b=x%20y" gives a = "1" and b = "x y".
            session.parseParameters(IOUtils.toString(session.inputStream, "UTF-8"));
        }
        return session;
    }

    private void parseParameters(String query) throws UnsupportedEncodingException {
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            // With no "=" (or a leading one), the whole pair becomes a key with an empty value:
            // "flag" gives flag = "", and "=v" gives "=v" = "". Empty pairs, as in "a=1&&b=2", are
            // skipped.
            if (eq > 0) {
                parameters.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
            } else if (!pair.isEmpty()) {
                parameters.put(decode(pair), "");
            }
        }
    }

    private static String decode(String text) throws UnsupportedEncodingException {
        // URLDecoder also turns "+" into a space, as form encoding requires.
        return URLDecoder.decode(text, "UTF-8");
    }

    /** Reads up to the next LF byte by byte, so no body byte is taken; null at the end. */
    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != -1 && b != '\n') {
            line.write(b);
        }
        // Null only when end of stream comes before any byte; a last line without a newline is
        // still returned.
        if (b == -1 && line.size() == 0) {
            return null;
        }
        // Drops the CR of a CRLF line ending, so lines compare equal whether the client sends CRLF
        // or a bare LF.
        return line.toString("UTF-8").replaceAll("\r$", "");
    }

    @Override
    public String getUri() {
        return uri;
    }

    @Override
    public Map<String, String> getHeaders() {
        return headers;
    }

    @Override
    public Map<String, String> getParameters() {
        return parameters;
    }

    @Override
    public HttpMethod getMethod() {
        return method;
    }

    @Override
    public InputStream getInputStream() {
        return inputStream;
    }

    @Override
    public Cookies getCookies() {
        return cookies;
    }
}
