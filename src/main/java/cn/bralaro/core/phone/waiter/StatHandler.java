/*
 * Answers a two-field JSON snapshot from the ProgressManager singleton: how many tasks are
 * unfinished and how many entries its task queue holds.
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
 * Answers ProgressManager's figures: the unfinished tasks and the downloads queued.
 */
public class StatHandler extends WaiterHandler {
    public StatHandler(Context context) {
        super(context);
    }

    @Override
    public Response respond(Map<String, String> headers, HttpRequest session, String uri) throws IOException {
        JsonObject answer = new JsonObject();
        answer.addProperty("unfinished", ProgressManager.getInstance().countUnfinished());
        // The two figures come from separate calls, so a task changing state between them can make
        // them disagree within one response.
        answer.addProperty("queued", ProgressManager.getInstance().getTaskQueue().size());
        return json(answer);
    }
}
