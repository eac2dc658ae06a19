/*
 * Answers an HTTP request with a one-field JSON object telling whether the hotspot is on, read
 * from the ApController singleton at the moment of the call; the request's headers, body and URI
 * are never read.
 */
package cn.bralaro.core.phone.waiter;

import android.content.Context;

import cn.bralaro.core.HttpRequest;
import cn.bralaro.core.Response;
import cn.bralaro.core.ap.ApController;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.Map;

/**
 * Answers whether this phone's hotspot is on.
 */
public class ApStatusHandler extends WaiterHandler {
    public ApStatusHandler(Context context) {
        super(context);
    }

    @Override
    public Response respond(Map<String, String> headers, HttpRequest session, String uri) throws IOException {
        JsonObject answer = new JsonObject();
        answer.addProperty("apEnabled", ApController.getInstance().isApEnabled());
        return json(answer);
    }
}
