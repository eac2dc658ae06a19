package cn.bralaro.core.phone.waiter;

import android.content.Context;

import cn.bralaro.core.HttpRequest;
import cn.bralaro.core.Response;
import cn.bralaro.core.phone.upload.UploadHandler;

import com.google.gson.Gson;

import java.util.List;
import java.util.Map;

/**
 * Takes a multipart POST of files (see UploadHandler) into the cache folder and answers the saved
 * paths as a JSON array (null where a part could not be saved).
 */
public class ImageHandler extends UploadHandler {
    public ImageHandler(Context context) {
        super(context);
    }

    public Response respond(Map<String, String> headers, HttpRequest session, String uri) {
        List<String> files = parseRequest(headers, session);
        if (files == null) {
            return WaiterHandler.missing("multipart body");
        }
        return WaiterHandler.json(new Gson().toJsonTree(files));
    }
}
