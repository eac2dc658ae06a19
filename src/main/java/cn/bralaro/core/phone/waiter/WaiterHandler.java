package cn.bralaro.core.phone.waiter;

import android.content.Context;
import android.graphics.Bitmap;

import cn.bralaro.core.HttpRequest;
import cn.bralaro.core.Response;
import cn.bralaro.core.Status;
import cn.bralaro.core.phone.registry.MultipartRequestContext;

import com.google.gson.JsonElement;

import org.apache.commons.io.IOUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;

/**
 * Base of the handlers PhoneHttpServer routes to, with what they share: reading a parameter or the
 * body, and answering JSON, a PNG or an error.
 */
public abstract class WaiterHandler {
    protected final Context context;

    public WaiterHandler(Context context) {
        this.context = context;
    }

    public abstract Response respond(Map<String, String> headers, HttpRequest session, String uri) throws IOException;

    static Response json(JsonElement answer) {
        return new Response(Status.OK, "application/json;charset=utf-8", answer.toString());
    }

    static Response error(Status status, String why) {
        return new Response(status, "text/plain", why);
    }

    static Response missing(String parameter) {
        return error(Status.BAD_REQUEST, "missing parameter " + parameter);
    }

    static Response png(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return new Response(Status.OK, "image/png", new ByteArrayInputStream(out.toByteArray()));
    }

    /** The request body as text; a chunked body is decoded. */
    static String readBody(Map<String, String> headers, HttpRequest session) throws IOException {
        return IOUtils.toString(new MultipartRequestContext(headers, session).getInputStream(), "UTF-8");
    }
}
