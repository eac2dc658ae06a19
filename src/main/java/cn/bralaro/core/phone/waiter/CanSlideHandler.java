/*
 * Answers a JSON flag canSlide that is true only when ProgressManager counts zero unfinished
 * tasks; the count is read fresh on each request, so any pending transfer makes it false.
 */
package cn.bralaro.core.phone.waiter;

import android.content.Context;

import cn.bralaro.core.HttpRequest;
import cn.bralaro.core.Response;
import cn.bralaro.core.progress.ProgressManager;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.Map;

/**
 * Answers whether the screen may move on: true while no transfer task is unfinished.
 */
public class CanSlideHandler extends WaiterHandler {
    public CanSlideHandler(Context context) {
        super(context);
    }

    @Override
    public Response respond(Map<String, String> headers, HttpRequest session, String uri) throws IOException {
        JsonObject answer = new JsonObject();
        // Example: two unfinished tasks give false, none give true.
        answer.addProperty("canSlide", ProgressManager.getInstance().countUnfinished() == 0);
        return json(answer);
    }
}
