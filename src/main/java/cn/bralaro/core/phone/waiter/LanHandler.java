/*
 * Answers the JSON that DeviceEntry.localDeviceJson builds for this phone; the request's headers,
 * parameters and body play no part, so every caller gets the same description.
 */
package cn.bralaro.core.phone.waiter;

import android.content.Context;

import cn.bralaro.core.HttpRequest;
import cn.bralaro.core.Response;
import cn.bralaro.core.phone.model.DeviceEntry;

import java.io.IOException;
import java.util.Map;

/**
 * Answers this phone as a device (see DeviceEntry.localDeviceJson).
 */
public class LanHandler extends WaiterHandler {
    public LanHandler(Context context) {
        super(context);
    }

    @Override
    public Response respond(Map<String, String> headers, HttpRequest session, String uri) throws IOException {
        return json(DeviceEntry.localDeviceJson(context));
    }
}
