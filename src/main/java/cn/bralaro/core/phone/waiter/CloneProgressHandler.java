package cn.bralaro.core.phone.waiter;

import android.content.Context;

import cn.bralaro.core.HttpRequest;
import cn.bralaro.core.Response;
import cn.bralaro.core.importdata.ImportProgressMessage;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Keeps the new phone's progress messages until the old phone polls /waiter/cloneProgress. A poll
 * takes every queued message as a JSON array; a poll whose body is a message with status "cancel"
 * asks the import to stop (isCancelled), until the exchange ends with "END".
 */
public class CloneProgressHandler {
    private static final List<ImportProgressMessage> queue = new ArrayList<ImportProgressMessage>();
    private static volatile boolean cancelled = false;

    /** Queues a message that is only a status, such as "all_finished" or "END". */
    public static void send(String status) {
        sendProgress(createProgress("", 0, 0, status, ""));
        if ("END".equals(status)) {
            cancelled = false;
        }
    }

    public static void sendProgress(ImportProgressMessage message) {
        synchronized (queue) {
            queue.add(message);
        }
    }

    public static ImportProgressMessage createProgress(String cate, int done, int total, String status, String text) {
        return new ImportProgressMessage(cate, done, total, status, text);
    }

    public static boolean isCancelled() {
        return cancelled;
    }

    public static Response respondProgress(Context context, Map<String, String> headers, HttpRequest session, String uri) throws IOException {
        String body = WaiterHandler.readBody(headers, session);
        if (!body.isEmpty()) {
            try {
                ImportProgressMessage asked = ImportProgressMessage.fromJson(body);
                if (asked != null && "cancel".equals(asked.getStatus())) {
                    cancelled = true;
                }
            } catch (JsonParseException e) {
                return WaiterHandler.missing("progress message");
            }
        }
        List<ImportProgressMessage> messages;
        synchronized (queue) {
            messages = new ArrayList<ImportProgressMessage>(queue);
            queue.clear();
        }
        return WaiterHandler.json(new Gson().toJsonTree(messages));
    }
}
