/*
 * Adapts a request's header map and body stream to the commons-fileupload RequestContext, so
 * multipart bodies can be parsed from this server's requests.
 */
package cn.bralaro.core.phone.registry;

import cn.bralaro.core.HttpRequest;

import java.io.InputStream;
import java.util.Map;

import org.apache.commons.fileupload.RequestContext;

/**
 * 解析multipart/form-data请求的实现
 * 参考 {@link RequestContext}
 */

public class MultipartRequestContext implements RequestContext {
    HttpRequest request;
    /**
     * Lookups use lowercase keys, so the map must hold header names in lowercase.
     */
    Map<String, String> headers;
    public MultipartRequestContext(Map<String, String> headers, HttpRequest session) {
        this.request = session;
        this.headers = headers;
    }

    @Override
    public String getCharacterEncoding() {
        return "UTF-8";
    }

    @Override
    public int getContentLength() {
        // Stays -1 when the header is missing or not a number, because Integer.valueOf throws on
        // both and the exception is swallowed.
        int result = -1;
        try {
             result = Integer.valueOf(headers.get("content-length"));
        } catch (Exception e) {
        }
        return result;
    }

    @Override
    public String getContentType() {
        return headers.get("content-type");
    }

    @Override
    public InputStream getInputStream() {
        String transferEncoding = headers.get("transfer-encoding");
        // The comparison is exact and case-sensitive; only a header value of exactly "chunked"
        // gets the decoding wrapper.
        if ("chunked".equals(transferEncoding)) {
            return new ChunkedInputStream(request.getInputStream());
        }
        return request.getInputStream();
    }
}
