package cn.bralaro.core.phone.waiter;

import android.content.Context;

import cn.bralaro.core.HttpRequest;
import cn.bralaro.core.Response;

import java.io.IOException;
import java.util.Map;

/**
 * Answers an exported contacts, call log or SMS file (parameter path); the export is removed once
 * sent (see FileResponse).
 */
public class NameCardHandler extends WaiterHandler {
    public NameCardHandler(Context context) {
        super(context);
    }

    @Override
    public Response respond(Map<String, String> headers, HttpRequest session, String uri) throws IOException {
        return fetch(session);
    }
}
