/*
 * Posts the given JSON text to the peer's "/waiter/andouMessenger" endpoint on a new thread. The
 * response body goes to ExchangeManager.setPeerLists, which parses the lists and posts the events.
 * Nothing is returned to the caller, and any failure, such as an empty registry or a malformed
 * answer, is only logged.
 */
package cn.bralaro.core.phone.client;

import cn.bralaro.core.config.AppConfig;
import cn.bralaro.core.importdata.ExchangeManager;
import cn.bralaro.core.log.AppLog;
import cn.bralaro.core.phone.model.DeviceEntry;
import cn.bralaro.core.phone.registry.DeviceRegistry;

import org.apache.commons.io.IOUtils;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Sends the sync message to the peer (the first registered device) and hands its answer, the lists
 * of what it will serve, to ExchangeManager.
 */
public class MessageSender {
    private static final String TAG = "MessageSender";

    /**
     * Runs on a thread of its own, as the caller is the main thread.
     */
    public static void send(final String message) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    // The peer is the first registered device. With none registered, get(0) throws
                    // and the send is logged as failed.
                    DeviceEntry peer = DeviceRegistry.getInstance().getAll().get(0);
                    URL url = new URL("http://" + peer.getIp() + ":" + AppConfig.HTTP_PORT + "/waiter/andouMessenger");
                    connection = (HttpURLConnection) url.openConnection();
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    // The body must be written and its stream closed before the answer is read.
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(message.getBytes(StandardCharsets.UTF_8));
                    }
                    String answer;
                    // For an error status getInputStream throws, so setPeerLists is never reached.
                    try (InputStream in = connection.getInputStream()) {
                        // The whole answer is read into memory as UTF-8 text.
                        answer = IOUtils.toString(in, "UTF-8");
                    }
                    ExchangeManager.getInstance().setPeerLists(peer, answer);
                } catch (Exception e) {
                    AppLog.e(TAG, "sync message failed: " + e);
                } finally {
                    // Runs on success and on failure.
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        }).start();
    }
}
