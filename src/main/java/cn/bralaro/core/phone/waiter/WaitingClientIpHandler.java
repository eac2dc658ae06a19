package cn.bralaro.core.phone.waiter;

import android.content.Context;

import cn.bralaro.core.HttpRequest;
import cn.bralaro.core.Response;
import cn.bralaro.core.phone.model.DeviceEntry;
import cn.bralaro.core.phone.registry.DeviceRegistry;

import de.greenrobot.event.EventBus;

import java.util.Map;

/**
 * Registers the phone that calls from the hotspot (parameters id, name, deviceType as
 * DeviceEntry.toJson names them; its address is the request's) in DeviceRegistry, posts
 * ClientJoinedEvent and answers this phone as a device.
 */
public class WaitingClientIpHandler extends WaiterHandler {
    public WaitingClientIpHandler(Context context) {
        super(context);
    }

    @Override
    public Response respond(Map<String, String> headers, HttpRequest session, String uri) {
        Map<String, String> parameters = session.getParameters();
        String id = parameters.get("id");
        if (id == null) {
            return missing("id");
        }
        DeviceEntry device = new DeviceEntry(id, parameters.get("name"), headers.get("http-client-ip"), parameters.get("deviceType"));
        DeviceRegistry.getInstance().register(device);
        EventBus.getDefault().post(new ClientJoinedEvent());
        return json(DeviceEntry.localDeviceJson(context));
    }
}
