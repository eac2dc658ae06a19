/*
 * Answers a one-field JSON object holding the nickname AppConfig returns at call time; the request
 * itself is not read, so a changed nickname shows on the next request.
 */
package cn.bralaro.core.phone.waiter;

import android.content.Context;

import cn.bralaro.core.HttpRequest;
import cn.bralaro.core.Response;
import cn.bralaro.core.config.AppConfig;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.Map;

/**
 * Answers this phone's nickname as {"nickname": …}.
 */
public class NameHandler extends WaiterHandler {
    public NameHandler(Context context) {
        super(context);
    }

    @Override
    public Response respond(Map<String, String> headers, HttpRequest session, String uri) throws IOException {
        JsonObject answer = new JsonObject();
        answer.addProperty("nickname", AppConfig.getNickname());
        return json(answer);
    }
}
