package cn.bralaro.core;

/**
 * The request methods the server reads.
 */
public enum HttpMethod {
    GET, PUT, POST, DELETE, HEAD, OPTIONS;

    /** The method named by a request line, or null for an unknown one. */
    static HttpMethod lookup(String name) {
        for (HttpMethod method : values()) {
            if (method.name().equals(name)) {
                return method;
            }
        }
        return null;
    }
}
