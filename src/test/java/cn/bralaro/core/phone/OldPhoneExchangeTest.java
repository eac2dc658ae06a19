/*
 * Plays the new phone against this app's HTTP server acting as the old phone. It fills the
 * contacts, call log and media providers, then posts a sync message asking for four categories. It
 * then fetches each listed entry by the path the answer gave it. Exported contact and call files
 * are expected to disappear after they are served, even when the peer drops the connection
 * mid-transfer. Media files stay on disk.
 */
package cn.bralaro.core.phone;

import static org.junit.Assert.*;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.MediaStore;

import cn.bralaro.core.AppContext;
import cn.bralaro.core.importdata.SyncMessage;
import cn.bralaro.stubs.SystemProviderStub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.net.Socket;
import java.net.URLEncoder;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OldPhoneExchangeTest extends ServerTestBase {
    /**
     * Takes alternating column and value arguments, so pairs must have an even length; an odd
     * count throws on pairs[i + 1]. A null value is stored as a null column, as data3 is below.
     */
    private static void insert(ContentResolver resolver, android.net.Uri uri, String... pairs) {
        ContentValues row = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) {
            row.put(pairs[i], pairs[i + 1]);
        }
        resolver.insert(uri, row);
    }

    /**
     * The path is URL-encoded because names such as "photo one.jpg" or "gone(1).txt" hold
     * characters that are not safe in a query string.
     */
    private static String fetch(String route, JsonObject entry) throws Exception {
        return get(route + "?path=" + URLEncoder.encode(entry.get("path").getAsString(), "UTF-8"));
    }

    @Test
    public void syncMessageListsCategoriesAndEachFileIsFetched() throws Exception {
        ContentResolver resolver = AppContext.getContext().getContentResolver();
        Robolectric.setupContentProvider(SystemProviderStub.class, "com.android.contacts");
        Robolectric.setupContentProvider(SystemProviderStub.class, "call_log");
        Robolectric.setupContentProvider(SystemProviderStub.class, "media");
        insert(resolver, ContactsContract.Data.CONTENT_URI, "raw_contact_id", "7", "mimetype", "vnd.android.cursor.item/phone_v2",
                "data1", "555", "data2", "2", "data3", null);
        insert(resolver, CallLog.Calls.CONTENT_URI, "number", "555", "type", "1", "date", "100", "duration", "9");
        File image = file("photo one.jpg", "jpeg bytes");
        insert(resolver, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.MediaColumns.DATA, image.getPath());
        File apk = HandlersTest.installApp();

        SyncMessage message = new SyncMessage();
        message.setContact(true);
        message.setPhonecall(true);
        message.setPhotos(true);
        message.setApp(true);
        String answer = post("/waiter/andouMessenger", "application/json", message.toString());
        // text answers "status body", so substring(4) drops "200 " and leaves the JSON. The key
        // order checked next is the order in which the server wrote the categories.
        JsonObject lists = JsonParser.parseString(answer.substring(4)).getAsJsonObject();
        assertEquals("[name_card, phonecall, image, app]", lists.keySet().toString());

        JsonObject contacts = lists.getAsJsonArray("name_card").get(0).getAsJsonObject();
        assertEquals("name_card", contacts.get("type").getAsString());
        assertTrue(contacts.get("name").getAsString().endsWith(".contact"));
        // The null data3 column is absent from the expected export.
        assertEquals("200 [{\"raw_contact_id\":\"7\",\"mimetype\":\"vnd.android.cursor.item/phone_v2\",\"data1\":\"555\",\"data2\":\"2\"}]",
                fetch("/waiter/namecard", contacts));
        File export = new File(contacts.get("path").getAsString());
        // The export is removed after the client already has its answer, so the test polls for it.
        await(() -> !export.exists());
        JsonArray calls = lists.getAsJsonArray("phonecall");
        assertEquals("200 [{\"number\":\"555\",\"type\":\"1\",\"date\":\"100\",\"duration\":\"9\"}]",
                fetch("/waiter/namecard", calls.get(0).getAsJsonObject()));
        JsonObject photo = lists.getAsJsonArray("image").get(0).getAsJsonObject();
        // The size 10 is the byte length of "jpeg bytes".
        assertEquals("{\"path\":\"" + image.getPath() + "\",\"name\":\"photo one.jpg\",\"size\":10,\"type\":\"image\"}", photo.toString());
        assertEquals("200 jpeg bytes", fetch("/images/fetch", photo));
        // Unlike the contact export, a served photo is left in place.
        assertTrue(image.exists());
        JsonObject app = lists.getAsJsonArray("app").get(0).getAsJsonObject();
        assertEquals("200 " + new String(Files.readAllBytes(apk.toPath())), fetch("/other/fetch", app));

        // Each refusal has its own status and text: a body that is not JSON, a fetch with no path,
        // and a path that names no file.
        assertEquals("400 missing parameter sync message", post("/waiter/andouMessenger", "application/json", "not json"));
        assertEquals("400 missing parameter path", get("/video/fetch"));
        assertEquals("404 no file /none", get("/audio/fetch?path=/none"));

        // A peer that goes away in the middle of an export still has the export removed.
        File gone = file("gone(1).txt", new String(new char[24 << 20]).replace('\0', 'x'));
        // The body is 24 << 20 bytes of 'x', far more than socket buffers hold, so the server is
        // still writing when the client aborts. Reading one byte waits until sending has begun.
        // SO_LINGER with 0 makes close reset the connection instead of ending it normally.
        try (Socket socket = new Socket("127.0.0.1", PORT)) {
            socket.getOutputStream().write(("GET /waiter/namecard?path=" + URLEncoder.encode(gone.getPath(), "UTF-8") + " HTTP/1.1\r\n\r\n").getBytes());
            socket.getInputStream().read();
            socket.setSoLinger(true, 0);
        }
        await(() -> !gone.exists());
    }
}
