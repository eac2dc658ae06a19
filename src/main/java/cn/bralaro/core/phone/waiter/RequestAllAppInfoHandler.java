package cn.bralaro.core.phone.waiter;

import android.content.Context;

import cn.bralaro.core.HttpRequest;
import cn.bralaro.core.Response;

import java.io.IOException;
import java.util.Map;

/**
 * Answers the apps the user installed on this phone, as entries (see PhoneContent.app).
 */
public class RequestAllAppInfoHandler extends WaiterHandler {
    public RequestAllAppInfoHandler(Context context) {
        super(context);
    }

    @Override
    public Response respond(Map<String, String> headers, HttpRequest session, String uri) throws IOException {
        return json(PhoneContent.apps(context));
    }
}
