package cn.bralaro.core.phone.waiter;

import android.content.Context;

import cn.bralaro.core.HttpRequest;
import cn.bralaro.core.Response;
import cn.bralaro.core.progress.FileInformation;

import java.io.IOException;
import java.util.Map;

/**
 * Answers this app's own APK to a friend's phone that opens the download page, as a friends-app
 * upload task tracked by ProgressManager.
 */
public class InviteFriendHandler extends WaiterHandler {
    public InviteFriendHandler(Context context) {
        super(context);
    }

    @Override
    public Response respond(Map<String, String> headers, HttpRequest session, String uri) throws IOException {
        FileInformation task = FileInformation.create(null, context.getApplicationInfo().sourceDir, null);
        task.isFriendsAppDownload = true;
        Response response = trackedFile(headers, session, task);
        response.addHeader("Content-Disposition", "attachment;filename=" + task.fileName);
        return response;
    }
}
