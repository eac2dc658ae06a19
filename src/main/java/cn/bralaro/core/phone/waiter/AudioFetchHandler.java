package cn.bralaro.core.phone.waiter;

import android.content.Context;

import cn.bralaro.core.HttpRequest;
import cn.bralaro.core.Response;

import java.io.IOException;
import java.util.Map;

/**
 * Answers the file at parameter path (a listed audio entry) to the peer that fetches it.
 */
public class AudioFetchHandler extends WaiterHandler {
    public AudioFetchHandler(Context context) {
        super(context);
    }

    @Override
    public Response respond(Map<String, String> headers, HttpRequest session, String uri) throws IOException {
        return fetch(session);
    }
}
