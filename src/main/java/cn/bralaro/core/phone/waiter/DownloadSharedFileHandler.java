/*
 * Builds a FileInformation record for the file named by the path parameter and hands it to
 * trackedFile, which answers the bytes while ProgressManager follows the transfer.
 */
package cn.bralaro.core.phone.waiter;

import android.content.Context;

import cn.bralaro.core.HttpRequest;
import cn.bralaro.core.Response;
import cn.bralaro.core.progress.FileInformation;
import cn.bralaro.core.util.NameGenerator;

import java.io.File;
import java.io.IOException;
import java.util.Map;

/**
 * Answers the file at parameter path as an upload task to the caller, tracked by ProgressManager.
 */
public class DownloadSharedFileHandler extends WaiterHandler {
    public DownloadSharedFileHandler(Context context) {
        super(context);
    }

    @Override
    public Response respond(Map<String, String> headers, HttpRequest session, String uri) throws IOException {
        File file = requestedFile(session);
        if (file == null) {
            return missing("path");
        }
        FileInformation task = new FileInformation();
        task.taskId = NameGenerator.generate();
        task.infoId = -1;
        task.taskType = 1;
        task.mediaType = "other";
        task.filePath = file.getPath();
        task.remotePath = file.getPath();
        task.fileName = file.getName();
        // The size is read from disk at request time; for a file that does not exist File.length
        // gives 0.
        task.totalSize = file.length();
        // Milliseconds on this phone's clock when the request arrived.
        task.createdTime = System.currentTimeMillis();
        return trackedFile(headers, session, task);
    }
}
