package cn.bralaro.core;

import java.io.InputStream;
import java.util.Map;

/**
 * One request as handlers see it. Header names are lower case; the server adds the peer's address
 * as "http-client-ip". Parameters hold the query and a url-encoded form body.
 */
public interface HttpRequest {
    String getUri();

    Map<String, String> getHeaders();

    Map<String, String> getParameters();

    HttpMethod getMethod();

    /**
     * The request body: bounded by content-length when given, else the raw chunked stream, else
     * empty.
     */
    InputStream getInputStream();

    Cookies getCookies();
}
