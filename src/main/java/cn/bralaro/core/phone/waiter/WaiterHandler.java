package cn.bralaro.core.phone.waiter;

import android.content.Context;
import android.graphics.Bitmap;

import cn.bralaro.core.HttpRequest;
import cn.bralaro.core.Response;
import cn.bralaro.core.Session;
import cn.bralaro.core.Status;
import cn.bralaro.core.phone.registry.FileResponse;
import cn.bralaro.core.phone.registry.MimeTypes;
import cn.bralaro.core.phone.registry.MultipartRequestContext;
import cn.bralaro.core.progress.FileInformation;
import cn.bralaro.core.progress.ProgressManager;

import org.apache.commons.io.IOUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Locale;
import java.util.Map;

/**
 * Base of the handlers PhoneHttpServer routes to, with what they share: reading a parameter or the
 * body, and answering JSON, a PNG, a file (tracked by ProgressManager or not) or an error.
 */
public abstract class WaiterHandler {
    private static final Map<String, String> MIME_TYPES = new MimeTypes();
    protected final Context context;

    public WaiterHandler(Context context) {
        this.context = context;
    }

    public abstract Response respond(Map<String, String> headers, HttpRequest session, String uri) throws IOException;

    static Response json(Object answer) {
        return new Response(Status.OK, "application/json;charset=utf-8", answer.toString());
    }

    static Response error(Status status, String why) {
        return new Response(status, "text/plain", why);
    }

    static Response missing(String parameter) {
        return error(Status.BAD_REQUEST, "missing parameter " + parameter);
    }

    static Response png(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return new Response(Status.OK, "image/png", new ByteArrayInputStream(out.toByteArray()));
    }

    /** The request body as text; a chunked body is decoded. */
    static String readBody(Map<String, String> headers, HttpRequest session) throws IOException {
        return IOUtils.toString(new MultipartRequestContext(headers, session).getInputStream(), "UTF-8");
    }

    /** The file named by parameter path, or null without the parameter. */
    static File requestedFile(HttpRequest session) {
        String path = session.getParameters().get("path");
        return path == null ? null : new File(path);
    }

    /** The file as a FileResponse; ProgressManager counts its sent bytes under taskId. */
    static Response fileResponse(HttpRequest session, File file, String taskId) throws IOException {
        String name = file.getName();
        String mime = MIME_TYPES.get(name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.US));
        return new FileResponse((Session) session, mime == null ? "application/octet-stream" : mime, file, taskId);
    }

    /** The file at parameter path, counted by no task; 400 without the parameter, 404 for no file. */
    static Response fetch(HttpRequest session) throws IOException {
        File file = requestedFile(session);
        if (file == null) {
            return missing("path");
        }
        if (!file.isFile()) {
            return error(Status.NOT_FOUND, "no file " + file);
        }
        return fileResponse(session, file, null);
    }

    /** Adds the task, an upload of its file to the caller, to ProgressManager and answers the file. */
    static Response trackedFile(Map<String, String> headers, HttpRequest session, FileInformation task) throws IOException {
        File file = new File(task.filePath);
        if (!file.isFile()) {
            return error(Status.NOT_FOUND, "no file " + file);
        }
        task.peerIp = headers.get("http-client-ip");
        ProgressManager.getInstance().addTasks(task);
        return fileResponse(session, file, task.taskId);
    }
}
