/*
 * Gives the server tests a PhoneHttpServer on one fixed loopback port, started before and stopped
 * after each test. It also provides helpers that send requests and flatten each answer to "status
 * body". Stopping in @After frees the port so the next test can start its own server on it.
 */
package cn.bralaro.core.phone;

import static org.junit.Assert.assertTrue;

import cn.bralaro.core.AppContext;
import cn.bralaro.core.phone.registry.PhoneHttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;

/** Runs this app's PhoneHttpServer on a loopback port and calls it over HTTP. */
abstract class ServerTestBase {
    static final int PORT = 18652;
    PhoneHttpServer server;

    @Before
    public void startServer() throws IOException {
        server = new PhoneHttpServer(AppContext.getContext(), null, PORT, null, null);
        server.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    static HttpURLConnection open(String method, String path) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + PORT + path).openConnection();
        connection.setRequestMethod(method);
        return connection;
    }

    /** The answer as "status body". */
    static String text(HttpURLConnection connection) throws IOException {
        int code = connection.getResponseCode();
        // HttpURLConnection throws from getInputStream on 4xx and 5xx codes, so those bodies are
        // read from the error stream instead.
        InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
        // The body is decoded as UTF-8 and prefixed by the code, so a 404 answered with "no file
        // /none" becomes "404 no file /none".
        return code + " " + new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }

    static String get(String path) throws IOException {
        return text(open("GET", path));
    }

    static String post(String path, String type, String body) throws IOException {
        HttpURLConnection connection = open("POST", path);
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", type);
        connection.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        return text(connection);
    }

    /** Waits up to a second for what the server does after the client has its answer. */
    static void await(BooleanSupplier done) throws InterruptedException {
        // Makes at most 100 checks 10 ms apart, about one second in all. The final assert checks
        // once more, so a success that lands after the last sleep still passes.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    static File file(String name, String content) throws IOException {
        // Writes into the app's files directory, replacing any file of that name, and returns the
        // file so its path can be sent as a parameter.
        File file = new File(AppContext.getContext().getFilesDir(), name);
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
        return file;
    }
}
