/*
 * Turns the whole device registry into the response body; the headers, parameters and URI of the
 * request play no part in the answer.
 */
package cn.bralaro.core.phone.waiter;

import android.content.Context;

import cn.bralaro.core.HttpRequest;
import cn.bralaro.core.Response;
import cn.bralaro.core.phone.registry.DeviceRegistry;

import java.io.IOException;
import java.util.Map;

/**
 * Answers the registered devices, this phone last (see DeviceRegistry.toJson).
 */
public class WaitingAllIpHandler extends WaiterHandler {
    public WaitingAllIpHandler(Context context) {
        super(context);
    }

    @Override
    public Response respond(Map<String, String> headers, HttpRequest session, String uri) throws IOException {
        // json calls toString on the registry's JSON value and sends it with status OK as UTF-8
        // JSON.
        return json(DeviceRegistry.getInstance().toJson());
    }
}
