/*
 * Answers with a JSON array of the paths ApShareInfo holds, each made into an entry by
 * PhoneContent.entry from its file name and type "other". While the list is null it answers a 404
 * error.
 */
package cn.bralaro.core.phone.waiter;

import android.content.Context;

import cn.bralaro.core.HttpRequest;
import cn.bralaro.core.Response;
import cn.bralaro.core.Status;
import cn.bralaro.core.apshare.ApShareInfo;

import com.google.gson.JsonArray;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * Answers the files ApShareInfo shares, as entries of type "other"; 404 while nothing is shared.
 */
public class ApShareListHandler extends WaiterHandler {
    public ApShareListHandler(Context context) {
        super(context);
    }

    @Override
    public Response respond(Map<String, String> headers, HttpRequest session, String uri) throws IOException {
        // The list is read once, so a change made during the request does not affect this answer.
        List<String> shared = ApShareInfo.getInstance().getList();
        if (shared == null) {
            return error(Status.NOT_FOUND, "nothing shared");
        }
        JsonArray list = new JsonArray();
        // An empty list answers an empty array, not 404. Each name is the last part of the path,
        // taken without checking that the file exists.
        for (String path : shared) {
            list.add(PhoneContent.entry(path, new File(path).getName(), "other"));
        }
        return json(list);
    }
}
