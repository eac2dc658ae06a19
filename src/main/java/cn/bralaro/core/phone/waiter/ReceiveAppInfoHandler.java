/*
 * Parses the POST body as a JSON array of app entries, turns each into a FileInformation download
 * task aimed at the sender's address, then starts a single background thread that passes the tasks
 * to ExchangeManager.exchangeItem one after another. The response carries only the task count and
 * goes out without waiting for any download.
 */
package cn.bralaro.core.phone.waiter;

import android.content.Context;

import cn.bralaro.core.HttpRequest;
import cn.bralaro.core.Response;
import cn.bralaro.core.importdata.ExchangeManager;
import cn.bralaro.core.progress.FileInformation;
import cn.bralaro.core.util.NameGenerator;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.Map;

/**
 * Takes the apps a peer offers (the POST body: a JSON array of app entries as
 * RequestAllAppInfoHandler answers them) and downloads each from that peer on a thread of its
 * own, as the exchange downloads its entries. Answers how many were taken.
 */
public class ReceiveAppInfoHandler extends WaiterHandler {
    public ReceiveAppInfoHandler(Context context) {
        super(context);
    }

    @Override
    public Response respond(Map<String, String> headers, HttpRequest session, String uri) throws IOException {
        JsonArray offered;
        try {
            // Any parse failure, including a body that is not an array, is a RuntimeException here
            // and becomes a missing-body error before any task is made.
            offered = JsonParser.parseString(readBody(headers, session)).getAsJsonArray();
        } catch (RuntimeException e) {
            return missing("app list");
        }
        final FileInformation[] tasks = new FileInformation[offered.size()];
        for (int i = 0; i < tasks.length; i++) {
            // Each element must be an object with path, name, size, packageName, versionName and
            // versionCode; a missing key or a non-object element throws out of respond before the
            // thread starts, so no task runs.
            JsonObject app = offered.get(i).getAsJsonObject();
            FileInformation task = new FileInformation();
            task.taskId = NameGenerator.generate();
            task.infoId = -1;
            task.taskType = 0;
            task.mediaType = "app";
            task.remotePath = app.get("path").getAsString();
            task.fileName = app.get("name").getAsString();
            task.totalSize = app.get("size").getAsLong();
            task.packageName = app.get("packageName").getAsString();
            task.versionName = app.get("versionName").getAsString();
            task.versionCode = app.get("versionCode").getAsInt();
            // The address comes from the http-client-ip header, so each download goes back to the
            // phone that posted the list.
            task.peerIp = headers.get("http-client-ip");
            task.createdTime = System.currentTimeMillis();
            tasks[i] = task;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (FileInformation task : tasks) {
                    ExchangeManager.exchangeItem(task);
                }
            }
        }).start();
        JsonObject answer = new JsonObject();
        answer.addProperty("count", tasks.length);
        return json(answer);
    }
}
