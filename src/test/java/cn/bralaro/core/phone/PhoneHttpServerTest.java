/*
 * Checks what PhoneHttpServer answers on its own routes: the root page and its refusals, bundled
 * assets, a chunked multipart upload and a tracked shared-file download. Each test gets a fresh
 * server from ServerTestBase. ApShareInfo, CachePathManager and ProgressManager, however, are
 * singletons whose state outlives that server.
 */
package cn.bralaro.core.phone;

import static org.junit.Assert.*;

import cn.bralaro.core.apshare.ApShareInfo;
import cn.bralaro.core.cache.CachePathManager;
import cn.bralaro.core.progress.ProgressManager;

import com.google.gson.Gson;

import java.io.File;
import java.net.HttpURLConnection;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PhoneHttpServerTest extends ServerTestBase {
    @Test
    public void rootPageAssetsAndRefusals() throws Exception {
        // The first request for the root is refused; the test expects the page only on requests
        // made after createNewDirectUrl has been called.
        assertEquals("403 FORBIDDEN: Access is Forbidden", get("/"));
        assertTrue(server.createNewDirectUrl().endsWith(":" + PORT + "/"));
        HttpURLConnection root = open("GET", "/");
        assertTrue(text(root).contains("/waiter/inviteFriendOnRes"));
        assertEquals("chunked", root.getHeaderField("Transfer-Encoding"));
        assertTrue(root.getHeaderField("Set-Cookie").startsWith("id="));
        // An empty but non-null share list makes the page link to /apsharelist. Setting it back to
        // null keeps the singleton's state out of other tests.
        ApShareInfo.getInstance().setList(new ArrayList<String>());
        assertTrue(get("/").contains("/apsharelist"));
        ApShareInfo.getInstance().setList(null);

        // download=1 turns the asset into an attachment named by its request path.
        HttpURLConnection asset = open("GET", "/download/share.html?download=1");
        assertTrue(text(asset).contains("/downloadApSharedFile"));
        assertEquals("attachment;filename=download/share.html", asset.getHeaderField("Content-Disposition"));
        // HEAD reports the page's length but sends no body, so the first read already hits end of
        // stream.
        HttpURLConnection head = open("HEAD", "/download/index.html");
        assertEquals(200, head.getResponseCode());
        assertTrue(head.getContentLength() > 100);
        assertEquals(-1, head.getInputStream().read());

        assertEquals("403 FORBIDDEN: Won't serve ../ for security reasons.", get("/download/../x"));
        assertEquals("400 bad request", get("/unknown"));
        // A missing asset is answered with status 200 and the text "error", not 404.
        assertEquals("200 error", get("/download/missing.html"));
    }

    @Test
    public void chunkedMultipartUploadThroughImageHandler() throws Exception {
        // init must run first because the expected save path comes from getFilePath.
        CachePathManager.getInstance().init();
        HttpURLConnection upload = open("POST", "/waiter/image");
        upload.setDoOutput(true);
        // 100-byte chunks: the base64 part lies in the first (android's Base64InputStream ends at a
        // read that gives it less than one quantum), the file part spans chunks.
        upload.setChunkedStreamingMode(100);
        upload.setRequestProperty("Content-Type", "multipart/form-data; boundary=B");
        // The Java escapes put dir/sub\\a.txt on the wire, and the test expects it saved as
        // cache/a.txt with both / and \ parts dropped. The path field has no filename, so only two
        // saved paths come back, the base64 part first.
        upload.getOutputStream().write(("--B\r\nContent-Disposition: form-data; name=\"base64file\"; filename=\"b.txt\"\r\n\r\naGk=\r\n"
                + "--B\r\nContent-Disposition: form-data; name=\"f\"; filename=\"dir/sub\\\\a.txt\"\r\n\r\nhello\r\n"
                + "--B\r\nContent-Disposition: form-data; name=\"path\"\r\n\r\nx\r\n--B--\r\n").getBytes());
        String[] saved = new Gson().fromJson(text(upload).substring(4), String[].class);
        assertEquals(2, saved.length);
        assertEquals("hi", new String(Files.readAllBytes(new File(saved[0]).toPath())));
        assertEquals(CachePathManager.getInstance().getFilePath("cache", "a.txt"), saved[1]);
        assertEquals("hello", new String(Files.readAllBytes(new File(saved[1]).toPath())));
        // A GET carries no multipart body to read.
        assertEquals("400 missing parameter multipart body", get("/waiter/image"));
    }

    @Test
    public void sharedFileIsSentAsTrackedUpload() throws Exception {
        File file = file("shared.bin", "shared bytes");
        assertEquals("200 shared bytes", get("/waiter/downloadSharedFile?path=" + file.getPath()));
        // The task is recorded after the response is written, so the test polls for it. The 12
        // checked next is the length of "shared bytes".
        await(() -> ProgressManager.getInstance().findTask("127.0.0.1", file.getPath(), 2) != null);
        assertEquals(12, ProgressManager.getInstance().findTask("127.0.0.1", file.getPath(), 2).transferredBytes);
        assertEquals("400 missing parameter path", get("/waiter/downloadSharedFile"));
        assertEquals("404 no file /none", get("/waiter/downloadSharedFile?path=/none"));
    }
}
