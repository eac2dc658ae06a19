package cn.bralaro.core.phone.waiter;

import android.content.Context;

import cn.bralaro.core.HttpRequest;
import cn.bralaro.core.Response;
import cn.bralaro.core.Status;
import cn.bralaro.core.apshare.ApShareInfo;

import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * Answers a file that ApShareInfo shares (parameter path) as a tracked upload task; a file that is
 * not shared is refused.
 */
public class DownloadApSharedFileHandler extends WaiterHandler {
    public DownloadApSharedFileHandler(Context context) {
        super(context);
    }

    @Override
    public Response respond(Map<String, String> headers, HttpRequest session, String uri) throws IOException {
        String path = session.getParameters().get("path");
        List<String> shared = ApShareInfo.getInstance().getList();
        if (path == null) {
            return missing("path");
        }
        if (shared == null || !shared.contains(path)) {
            return error(Status.FORBIDDEN, "not shared: " + path);
        }
        return new DownloadSharedFileHandler(context).respond(headers, session, uri);
    }
}
